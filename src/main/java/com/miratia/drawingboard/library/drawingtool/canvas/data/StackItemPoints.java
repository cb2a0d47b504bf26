/*
 * Replays a set of dots from the undo stack as single canvas points. The coordinates are copied on
 * construction and drawn with the inherited paint, mirrored about the canvas or target centre when
 * the item is flipped. release drops them, so later draws do nothing.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class StackItemPoints extends StackItem {
    private static final long serialVersionUID = -631668195851729375L;

    /**
     * Flat x,y pairs as drawPoints expects, e.g. {10,20,30,40} draws the two points (10,20) and
     * (30,40).
     */
    private float[] mPoints;

    public StackItemPoints(Context context, float[] points, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, false, brushType);
        // Copying means later edits to the caller's array do not change the recorded dots.
        int length = points.length;
        mPoints = new float[length];
        System.arraycopy(points, 0, mPoints, 0, length);
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (mPoints == null) {
            return;
        }
        int count = -1;
        if (flipHorizontally || flipVertically) {
            count = canvas.save();
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);
        }
        canvas.drawPoints(mPoints, mPaint);
        if (count > 0) {
            canvas.restore();
        }
    }

    @Override
    public void release(boolean revert) {
        // With the array gone, innerDraw returns early, so a released item draws nothing.
        mPoints = null;
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null) {
            return;
        }
        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int saveWidth, int saveHeight, int targetWidth, int targetHeight) {
        if (canvas == null) {
            return;
        }
        // The offset and the target-size flip pivot stay inside this save, which the restore
        // undoes.
        canvas.save();
        canvas.translate(saveWidth, saveHeight);
        innerDraw(canvas, targetWidth, targetHeight);
        canvas.restore();
    }
}
