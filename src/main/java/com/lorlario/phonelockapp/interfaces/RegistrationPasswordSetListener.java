package com.lorlario.phonelockapp.interfaces;

/**
 * This class use  to act as a call back listener.
 */
public interface RegistrationPasswordSetListener {

    /**
     * set register password
     *
     * @param mCode code
     */
    void setRegisterPassword(int mCode);

}
