/*
 * Lets the user choose which end of the gradient brush is being edited, then edits that color.
 * Colors come from the gradient brush's getColors() array, with index 0 as the start and index 1
 * as the end. The radio group's checked button decides which index setColor, setColorAlpha and
 * getSelectedPosColor use. Each button shows a circle drawable filled with its color, which is
 * repainted when that color changes. Switching buttons reports the chosen color and records the
 * choice on the brush, and the constructor checks the matching button from that flag.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.widget.CircleBackgroundDrawable;
import com.miratia.drawingboard.library.drawingtool.palette.BrushGradient;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class GradientRangeSettingView extends FrameLayout {

    public interface OnActionChangeRangeListener {
        void onClickStartColor(int color);
        void onClickEndColor(int color);
    }

    private final RadioGroup mRgGradientColor;

    private final RadioButton mRbStartColor;
    private final RadioButton mRbEndColor;

    private final BrushGradient mBrushGradient;
    private final int [] mColors;

    private OnActionChangeRangeListener mOnActionChangeRangeListener;

    public GradientRangeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_gradient_range_setting, this);

        // The color array is read at indices 0 and 1, so the brush must supply at least two
        // colors.
        mBrushGradient = (BrushGradient) Palette.getInstance(context).getBrush(Palette.BRUSH_TYPE.TYPE_GRADIENT);
        mColors = mBrushGradient.getColors();
        mRgGradientColor = (RadioGroup) findViewById(R.id.view_gradient_range_setting_radiogroup_gradient_color);
        // The brush's start/end flag is updated only inside the listener check, so without a
        // listener the choice is not recorded on the brush.
        mRgGradientColor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (mOnActionChangeRangeListener != null) {
                    int colorIndexPos;
                    if (checkedId == R.id.view_gradient_range_setting_radiobtn_start_color) {
                        colorIndexPos = 0;
                        mOnActionChangeRangeListener.onClickStartColor(mColors[colorIndexPos]);
                        mBrushGradient.mIsCheckedStartColor = true;
                    } else {
                        colorIndexPos = 1;
                        mOnActionChangeRangeListener.onClickEndColor(mColors[colorIndexPos]);
                        mBrushGradient.mIsCheckedStartColor = false;
                    }
                }
            }
        });

        mRbStartColor = (RadioButton) findViewById(R.id.view_gradient_range_setting_radiobtn_start_color);
        mRbEndColor = (RadioButton) findViewById(R.id.view_gradient_range_setting_radiobtn_end_color);

        // Both buttons use the same square size. Bounds are set explicitly because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the bounds as
        // given.
        int drawableSize = getResources().getDimensionPixelSize(R.dimen.y75);

        CircleBackgroundDrawable startColorDrawable = new CircleBackgroundDrawable(drawableSize, mColors[0], getResources().getDimensionPixelSize(R.dimen.dp_3));
        startColorDrawable.setBounds(0, 0, drawableSize, drawableSize);
        mRbStartColor.setCompoundDrawables(startColorDrawable, null, null, null);

        CircleBackgroundDrawable endColorDrawable = new CircleBackgroundDrawable(drawableSize, mColors[1], getResources().getDimensionPixelSize(R.dimen.dp_3));
        endColorDrawable.setBounds(0, 0, drawableSize, drawableSize);
        mRbEndColor.setCompoundDrawables(endColorDrawable, null, null, null);

        // Checking a button here fires the group listener, but the range listener is still null
        // during construction, so only the button state is restored.
        mRgGradientColor.check(mBrushGradient.mIsCheckedStartColor ? R.id.view_gradient_range_setting_radiobtn_start_color : R.id.view_gradient_range_setting_radiobtn_end_color);
    }

    public void setColor (int color) {
        int colorIndexPos = mRgGradientColor.getCheckedRadioButtonId() == R.id.view_gradient_range_setting_radiobtn_start_color ? 0 : 1;
        // keep the current alpha, replace the RGB part
        mColors[colorIndexPos] = (color & 0xffffff)
                | ((mColors[colorIndexPos] >>> 24) << 24);

        CircleBackgroundDrawable colorDrawable;
        if (colorIndexPos == 0) {
            colorDrawable = (CircleBackgroundDrawable) mRbStartColor.getCompoundDrawables()[0];
        } else {
            colorDrawable = (CircleBackgroundDrawable) mRbEndColor.getCompoundDrawables()[0];
        }

        // Every state drawable of the circle is recolored through a GradientDrawable cast, and
        // null states are skipped.
        for (int i = 0; i < colorDrawable.getStateCount(); i++) {
            GradientDrawable drawable = (GradientDrawable) colorDrawable.getStateDrawable(i);
            if (drawable != null) drawable.setColor(mColors[colorIndexPos]);
        }
    }

    public void setColorAlpha(int alpha) {
        int colorIndexPos = mRgGradientColor.getCheckedRadioButtonId() == R.id.view_gradient_range_setting_radiobtn_start_color ? 0 : 1;
        // keep the current RGB part, replace the alpha
        mColors[colorIndexPos] = (alpha << 24) | (mColors[colorIndexPos] & 0xffffff);

        CircleBackgroundDrawable colorDrawable;
        if (colorIndexPos == 0) {
            colorDrawable = (CircleBackgroundDrawable) mRbStartColor.getCompoundDrawables()[0];
        } else {
            colorDrawable = (CircleBackgroundDrawable) mRbEndColor.getCompoundDrawables()[0];
        }

        for (int i = 0; i < colorDrawable.getStateCount(); i++) {
            GradientDrawable drawable = (GradientDrawable) colorDrawable.getStateDrawable(i);
            if (drawable != null) drawable.setColor(mColors[colorIndexPos]);
        }
    }

    public int getSelectedPosColor () {
        // If no button matches the start id, the end color is returned, the same rule setColor
        // uses.
        return mColors[mRgGradientColor.getCheckedRadioButtonId() == R.id.view_gradient_range_setting_radiobtn_start_color ? 0 : 1];
    }

    public void setOnActionChangeRangeListener(OnActionChangeRangeListener l) {
        mOnActionChangeRangeListener = l;
    }
}
