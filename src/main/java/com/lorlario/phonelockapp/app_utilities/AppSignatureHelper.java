package com.lorlario.phonelockapp.app_utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Computes the app hash that the SMS Retriever looks for in a message: the first 11 characters of
 * the base64 SHA-256 of "package signature".
 */
public class AppSignatureHelper {
    private static final String tag = "AppSignatureHelper";
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;
    private Context mContext;

    public AppSignatureHelper(Context context) {
        mContext = context;
    }

    /**
     * The hash of the first signing certificate, or "" when there is none.
     */
    public String getAppSignatures(Context context) {
        try {
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null && signatures.length > 0) {
                String appInfo = packageName + " " + signatures[0].toCharsString();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(appInfo.getBytes("UTF-8")), 0, NUM_HASHED_BYTES);
                String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
                return base64Hash.substring(0, NUM_BASE64_CHAR);
            }
        } catch (Exception e) {
            Logcat.e(tag, "getAppSignatures: " + e.toString());
        }
        return "";
    }
}
