// Stand-in for the Google Mobile Ads SDK (play-services-ads cannot be resolved for this build).
// Only the members the app calls; no ad is ever requested or loaded.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An ad's size in dp. The stand-in only carries it; nothing is laid out from it.
 */
public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    /** Height of the anchored adaptive banner in this stand-in. */
    private static final int ANCHORED_BANNER_HEIGHT = 50;

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_BANNER_HEIGHT);
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
