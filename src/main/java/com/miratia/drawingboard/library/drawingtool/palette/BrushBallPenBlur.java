/*
 * A soft variant of the ball pen whose stroke paint carries a normal blur, with blur radius and
 * bounds padding growing with thickness, a wider thickness range and a default alpha of 190. Moves
 * redraw the whole path on a cleared temp canvas in either mode, and with symmetry off draw()
 * renders one copy.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;

public class BrushBallPenBlur extends BrushBallPen {
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    protected BrushBallPenBlur(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_BALLPEN_BLUR);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y120));
        // The minimum is never below 1 pixel.
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y10)), 1);
        // Default thickness sits a third of the way up the range; e.g. with 10 and 120, 10 + 110/3
        // = 46.67 rounds to 47.
        setThickness(Math.round(MIN_THICKNESS + (MAX_THICKNESS - MIN_THICKNESS) / 3f));
        setAlpha(190);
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
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        // Padding of 1.5 × thickness + 2 leaves room for the blur halo in the invalidate and
        // history bounds; e.g. thickness 30 gives padding 47 and blur radius 20.
        mBoundsPadding = (int) (mThickness * 1.5) + 2;
        mDrawPaint.setMaskFilter(new BlurMaskFilter(thickness * 2 / 3f, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected float getThicknessForPreviewPencilSize() {
        // The preview pencil is sized at 2.5 times the thickness.
        return mThickness + mThickness * 1.5f;
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float x, float y) {
        mStartD = 0;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float toX, float toY) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        mPathMeasure.setPath(path, false);
        float endD = mPathMeasure.getLength();
        mSegmentPath.reset();
        mPathMeasure.getSegment(mStartD, endD, mSegmentPath, true);
        mStartD = endD;
        if (!mSegmentPath.isEmpty()) {
            mSegmentPath.computeBounds(mSegmentBounds, true);

            BitmapCanvas dstCanvas;
            if (isEraserMode()) {
                dstCanvas = canvas;
            } else {
                dstCanvas = tempCanvas;
            }
            // Unlike the parent, the temp canvas is cleared and the whole path drawn in either
            // mode.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空
            draw(dstCanvas, path, mSegmentBounds, mBoundsPadding, 0, true, false);

        }
        return true;
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        // With no symmetry cursor, draw() makes a single copy of the path.
        return false;
    }

}
