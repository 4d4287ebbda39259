/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): there is no
 * Facebook sign-in here, so there is nobody to log out.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
