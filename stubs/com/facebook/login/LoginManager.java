/*
 * Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt): there is no
 * Facebook sign-in here, so logOut only clears this stand-in's own signed-in flag.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private boolean mSignedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        mSignedIn = false;
    }
}
