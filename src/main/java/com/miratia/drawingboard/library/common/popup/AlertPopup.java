/*
 * Alert popup with a single text message; buttons and cancel or dismiss listeners are passed
 * straight to the inherited dialog builder.
 */
package com.miratia.drawingboard.library.common.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.miratia.drawingboard.R;

public class AlertPopup extends AbstractPopup {
    private final TextView tvContent;

    public AlertPopup(Context context) {
        super(context);
        // Inflates the layout into this view, which the base constructor already set as the dialog
        // content.
        LayoutInflater.from(context).inflate(R.layout.popup_alert, this);
        tvContent = findViewById(R.id.popup_alert_tv_content);
    }

    public void setMessage(@StringRes int resId) {
        this.tvContent.setText(resId);
    }

    public void setMessage(String message) {
        this.tvContent.setText(message);
    }

    public void setMessage(CharSequence message) {
        this.tvContent.setText(message);
    }

    /**
     * Goes to the builder, so it only takes effect if called before the first show().
     */
    public void setNegativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
    }


    public void setPositiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, listener);
    }

    /**
     * Like the buttons, this must be set before the first show().
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        builder.setOnCancelListener(listener);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
    }
}
