/*
 * Lets the user edit one layer's name, opacity and alpha-lock flag, then hands the edited values
 * to the item listener on confirm. The layer's 0..255 alpha is shown on a 0..100 seek bar, and the
 * label, the minus and plus buttons, and the drag callback keep label and bar in step. On confirm
 * the percentage is turned back into 0..255, except when it still matches the layer's own value. A
 * help button opens a separate message popup, and a text watcher stops an empty name from being
 * confirmed.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.popup.AbstractPopup;
import com.miratia.drawingboard.library.common.popup.AlertPopup;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.menu.main.widget.LayerListItemView;

public class EditLayerPopup extends AbstractPopup implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The layer being edited; its alpha is read again on confirm to tell whether the bar was
     * moved.
     */
    private final Layer                                  mLayer;
    private final LayerListItemView.OnActionLayerItemListener mOnActionLayerItemListener;
    private final EditText                               mEtName;
    private final TextView                               mTvAlpha;
    private final SeekBar                                mSeekBarAlpha;
    private final CheckBox                               mCbLockAlpha;

    public EditLayerPopup(Context context, final Layer layer, LayerListItemView.OnActionLayerItemListener onActionLayerItemListener) {
        super(context);

        builder.setNegativeButton(R.string.cancel, this);
        builder.setPositiveButton(R.string.confirm, this);

        LayoutInflater.from(context).inflate(R.layout.popup_edit_layer, this);

        mLayer = layer;
        mOnActionLayerItemListener = onActionLayerItemListener;

        mEtName = (EditText) findViewById(R.id.popup_edit_layer_et_name);
        mEtName.setText(layer.getLayerName());
        // Places the cursor after the last character of the current name.
        mEtName.setSelection(layer.getLayerName().length());
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Turns the confirm button off while the name is empty; the null check skips this
                // when no dialog has been built yet, since there is then no button to reach.
                if (mDialog != null) {
                    mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                            .setEnabled(!TextUtils.isEmpty(mEtName.getText().toString()));
                }
            }
        });

        mTvAlpha = (TextView) findViewById(R.id.popup_edit_layer_tv_alpha);

        mSeekBarAlpha = (SeekBar) findViewById(R.id.popup_edit_layer_seekbak_alpha);
        // The bar works in percent while the layer stores 0..255, and the next line truncates:
        // alpha 200 gives 20000 / 255 = 78.
        mSeekBarAlpha.setMax(100);
        int alpha = layer.getAlpha() * 100 / 255;
        // Progress is set before the listener is attached, so onProgressChanged does not run for
        // it and the label is filled in by hand below.
        mSeekBarAlpha.setProgress(alpha);
        mSeekBarAlpha.setOnSeekBarChangeListener(this);

        findViewById(R.id.popup_edit_layer_btn_minus_thickness).setOnClickListener(this);
        findViewById(R.id.popup_edit_layer_btn_plus_thickness).setOnClickListener(this);

        mCbLockAlpha = (CheckBox) findViewById(R.id.popup_edit_layer_btn_lock_alpha);
        mCbLockAlpha.setChecked(layer.isAlphaLock());

        mTvAlpha.setText(String.format(getContext().getString(R.string.layer_alpha), alpha));

        findViewById(R.id.popup_edit_layer_btn_help_alpha_lock).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.popup_edit_layer_btn_minus_thickness) {
            // Moves one step; SeekBar clamps progress to 0..max, so minus at 0 or plus at 100
            // leaves the value as it was.
            mSeekBarAlpha.setProgress(mSeekBarAlpha.getProgress() - 1);
            mTvAlpha.setText(String.format(getContext().getString(R.string.layer_alpha), mSeekBarAlpha.getProgress()));
        }
        else if (id == R.id.popup_edit_layer_btn_plus_thickness) {
            mSeekBarAlpha.setProgress(mSeekBarAlpha.getProgress() + 1);
            mTvAlpha.setText(String.format(getContext().getString(R.string.layer_alpha), mSeekBarAlpha.getProgress()));
        }
        else if (id == R.id.popup_edit_layer_btn_help_alpha_lock) {
            // Opens a one-button message about the alpha lock on top of this popup.
            AlertPopup confirmPopup = new AlertPopup(getContext());
            confirmPopup.setMessage(R.string.help_alpha_lock_desc);
            confirmPopup.setPositiveButton(R.string.confirm, null);
            confirmPopup.show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the label matching the bar both while dragging and after the minus and plus
        // buttons call setProgress.
        mTvAlpha.setText(String.format(getContext().getString(R.string.layer_alpha), progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);

        // Only the confirm button reports values; the name is passed exactly as typed.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mOnActionLayerItemListener != null) {
                // This converts the percentage back to 0..255 with truncation. For example, 50
                // gives 127. If the bar still shows the layer's own percentage, its alpha is kept.
                int alpha = mSeekBarAlpha.getProgress() * 255 / 100;
                // Without this check an untouched bar would still change the layer: alpha 200
                // shows as 78, and 78 * 255 / 100 gives 198.
                if (mSeekBarAlpha.getProgress() == mLayer.getAlpha() * 100 / 255) {
                    alpha = mLayer.getAlpha();
                }
                mOnActionLayerItemListener.onChangedLayerInformation(mLayer,
                        mEtName.getText().toString(), alpha, mCbLockAlpha.isChecked());
            }
        }
    }

}
