/*
 * Lets the user set a canvas width and height with two seek bars and plus/minus buttons. Each side
 * stays between 10 px and the longer original side, and the area stays at or below the original
 * area. Seek bar progress stores the size minus MIN_CANVAS_SIZE; when one side grows past the area
 * limit, the other side is cut to fit. The size label is refreshed in onProgressChanged, and the
 * listener receives the final size only when the positive button is pressed.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;

import java.util.Locale;

public class CustomCanvasSizePopup extends AbstractPopup implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final int MIN_CANVAS_SIZE = 10;

    /**
     * Original width times height; this is the area cap that both onClick and onProgressChanged
     * enforce.
     */
    private final int mLimitMemorySize;

    private final TextView mTvSize;
    private final SeekBar mSeekbarWidth;
    private final SeekBar mSeekbarHeight;
    private final OnCustomCanvasSizeActionListener mCustomCanvasSizeActionListener;

    public CustomCanvasSizePopup(Context context, int originalWidth, int originalHeight, OnCustomCanvasSizeActionListener listener) {
        super(context);

        mCustomCanvasSizeActionListener = listener;

        builder.setNegativeButton(R.string.cancel, this);
        builder.setPositiveButton(R.string.confirm, this);

        LayoutInflater.from(context).inflate(R.layout.popup_custom_canvas_size, this);

        mTvSize = (TextView) findViewById(R.id.popup_custom_canvas_size_tv_size);
        findViewById(R.id.popup_custom_canvas_size_btn_minus_width).setOnClickListener(this);
        findViewById(R.id.popup_custom_canvas_size_btn_plus_width).setOnClickListener(this);
        findViewById(R.id.popup_custom_canvas_size_btn_minus_height).setOnClickListener(this);
        findViewById(R.id.popup_custom_canvas_size_btn_plus_height).setOnClickListener(this);

        int maxSize = Math.max(originalWidth, originalHeight);
        // The custom size may not use more pixels than the original canvas
        mLimitMemorySize = originalWidth * originalHeight;
        mSeekbarWidth = (SeekBar) findViewById(R.id.popup_custom_canvas_size_seekbar_width);
        mSeekbarHeight = (SeekBar) findViewById(R.id.popup_custom_canvas_size_seekbar_height);
        // Both bars share the longer original side as their upper bound, so for a 1080 x 1920
        // original either side can range from 10 to 1920 px, subject to the area cap.
        mSeekbarWidth.setMax(maxSize - MIN_CANVAS_SIZE);
        mSeekbarHeight.setMax(maxSize - MIN_CANVAS_SIZE);
        mSeekbarWidth.setOnSeekBarChangeListener(this);
        mSeekbarHeight.setOnSeekBarChangeListener(this);
        // These calls also fill the size label through onProgressChanged when they change the
        // progress.
        mSeekbarWidth.setProgress(originalWidth - MIN_CANVAS_SIZE);
        mSeekbarHeight.setProgress(originalHeight - MIN_CANVAS_SIZE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_custom_canvas_size_btn_minus_width) {
            // Shrinking a side cannot exceed the area cap, so the minus buttons need no check;
            // SeekBar keeps progress at 0 or above.
            mSeekbarWidth.setProgress(mSeekbarWidth.getProgress() - 1);
        } else if (id == R.id.popup_custom_canvas_size_btn_plus_width) {
            mSeekbarWidth.setProgress(mSeekbarWidth.getProgress() + 1);

            // Clamping is repeated here because a programmatic setProgress reaches
            // onProgressChanged with fromUser false, which skips the check there. Example with a
            // 1080 x 1920 original: width 1081 times height 1920 is 2075520, above 2073600, so the
            // height becomes 2073600 / 1081 = 1918 by integer division.
            int currentWidthSize = mSeekbarWidth.getProgress() + MIN_CANVAS_SIZE;
            int currentMemorySize = currentWidthSize * (mSeekbarHeight.getProgress() + MIN_CANVAS_SIZE);
            if (currentMemorySize > mLimitMemorySize) {
                mSeekbarHeight.setProgress((mLimitMemorySize / currentWidthSize) - MIN_CANVAS_SIZE);
            }
        } else if (id == R.id.popup_custom_canvas_size_btn_minus_height) {
            mSeekbarHeight.setProgress(mSeekbarHeight.getProgress() - 1);
        } else if (id == R.id.popup_custom_canvas_size_btn_plus_height) {
            mSeekbarHeight.setProgress(mSeekbarHeight.getProgress() + 1);

            int currentWidthSize = mSeekbarWidth.getProgress() + MIN_CANVAS_SIZE;
            int currentHeightSize = mSeekbarHeight.getProgress() + MIN_CANVAS_SIZE;
            if (currentWidthSize * currentHeightSize > mLimitMemorySize) {
                mSeekbarWidth.setProgress((mLimitMemorySize / currentHeightSize) - MIN_CANVAS_SIZE);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.popup_custom_canvas_size_seekbar_width) {
            // Only user drags clamp the other bar. The programmatic setProgress on that bar then
            // arrives here with fromUser false, so the correction does not bounce back.
            if (fromUser) {
                int currentWidthSize = progress + MIN_CANVAS_SIZE;
                int currentMemorySize = currentWidthSize * (mSeekbarHeight.getProgress() + MIN_CANVAS_SIZE);
                if (currentMemorySize > mLimitMemorySize) {
                    mSeekbarHeight.setProgress((mLimitMemorySize / currentWidthSize) - MIN_CANVAS_SIZE);
                }
            }
        } else if (id == R.id.popup_custom_canvas_size_seekbar_height) {
            if (fromUser) {
                int currentHeightSize = progress + MIN_CANVAS_SIZE;
                int currentMemorySize = currentHeightSize * (mSeekbarWidth.getProgress() + MIN_CANVAS_SIZE);
                if (currentMemorySize > mLimitMemorySize) {
                    mSeekbarWidth.setProgress((mLimitMemorySize / currentHeightSize) - MIN_CANVAS_SIZE);
                }
            }
        } else {
            // Ignores any other seek bar without touching the label.
            return;
        }

        mTvSize.setText(String.format(Locale.getDefault(), "%d x %dpx",
                mSeekbarWidth.getProgress() + MIN_CANVAS_SIZE,
                mSeekbarHeight.getProgress() + MIN_CANVAS_SIZE));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parent handling runs first for either button. Only the positive button reports a
        // size; nothing is reported for other buttons or when the listener is null.
        super.onClick(dialog, which);

        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mCustomCanvasSizeActionListener != null)
                mCustomCanvasSizeActionListener.onCompleteCustomCanvasSizeAction(new Point(
                        mSeekbarWidth.getProgress() + MIN_CANVAS_SIZE,
                        mSeekbarHeight.getProgress() + MIN_CANVAS_SIZE));
        }
    }

    public interface OnCustomCanvasSizeActionListener {
        void onCompleteCustomCanvasSizeAction(Point size);
    }
}
