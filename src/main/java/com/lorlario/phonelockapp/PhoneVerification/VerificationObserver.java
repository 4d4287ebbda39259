/*
 * Interface with three callbacks: two take a boolean flag and return a boolean, and one takes a
 * message string and a Context.
 */
package com.lorlario.phonelockapp.PhoneVerification;

import android.content.Context;

public interface VerificationObserver {

	public boolean verificationCompleted(boolean flag);
	public void pinCodeRecieved(String message,Context activity);
	public boolean  sendPincodeCompleted(boolean flag);
}
