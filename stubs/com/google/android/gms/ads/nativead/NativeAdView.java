// Stand-in for the Google Mobile Ads SDK (play-services-ads cannot be resolved for this build).
// Only the members the app calls; no ad is ever requested or loaded.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of a native ad layout; it only remembers which child shows which asset.
 */
public class NativeAdView extends FrameLayout {

    private View mHeadlineView;
    private View mBodyView;
    private View mIconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
