/*
 * Holds a bitmap result, null until it is set; the same Bitmap object is returned, so recycling it
 * affects every holder.
 */
package com.miratia.drawingboard.library.data.command.response;

import android.graphics.Bitmap;

import com.miratia.drawingboard.library.data.ResponseData;

public class ResLoadBitmap extends ResponseData {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
