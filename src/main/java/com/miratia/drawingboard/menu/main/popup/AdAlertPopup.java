/*
 * Shows a popup with a message text and an optional ad view placed in a frame. It builds on
 * AbstractPopup, whose inherited builder receives the button and listener settings. The ad view
 * passed in is attached in the constructor and taken out of the frame when the popup leaves the
 * window, which frees it to be added to another parent later.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;

public class AdAlertPopup extends AbstractPopup {

    private final TextView tvContent;
    private final FrameLayout flAdView;

    public AdAlertPopup(Context context, AdView adView) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.popup_ad_alert, this);

        tvContent = (TextView) findViewById(R.id.popup_ad_alert_tv_content);
        flAdView = (FrameLayout) findViewById(R.id.popup_ad_alert_fl_adview);
        if (adView != null) {
            flAdView.addView(adView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaches the ad view from this frame. A view that still has a parent cannot be added to
        // another container, so without this a later addView of the same ad would fail.
        flAdView.removeAllViews();
    }

    public void setMessage(int messageId) {
        tvContent.setText(messageId);
    }

    public void setMessage(String message) {
        tvContent.setText(message);
    }

    public void setMessage(CharSequence message) {
        tvContent.setText(message);
    }

    public void setNegativeButton(int id, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(id, listener);
    }

    public void setPositiveButton(int id, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(id, listener);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
    }
}
