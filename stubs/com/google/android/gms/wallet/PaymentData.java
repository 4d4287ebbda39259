/*
 * Stand-in for Google Pay's PaymentData (billing, not rebuilt): there is no wallet here,
 * so no Intent carries payment data and getFromIntent returns null.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private String mGoogleTransactionId;

    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public String getGoogleTransactionId() {
        return mGoogleTransactionId;
    }
}
