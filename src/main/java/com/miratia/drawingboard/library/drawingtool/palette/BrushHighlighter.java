/*
 * Highlighter brush built on BrushPaint with four selectable sub-pens. Thickness limits come from
 * dimension resources, with the minimum kept at no less than 1, and the constructor sets a default
 * thickness, full alpha and a max alpha of 90. Sub-pens 0 and 1 return no generated stamp bitmap
 * and pick between two drawable resources. Sub-pens 2 and 3 build a thin slanted oval stamp at the
 * current thickness.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.miratia.drawingboard.R;

public class BrushHighlighter extends BrushPaint {
    /**
     * The length of this icon list sets the valid range in setSelectSubPenIndex.
     */
    private static final int[] sSubPenResIds = new int[]{R.drawable.pencil_highlighter, R.drawable.pencil_highlighter2, R.drawable.ic_pencil_highlighter2, R.drawable.ic_pencil_highlighter};
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    private int mSelectedPenIdx = 0;

    protected BrushHighlighter(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_PAINT_HIGHLIGHTER);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y100));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y10)), 1);

        mMaxAlpha = 90f;
        setThickness(Math.round(context.getResources().getDimension(R.dimen.y20)));
        setAlpha(0xff);
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public void setSelectSubPenIndex(int index) {
        // Clamps into 0 to 3, so -2 becomes 0 and 9 becomes 3. updatePencilBitmap then rebuilds
        // the stamp for the new pen.
        if (index < 0) {
            index = 0;
        } else if (index >= sSubPenResIds.length) {
            index = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = index;
        updatePencilBitmap();
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    @Override
    protected Bitmap getBrushDrawableBitmap() {
        // Only sub-pens 2 and 3 get a generated oval, and the others fall back to null here.
        if (mSelectedPenIdx > 1) {
            Bitmap bm = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(bm);

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            float cx = mThickness / 2f;
            // The oval spans the full width and one sixth of the height. With thickness 24, cx is
            // 12 and rh is 2, so the oval covers y 10 to 14.
            float rh = mThickness / 12f;

            // Rotating about the square's center makes pen 2 slant at 45 degrees and pen 3 at -45
            // degrees.
            cv.rotate(mSelectedPenIdx == 2 ? 45 : -45, cx, cx);
            cv.drawOval(new RectF(0, cx - rh, mThickness, cx + rh), paint);

            return bm;
        }
        return null;
    }

    @Override
    protected int getBrushDrawableResourceId() {
        // Every index except 0, including 2 and 3, maps to pencil_highlighter2.
        if (mSelectedPenIdx == 0) {
            return R.drawable.pencil_highlighter;
        } else {
            return R.drawable.pencil_highlighter2;
        }
    }

    @Override
    protected float getUnitDistance() {
        // Grows linearly with thickness, reaching 2 at MAX_THICKNESS. For example, a thickness of
        // half the maximum gives 1.
        return mThickness * 2f / MAX_THICKNESS;
    }

    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public boolean isSupportCustomBrush() {
        return false;
    }
}
