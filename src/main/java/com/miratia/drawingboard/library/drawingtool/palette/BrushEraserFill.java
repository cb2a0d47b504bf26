/*
 * A path eraser variant whose paint fills the area enclosed by the stroke path with CLEAR, instead
 * of only stroking along it. It shows no guide circle.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BrushEraserFill extends BrushEraser {

    protected BrushEraserFill(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_ERASER_FILL);
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public boolean isSupportSymmetric() {
        // Reports that this brush does not support symmetric drawing.
        return false;
    }

    @Override
    public void drawGuideBrush(Canvas canvas, Matrix matrix, float r) {
        // do nothing.
    }
}
