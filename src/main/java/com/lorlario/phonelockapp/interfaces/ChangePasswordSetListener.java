package com.lorlario.phonelockapp.interfaces;

/**
 * This class use  to act as a call back listener.
 */
public interface ChangePasswordSetListener {

    /**
     * change register password
     *
     * @param mCode code
     */
    void changeRegisterPassword(int mCode);

}
