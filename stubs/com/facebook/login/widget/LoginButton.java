/*
 * Stand-in for the Facebook SDK's LoginButton (sign-in service, not rebuilt): the app only
 * declares a field of this type.
 */
package com.facebook.login.widget;

public class LoginButton {
}
