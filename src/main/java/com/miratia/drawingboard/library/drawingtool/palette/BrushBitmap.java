/*
 * Placeholder brush of the bitmap type that draws nothing itself. Its previews are empty, its
 * thickness range is 0 to 0, and every touch callback reports the event as unhandled or yields no
 * history item.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;

public class BrushBitmap extends AbstractBrush {

    //region Constructor
    public BrushBitmap(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_BITMAP);
        // setFlags replaces the paint's whole flag set with bitmap filtering alone, which smooths
        // scaled bitmaps drawn with this paint.
        mDrawPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
    }
    //endregion

    //region Override Methods
    @Override
    public int getMaxThickness() {
        return 0;
    }

    @Override
    public int getMinThickness() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    @Override
    public void drawPreview(Canvas canvas, float ratio) {

    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float touchX, float touchY) {
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathNormal, float touchX, float touchY, float lastX, float lastY) {
        return false;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathNormal, float touchX, float touchY, float lastX, float lastY) {

    }

    /**
     * Returning null means a finished stroke adds nothing to the undo history.
     */
    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathNormal, SavedPathV2 savedPathFigure, float touchX, float touchY, float lastX, float lastY, boolean isPenToolLearning, boolean isPenToolOverlay) {
        return null;
    }
    //endregion
}
