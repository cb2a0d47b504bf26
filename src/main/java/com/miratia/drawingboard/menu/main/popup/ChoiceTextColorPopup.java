/*
 * Shows a dialog with a single-choice grid of color swatches and reports the tapped color to a
 * listener, closing the dialog first. The adapter reads from one of two static palettes, picked by
 * a flag fixed at construction, and each cell view draws its swatch from the color value. Two
 * values are drawn specially: Integer.MAX_VALUE as a color picker icon and 0 as a transparent
 * circle. The listener receives these raw values like any other color.
 */
package com.miratia.drawingboard.menu.main.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatDialog;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.widget.CircleBackgroundDrawable;

public class ChoiceTextColorPopup extends AppCompatDialog implements AdapterView.OnItemClickListener {

    private final OnActionChoiceTextColorListener mOnActionChoiceTextColorListener;
    /**
     * Set once in the constructor; getCount, getItem and getView all read it, so the grid uses one
     * palette consistently.
     */
    private final boolean mIsIncludeTransparent;
    private final ColorListAdapter mColorListAdapter;

    public ChoiceTextColorPopup(Context context, OnActionChoiceTextColorListener listener) {
        // Defaults to the palette without the transparent entry.
        this(context, false, listener);
    }

    public ChoiceTextColorPopup(Context context, boolean isIncludeTransparent,
                                OnActionChoiceTextColorListener listener) {
        super(context);
        setContentView(R.layout.popup_choice_text_color);

        mIsIncludeTransparent = isIncludeTransparent;
        mOnActionChoiceTextColorListener = listener;

        final GridView gvColorList = (GridView) findViewById(R.id.popup_choice_text_color_gridview);
        gvColorList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gvColorList.setOnItemClickListener(this);
        mColorListAdapter = new ColorListAdapter();
        gvColorList.setAdapter(mColorListAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        dismiss();

        // getItem returns the palette int boxed as an Integer, so the cast unboxes it. For
        // position 0 this is Integer.MAX_VALUE, the picker entry, which the caller must handle
        // itself.
        final int color = (int) mColorListAdapter.getItem(position);
        mOnActionChoiceTextColorListener.onSelectedColor(color);
    }

    /**
     * Adapter over the static palette arrays; item ids are plain positions, and views are reused
     * through convertView.
     */
    private class ColorListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The transparent palette is one entry longer, because of the 0 inserted after the
            // picker entry.
            return mIsIncludeTransparent ? sColorsTransparent.length : sColors.length;
        }

        @Override
        public Object getItem(int position) {
            return mIsIncludeTransparent ? sColorsTransparent[position] : sColors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells are plain ColorItemView instances; a recycled cell only gets new data,
                // so setData must fully replace the previous background.
                convertView = new ColorItemView(parent.getContext());
            }

