package com.lorlario.phonelockapp.interfaces;

/**
 * This class use  to act as a call back listener.
 */
public interface VerificationPincode {
    /**
     * get verify Pin code call back
     *
     * @param mCode pin code
     */
    void getVerifyPincode(String mCode);

    /**
     * verification success true/false
     *
     * @param isVerificartion true/false
     */
    void isVerificationSuccess(boolean isVerificartion);
}
