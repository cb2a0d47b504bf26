package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Bitmap;

/**
 * Keeps a private copy of a bitmap's pixels, so the caller may recycle its bitmap right after
 * creating the holder.
 */
public class JniBitmapHolder {

    private Bitmap mBitmap;

    public JniBitmapHolder(Bitmap src) {
        mBitmap = src.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Returns a new bitmap on each call, which the caller owns and recycles. Returns null once the
     * pixels have been freed.
     */
    public synchronized Bitmap getBitmap() {
        if (mBitmap == null || mBitmap.isRecycled())
            return null;
        return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public synchronized void freeBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
