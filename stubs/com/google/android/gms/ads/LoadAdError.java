// Stand-in for the Google Mobile Ads SDK (play-services-ads cannot be resolved for this build).
// Only the members the app calls; no ad is ever requested or loaded.
package com.google.android.gms.ads;

/**
 * Why an ad did not load. In this stand-in every load fails with "no ads SDK".
 */
public class LoadAdError {

    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + mCode + ", " + mMessage + ")";
    }
}
