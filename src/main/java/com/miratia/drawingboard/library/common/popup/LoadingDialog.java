/*
 * Non-cancelable loading dialog shared by overlapping tasks: it counts show() calls and closes
 * only when each one has a matching dismiss().
 */
package com.miratia.drawingboard.library.common.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.miratia.drawingboard.R;

public class LoadingDialog extends Dialog {
    private final TextView mTvContent;
    private int mRefCount;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        mTvContent = findViewById(R.id.loading_dialog_tv);
        setCancelable(false);

        mRefCount = 0;
    }

    @Override
    public void show() {
        // Example: show, show gives count 2 and one window; dismiss leaves 1 and it stays; the
        // second dismiss reaches 0 and closes it.
        if (mRefCount == 0) {
            super.show();
        }
        mRefCount++;
    }

    @Override
    public void dismiss() {
        if (mRefCount > 0) {
            mRefCount--;
        }
        // The count never goes below zero, and an extra dismiss at zero still closes the window.
        if (mRefCount <= 0) {
            super.dismiss();
        }
    }

    @Override
    public void hide() {
        // Hiding would bypass the count, so only dismiss() may close it.
        throw new UnsupportedOperationException();
    }

    public void setContentString(@StringRes int resId) {
        mTvContent.setText(resId);
        mTvContent.setVisibility(View.VISIBLE);
    }
}
