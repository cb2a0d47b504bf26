/*
 * Replays a flood fill at a stored seed point by calling ImageUtil.fillColor on the canvas's own
 * bitmap, using the item colour with its alpha, or 0 for the eraser. When a mirror flag is set,
 * the seed point is reflected across the middle of the target area before the fill. It keeps no
 * bitmap or file, so release does nothing.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

/**
 * Fill Color Brush using Stack
 */
@Deprecated
public class StackItemFillColor extends StackItem {

    private static final long serialVersionUID = 5642313966380466998L;
    /**
     * Seed point of the fill, in unflipped canvas coordinates.
     */
    private int mX;
    private int mY;
    private double mFillColorWeight;

    public StackItemFillColor(Context context, int x, int y, Rect bounds,
                              float thickness, int color, int alpha, boolean isEraseMode,
                              double fillWeight, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, isEraseMode, false, brushType);

        mX = x;
        mY = y;
        mFillColorWeight = fillWeight;
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null) {
            return;
        }

        Bitmap canvasBitmap = canvas.getBitmap();

        if (canvasBitmap != null) {

            // Combines the stored alpha with the RGB channels of mColor; the eraser fills with 0
            // instead, which is fully transparent.
            int argb = Color.argb(mAlpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            int color = mIsEraserMode ? 0 : argb;

            float x = mX;
            float y = mY;

            // Adding twice the distance to the centre reflects the seed; with canvas width 100 and
            // mX 30, x becomes 30 + (50 - 30) * 2 = 70.
            if (flipHorizontally) {
                x += ((canvas.getWidth() / 2.f) - mX) * 2;
            }
            if (flipVertically) {
                y += ((canvas.getHeight() / 2.f) - mY) * 2;
            }
            ImageUtil.fillColor(mContext, canvasBitmap, Math.round(x), Math.round(y), color,
                    null, false, false, mFillColorWeight);
        }
    }

    /**
     * Reflects across the given width and height instead of the canvas size, then moves the seed
     * by the delta, because the fill writes to pixels directly and ignores canvas translation.
     */
    @Override
    public void draw(BitmapCanvas canvas, int deltaX, int deltaY, int width, int height) {
        if (canvas == null) {
            return;
        }

        Bitmap canvasBitmap = canvas.getBitmap();

        if (canvasBitmap != null) {

            int argb = Color.argb(mAlpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
            int color = mIsEraserMode ? 0 : argb;

            float x = mX;
            float y = mY;

            if (flipHorizontally) {
                x += ((width / 2.f) - mX) * 2;
            }
            if (flipVertically) {
                y += ((height / 2.f) - mY) * 2;
            }
            // Rounding happens before the delta is added, so the delta moves the seed by whole
            // pixels.
            ImageUtil.fillColor(mContext, canvasBitmap, Math.round(x) + deltaX, Math.round(y) + deltaY, color,
                    null, false, false, mFillColorWeight);
        }
    }

    @Override
    public void release(boolean isRegisteredStack) {
        // do nothing.
    }
}
