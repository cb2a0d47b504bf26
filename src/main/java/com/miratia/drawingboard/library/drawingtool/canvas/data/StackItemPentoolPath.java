/*
 * Replays a single pen-tool stroke from the undo stack. The item keeps its own PenToolSavedPath
 * copy. Both draw overloads reach innerDraw, which sets the blend mode and any whole-canvas flip
 * before stroking with the inherited paint. restoreState rebuilds the path data before drawing,
 * and release resets it.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

public class StackItemPentoolPath extends StackItem {
    private static final long serialVersionUID = 3589774541670120632L;

    /**
     * Owned copy, made in the constructor and again in clone, so items never share a path.
     */
    private PenToolSavedPath mPath;

    public StackItemPentoolPath(Context context, PenToolSavedPath path, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, boolean alphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, alphaLock, brushType);
        mPath = new PenToolSavedPath(path);
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (mPath == null) {
            return;
        }
        // Eraser takes priority over alpha lock. Null clears any mode the shared paint kept from a
        // previous draw.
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

            // -1 means the canvas size is used as the flip pivot base, e.g. a height of 600 makes
            // a vertical flip move y=100 to y=500.
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);

        }
        canvas.drawPath(mPath, mPaint);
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
        // The offset and the target-size flip pivot are applied inside their own save, which the
        // restore below undoes for the caller.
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
        StackItemPentoolPath item = (StackItemPentoolPath) super.clone();
        item.mPath = mPath != null ? new PenToolSavedPath(mPath) : null;
        return item;
    }
}
