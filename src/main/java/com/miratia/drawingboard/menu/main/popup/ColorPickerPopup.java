/*
 * Builds a dialog body with three bars for hue, saturation and brightness and drives it from one
 * object. The constructor converts the initial color to HSV, sets the bars from it, and only then
 * attaches this as the listener of the bars and of both dialog buttons. Every bar change calls
 * updatePreview, which rebuilds the color from the bars through getPickedColor and refreshes the
 * swatch and the three labels. The bar positions are the only state, so the reported color is
 * always derived from them.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;

/**
 * Picks an opaque color with hue, saturation and brightness bars over a preview swatch. The
 * initial color's alpha is ignored. The listener hears the chosen color once, on confirm; cancel
 * reports nothing.
 */
public class ColorPickerPopup extends AbstractPopup implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * May be null, which onClick checks before reporting.
     */
    private final OnColorChangedListener mOnColorChangedListener;
    private final View mViewPreview;
    private final SeekBar mSeekBarHue;
    private final SeekBar mSeekBarSaturation;
    private final SeekBar mSeekBarValue;
    private final TextView mTvHue;
    private final TextView mTvSaturation;
    private final TextView mTvValue;

    public ColorPickerPopup(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        mOnColorChangedListener = listener;

        // Both buttons call onClick of this class, which tells them apart by the which argument.
        builder.setNegativeButton(R.string.cancel, this);
        builder.setPositiveButton(R.string.confirm, this);

        // Inflates into this view, so the findViewById calls below look up children of the layout.
        LayoutInflater.from(context).inflate(R.layout.popup_color_picker, this);

        mViewPreview = findViewById(R.id.popup_color_picker_view_preview);
        mTvHue = (TextView) findViewById(R.id.popup_color_picker_tv_hue);
        mTvSaturation = (TextView) findViewById(R.id.popup_color_picker_tv_saturation);
        mTvValue = (TextView) findViewById(R.id.popup_color_picker_tv_value);
        mSeekBarHue = (SeekBar) findViewById(R.id.popup_color_picker_sb_hue);
        mSeekBarSaturation = (SeekBar) findViewById(R.id.popup_color_picker_sb_saturation);
        mSeekBarValue = (SeekBar) findViewById(R.id.popup_color_picker_sb_value);

        // Hue in degrees 0..359, saturation and brightness in percent 0..100.
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        // Hue 360 is the same as 0, so the bar stops at 359.
        mSeekBarHue.setMax(359);
        mSeekBarSaturation.setMax(100);
        mSeekBarValue.setMax(100);
        // The modulo keeps a rounded hue inside the bar's range. For example, 359.6 rounds to 360
        // and becomes 0.
        mSeekBarHue.setProgress(Math.round(hsv[0]) % 360);
        // Rounding to whole percent means the picked color can differ slightly from the initial
        // one. For example, saturation 0.504 becomes 50.
        mSeekBarSaturation.setProgress(Math.round(hsv[1] * 100));
        mSeekBarValue.setProgress(Math.round(hsv[2] * 100));

        // The listeners are attached after the progress was set, so setting the progress above
        // does not trigger updatePreview three times.
        mSeekBarHue.setOnSeekBarChangeListener(this);
        mSeekBarSaturation.setOnSeekBarChangeListener(this);
        mSeekBarValue.setOnSeekBarChangeListener(this);

        // This single call draws the starting state that the listener-free setProgress calls did
        // not draw.
        updatePreview();
    }

    /**
     * The opaque color the bars describe.
     */
    private int getPickedColor() {
        // HSVToColor gives full alpha, so the result is always opaque. For example, bars at 120,
        // 100 and 100 give pure green.
        return Color.HSVToColor(new float[]{
                mSeekBarHue.getProgress(),
                mSeekBarSaturation.getProgress() / 100f,
                mSeekBarValue.getProgress() / 100f});
    }

    private void updatePreview() {
        mViewPreview.setBackgroundColor(getPickedColor());
        // The labels show the raw bar values, in degrees and in percent, through format strings.
        mTvHue.setText(getContext().getString(R.string.color_picker_hue, mSeekBarHue.getProgress()));
        mTvSaturation.setText(getContext().getString(R.string.color_picker_saturation, mSeekBarSaturation.getProgress()));
        mTvValue.setText(getContext().getString(R.string.color_picker_value, mSeekBarValue.getProgress()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    /**
     * Required by the listener interface; dragging needs no extra handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The base class handles the click first, before any color is reported.
        super.onClick(dialog, which);

        // The negative button, or a null listener, reports nothing.
        if (which == DialogInterface.BUTTON_POSITIVE && mOnColorChangedListener != null) {
            mOnColorChangedListener.onColorChanged(getPickedColor());
        }
    }
}
