/*
 * Stand-in for the Branch deep-link SDK's BranchError (attribution service, not rebuilt).
 */
package io.branch.referral;

public class BranchError {
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }
}
