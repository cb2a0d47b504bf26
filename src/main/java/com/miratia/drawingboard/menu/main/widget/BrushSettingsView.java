/*
 * Edits the dash length and dash distance of a dash-pen brush with two seek bars, each with minus
 * and plus buttons, and offers a reset behind a yes/no popup. Every change, whether from a button,
 * a drag or a reset, goes through updatePreview(), which redraws the shared PreView and, when
 * SettingEnvironment.IS_SAVE_PALETTE is set, saves the brush properties after changes stop for 100
 * ms. Seek bar progress is an offset from the brush minimum, so the real value is always min plus
 * progress. For brushes that are not TYPE_DASH_PEN, the bars and buttons change nothing on the
 * brush.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.BrushDashPen;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.Locale;

/**
 * BrushDashPen 설정 화면
 */
public class BrushSettingsView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Called after the user confirms a reset, so the host can close this screen.
     */
    public interface OnActionBrushSettingsViewListener {
        void onActionDismiss();
    }

    private final AbstractBrush mBrush;
    private final OnActionBrushSettingsViewListener mListener;
    private final PreView mPreview;
    private final TextView mTvLength;
    private final TextView mTvDistance;
    private final SeekBar mSeekbarLength;
    private final SeekBar mSeekbarDistance;
    /**
     * Created on the first reset tap and kept so a second tap does not stack popups and so it can
     * be closed on detach.
     */
    private AlertPopup mResetAlertPopup;
    /**
     * Kept as one instance so removeCallbacks() can find and cancel an earlier pending save before
     * a new one is posted.
     */
    private final Runnable saveRunnerBrushProperties = new Runnable() {
        @Override
        public void run() {
            mBrush.saveProperties();
        }
    };

    public BrushSettingsView(Context context, int titleRes, AbstractBrush brush, PreView preview, OnActionBrushSettingsViewListener listener) {
        super(context);

        // 화면 구성
        LayoutInflater.from(getContext()).inflate(R.layout.view_brush_settings, this);

        ((TextView) findViewById(R.id.view_brush_settings_tv_title)).setText(titleRes);
        mTvLength = findViewById(R.id.view_brush_settings_tv_length);
        mTvDistance = findViewById(R.id.view_brush_settings_tv_distance);
        findViewById(R.id.view_brush_settings_btn_minus_length).setOnClickListener(this);
        findViewById(R.id.view_brush_settings_btn_plus_length).setOnClickListener(this);
        findViewById(R.id.view_brush_settings_btn_minus_distance).setOnClickListener(this);
        findViewById(R.id.view_brush_settings_btn_plus_distance).setOnClickListener(this);
        findViewById(R.id.view_brush_settings_btn_init).setOnClickListener(this);
        mSeekbarLength = findViewById(R.id.view_brush_settings_seekbar_length);
        mSeekbarDistance = findViewById(R.id.view_brush_settings_seekbar_distance);
        mSeekbarLength.setOnSeekBarChangeListener(this);
        mSeekbarDistance.setOnSeekBarChangeListener(this);

        mBrush = brush;
        mPreview = preview;
        mListener = listener;

        // Bars run from 0 to (max - min), with values truncated to int. For example, min 5, max 50
        // and a current length of 20 give max 45, progress 15 and a label of 20. Other brush types
        // keep the layout defaults.
        if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
            BrushDashPen dashPen = (BrushDashPen) mBrush;
            float minDashLength = dashPen.getMinDashLength();
            mSeekbarLength.setMax((int) (dashPen.getMaxDashLength() - minDashLength));
            mSeekbarLength.setProgress((int) (dashPen.getDashLength() - minDashLength));
            mTvLength.setText(String.format(Locale.getDefault(), context.getString(R.string.dash_length), (int) dashPen.getDashLength()));
            float minDashDistance = dashPen.getMinDashDistance();
            mSeekbarDistance.setMax((int) (dashPen.getMaxDashDistance() - minDashDistance));
            mSeekbarDistance.setProgress((int) (dashPen.getDashDistance() - minDashDistance));
            mTvDistance.setText(String.format(Locale.getDefault(), context.getString(R.string.dash_distance), (int) dashPen.getDashDistance()));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes an open reset popup when this view leaves the window, so it does not stay on
        // screen without its view.
        if (mResetAlertPopup != null) {
            mResetAlertPopup.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.view_brush_settings_btn_minus_length) {
            // SeekBar clamps to [0, max], so pressing minus at 0 stays at 0. The clamped value is
            // read back below instead of computing it here. A programmatic setProgress reports
            // fromUser=false, so onProgressChanged skips it, and this branch must apply the change
            // itself.
            mSeekbarLength.setProgress(mSeekbarLength.getProgress() - 1);

            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                BrushDashPen dashPen = (BrushDashPen) mBrush;
                float minDashLength = dashPen.getMinDashLength();
                // Converts progress back to a length. For example, min 5 and progress 14 give 14 +
                // 5 = 19.
                float dashLength = minDashLength + mSeekbarLength.getProgress();
                dashPen.setDashLength(dashLength);
                mTvLength.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_length), (int) dashLength));
                updatePreview();
            }
        } else if (id == R.id.view_brush_settings_btn_plus_length) {
            // Same flow as minus: clamp at max, then read back and apply.
            mSeekbarLength.setProgress(mSeekbarLength.getProgress() + 1);

            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                BrushDashPen dashPen = (BrushDashPen) mBrush;
                float minDashLength = dashPen.getMinDashLength();
                float dashLength = minDashLength + mSeekbarLength.getProgress();
                dashPen.setDashLength(dashLength);
                mTvLength.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_length), (int) dashLength));
                updatePreview();
            }
        } else if (id == R.id.view_brush_settings_btn_minus_distance) {
            // Same read-back pattern as the length buttons, but for dash distance.
            mSeekbarDistance.setProgress(mSeekbarDistance.getProgress() - 1);

            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                BrushDashPen dashPen = (BrushDashPen) mBrush;
                float minDashDistance = dashPen.getMinDashDistance();
                float dashDistance = minDashDistance + mSeekbarDistance.getProgress();
                dashPen.setDashDistance(dashDistance);
                mTvDistance.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_distance), (int) dashDistance));
                updatePreview();
            }
        } else if (id == R.id.view_brush_settings_btn_plus_distance) {
            mSeekbarDistance.setProgress(mSeekbarDistance.getProgress() + 1);

            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                BrushDashPen dashPen = (BrushDashPen) mBrush;
                float minDashDistance = dashPen.getMinDashDistance();
                float dashDistance = minDashDistance + mSeekbarDistance.getProgress();
                dashPen.setDashDistance(dashDistance);
                mTvDistance.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_distance), (int) dashDistance));
                updatePreview();
            }
        } else if (id == R.id.view_brush_settings_btn_init) {
            if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                // Builds a new popup only when none is showing, so repeated taps open at most one.
                if (mResetAlertPopup == null || !mResetAlertPopup.isShowing()) {
                    mResetAlertPopup = new AlertPopup(getContext());
                    mResetAlertPopup.setMessage(R.string.init_dash_settings);
                    mResetAlertPopup.setNegativeButton(R.string.no, null);
                    mResetAlertPopup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BrushDashPen dashPen = (BrushDashPen) mBrush;
                            // The reset changes the brush only. The screen is then dismissed
                            // through the listener instead of updating the bars here.
                            dashPen.resetSettings();
                            updatePreview();

                            if (mListener != null) {
                                mListener.onActionDismiss();
                            }
                        }
                    });
                    mResetAlertPopup.show();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are handled here. Button taps set progress programmatically and update the
        // brush in onClick.
        if (fromUser) {
            int id = seekBar.getId();

            if (id == R.id.view_brush_settings_seekbar_length) {
                if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                    BrushDashPen dashPen = (BrushDashPen) mBrush;
                    float minDashLength = dashPen.getMinDashLength();
                    // For example, a length bar with min 5 dragged to progress 30 sets a dash
                    // length of 35 and a label of 35.
                    float dashLength = minDashLength + progress;
                    dashPen.setDashLength(dashLength);
                    mTvLength.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_length), (int) dashLength));
                    updatePreview();
                }
            } else if (id == R.id.view_brush_settings_seekbar_distance) {
                if (mBrush.getBrushType() == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
                    BrushDashPen dashPen = (BrushDashPen) mBrush;
                    float minDashDistance = dashPen.getMinDashDistance();
                    float dashDistance = minDashDistance + progress;
                    dashPen.setDashDistance(dashDistance);
                    mTvDistance.setText(String.format(Locale.getDefault(), getContext().getString(R.string.dash_distance), (int) dashDistance));
                    updatePreview();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Debounces saving. Each call cancels the pending save and reschedules it, so a fast drag that
     * fires many changes saves once, 100 ms after the last one. The preview is redrawn on every
     * call, whether or not saving is on.
     */
    private void updatePreview() {
        if (SettingEnvironment.IS_SAVE_PALETTE) {
            removeCallbacks(saveRunnerBrushProperties);
            postDelayed(saveRunnerBrushProperties, 100);
        }

        mPreview.invalidate();
    }
}
