/*
 * Replays one saved freehand stroke from the undo stack onto a BitmapCanvas. Both draw overloads
 * lead into innerDraw, which picks the blend mode and applies any whole-canvas flip before
 * stroking the path with the inherited paint. After a restore, restoreState rebuilds the path data
 * and should run before drawing, while release empties the path.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class StackItemPathV2 extends StackItem {
    private static final long serialVersionUID = 6225359521581735228L;

    /**
     * The item owns its own copy of the stroke: the constructors and clone each build a new
     * SavedPathV2, so no two items share one path object.
     */
    private SavedPathV2 mPath;

    public StackItemPathV2(Context context, SavedPathV2 path, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, false, brushType);
        mPath = new SavedPathV2(path);
    }

    public StackItemPathV2(Context context, SavedPathV2 path, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, boolean alphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, alphaLock, brushType);
        mPath = new SavedPathV2(path);
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (mPath == null) {
            return;
        }
        // Eraser wins over alpha lock. Clear wipes pixels under the stroke, SRC_ATOP paints only
        // where the layer already has pixels, and null resets any mode left on the shared paint
        // field by an earlier draw.
        if (mIsEraserMode) {
            mPaint.setXfermode(mXfermodeClear);
        } else if (mIsAlphaLock) {
            mPaint.setXfermode(mXfermodeSrcATop);
        } else {
            mPaint.setXfermode(null);
        }
        int count = -1;
        if (flipHorizontally || flipVertically) {
            count = canvas.save();
            // -1 means no target size was given, so the mirror pivots on the canvas centre, e.g. a
            // horizontal flip on an 800-wide canvas moves x=100 to x=700.
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);
        }
        canvas.drawPath(mPath, mPaint);
        // Restores only when the flip branch saved, so save and restore stay paired.
        if (count > 0) {
            canvas.restore();
        }
    }

    @Override
    public void release(boolean revert) {
        if (mPath != null) {
            mPath.reset();
        }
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
        // The shift by (saveWidth, saveHeight) lives inside its own save so it does not leak to
        // the caller, and the target size becomes the flip pivot.
        canvas.save();
        canvas.translate(saveWidth, saveHeight);
        innerDraw(canvas, targetWidth, targetHeight);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean revert, Context context) {
        super.restoreState(revert, context);
        if (mPath != null) {
            mPath.restoreData();
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPathV2 item = (StackItemPathV2) super.clone();
        item.mPath = mPath != null ? new SavedPathV2(mPath) : null;
        return item;
    }
}
