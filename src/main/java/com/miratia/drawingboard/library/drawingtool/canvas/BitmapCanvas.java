package com.miratia.drawingboard.library.drawingtool.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A canvas that owns its backing bitmap. The enable flag only tells the compositor whether to
 * show this canvas; drawing into it works either way.
 */
public class BitmapCanvas extends Canvas {

    private final Bitmap mBitmap;
    private final PaintCanvasView mOwner;
    private boolean mIsEnable = true;

    /**
     * Set when the picture guide has already been shown for this canvas.
     */
    public boolean isShownPictureGuide;

    public BitmapCanvas(Bitmap bitmap, PaintCanvasView owner) {
        super(bitmap);
        mBitmap = bitmap;
        mOwner = owner;
    }

    /**
     * The backing bitmap itself, not a copy.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled())
            mBitmap.recycle();
    }

    public void setEnable(boolean enable) {
        mIsEnable = enable;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    /**
     * Asks the owner view to redraw the current brush's dirty area. Does nothing without an owner.
     */
    public void invalidate() {
        if (mOwner != null)
            mOwner.post(mOwner::invalidateDrawingArea);
    }
}
