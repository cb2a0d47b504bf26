// Stand-in for the Google Mobile Ads SDK (play-services-ads cannot be resolved for this build).
// Only the members the app calls; no ad is ever requested or loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner that stays empty: loadAd reports a failure to the listener set at that time, if any.
 */
public class AdView extends FrameLayout {

    /** Error code this stand-in reports for every load: there is no ads SDK. */
    static final int ERROR_CODE_NO_SDK = 0;
    static final String ERROR_MESSAGE_NO_SDK = "Ads SDK not available";

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mAdListener != null) {
            mAdListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_SDK, ERROR_MESSAGE_NO_SDK));
        }
    }

    public void destroy() {
        mAdListener = null;
    }
}