            ((ColorItemView) convertView).setData(mIsIncludeTransparent ? sColorsTransparent[position] : sColors[position]);
            return convertView;
        }
    }

    /**
     * Grid cell that paints its background from mColor. The background depends on the cell width,
     * so it is set either in setData when the cell is already laid out or later in onSizeChanged.
     */
    private static class ColorItemView extends FrameLayout {

        /**
         * Starts at 0, so a cell sized before setData runs shows the transparent circle.
         */
        private int mColor;

        public ColorItemView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec too, so each cell is measured square and a
            // circle radius of width / 2 fills it.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if (mColor == Integer.MAX_VALUE) {
                setBackgroundResource(R.drawable.ic_color_picker);
            } else if (mColor == 0) {
                setBackgroundResource(R.drawable.bg_transparent_circle);
            } else {
                // The radius is half the width, so a 96 px wide cell gets a 48 px radius; the
                // third argument comes from the dp_2 dimension.
                setBackground(new CircleBackgroundDrawable(getWidth() / 2, mColor,
                        getResources().getDimensionPixelSize(R.dimen.dp_2)));
            }
        }

        public void setData(int color) {
            mColor = color;

            // Before the first layout the width is 0 and no radius can be computed, so the
            // background is left for onSizeChanged to set.
            if (getWidth() > 0) {
                if (color == Integer.MAX_VALUE) {
                    setBackgroundResource(R.drawable.ic_color_picker);
                } else if (mColor == 0) {
                    setBackgroundResource(R.drawable.bg_transparent_circle);
                } else {
                    setBackground(new CircleBackgroundDrawable(getWidth() / 2, mColor,
                            getResources().getDimensionPixelSize(R.dimen.dp_2)));
                }
            }
        }
    }

    // Integer.MAX_VALUE marks the color picker entry
    private static final int[] sColors = {Integer.MAX_VALUE, -16777216, -9404272, -8943463, -9868951, -8355712,
            -5658199, -4144960, -2894893, -2302756, -3318692, -1015680, -360334, -1468806, -24454, -2354116, -65536,
            -5103070, -7667712, -16181, -18751, -38476, -60269, -3730043, -2396013, -24454, -32944, -40121, -47872,
            -29696, -23296, -10496, -256, -32, -1331, -329006, -4139, -6987, -9543, -1120086, -989556, -4343957,
            -1644806, -2572328, -2252579, -1146130, -2461482, -65281, -4565549, -7722014, -7077677, -6737204, -7667573,
            -8388480, -11861886, -9807155, -12042869, -8689426, -5374161, -8388864, -8586240, -16711936, -13447886,
            -6751336, -7278960, -16713062, -16711809, -12799119, -13726889, -14513374, -16744448, -16751616, -6632142,
            -9728477, -8355840, -11179217, -10039894, -4211569, -14634326, -16741493, -16744320, -16711681, -2031617,
            -5247250, -8388652, -12525360, -12004916, -16724271, -10510688, -12143948, -5192482, -5185306, -5383962,
            -7876885, -7876870, -16728065, -14774017, -10185235, -8689426, -12490271, -16777011, -16777077, -16777088,
            -15132304, -1828, -5171, -6972, -8531, -274767, -663885, -2180985, -2968436, -4419697, -744352, -2448096,
            -4684277, -3308225, -2987746, -7650029, -6270419, -5952982, -8388608, -1, -1286, -983056, -655366, -983041,
            -984833, -460545, -657931, -2578, -657956, -133658, -1296, -16, -332841, -331546, -3851, -6943};

    // Same palette with a transparent (0) entry after the color picker entry
    private static final int[] sColorsTransparent = {Integer.MAX_VALUE, 0, -16777216, -9404272, -8943463, -9868951,
            -8355712, -5658199, -4144960, -2894893, -2302756, -3318692, -1015680, -360334, -1468806, -24454, -2354116,
            -65536, -5103070, -7667712, -16181, -18751, -38476, -60269, -3730043, -2396013, -24454, -32944, -40121,
            -47872, -29696, -23296, -10496, -256, -32, -1331, -329006, -4139, -6987, -9543, -1120086, -989556, -4343957,
            -1644806, -2572328, -2252579, -1146130, -2461482, -65281, -4565549, -7722014, -7077677, -6737204, -7667573,
            -8388480, -11861886, -9807155, -12042869, -8689426, -5374161, -8388864, -8586240, -16711936, -13447886,
            -6751336, -7278960, -16713062, -16711809, -12799119, -13726889, -14513374, -16744448, -16751616, -6632142,
            -9728477, -8355840, -11179217, -10039894, -4211569, -14634326, -16741493, -16744320, -16711681, -2031617,
            -5247250, -8388652, -12525360, -12004916, -16724271, -10510688, -12143948, -5192482, -5185306, -5383962,
            -7876885, -7876870, -16728065, -14774017, -10185235, -8689426, -12490271, -16777011, -16777077, -16777088,
            -15132304, -1828, -5171, -6972, -8531, -274767, -663885, -2180985, -2968436, -4419697, -744352, -2448096,
            -4684277, -3308225, -2987746, -7650029, -6270419, -5952982, -8388608, -1, -1286, -983056, -655366, -983041,
            -984833, -460545, -657931, -2578, -657956, -133658, -1296, -16, -332841, -331546, -3851, -6943};

    /**
     * Receives the raw palette value of the tapped cell, including Integer.MAX_VALUE for the
     * picker entry and 0 for the transparent entry when that palette is used.
     */
    public interface OnActionChoiceTextColorListener {
        void onSelectedColor(int color);
    }
}
