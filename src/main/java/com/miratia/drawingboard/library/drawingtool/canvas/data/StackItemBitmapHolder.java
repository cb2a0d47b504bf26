/*
 * Stores one drawing step as a bitmap held in a JniBitmapHolder and paints it into its bounds on a
 * BitmapCanvas, with optional mirroring, clearing and alpha-lock compositing. saveState writes the
 * bitmap to an image file, and restoreState decodes that file back into a new holder after the
 * item has been deserialized. There are two files: a temporary one for auto-save and a permanent
 * one in "stackItems" for a real save. An existing temp file is moved into place rather than
 * encoded again. Drawing, saving and cloning each take a Bitmap from the holder and recycle it
 * once used.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.miratia.drawingboard.library.common.util.FileUtil;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.io.File;

/**
 * Bitmap을 직접 다루는 Class
 */
public class StackItemBitmapHolder extends StackItem {

    private static final String TAG = "StackItemBitmapHolder";

    private static final long serialVersionUID = -3448000725295633708L;

    // StackItemBitmapHolder만의 역할 (변경점)
    // for Save
    private String mSavedImagePath;
    /**
     * Path of the auto-save copy; a later manual save renames this file into "stackItems" instead
     * of writing the bitmap again.
     */
    private String mTempSavedImagePath;
    /**
     * Transient, so it is not written by serialization; after deserialization it is null until
     * restoreState rebuilds it from an image file.
     */
    protected transient JniBitmapHolder mBitmapHolder;
    // for history compatible
    private int mVersion = 2;

    /**
     * Keeps the given holder as is; the item then owns it, because release frees its bitmap.
     */
    public StackItemBitmapHolder(Context context, JniBitmapHolder bitmapHolder,
                                 Rect bounds, float thickness, int color, int alpha,
                                 boolean isEraseMode, boolean isLockAlpha, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, isEraseMode, isLockAlpha, brushType);

        mBitmapHolder = bitmapHolder;
    }

    public StackItemBitmapHolder(Context context, JniBitmapHolder bitmapHolder,
                                 Rect bounds, float thickness,
                                 int color, boolean isEraseMode, boolean isLockAlpha,
                                 Palette.BRUSH_TYPE brushType) {
        // Fully opaque alpha (255) is the default when no alpha is given.
        this(context, bitmapHolder, bounds, thickness, color, 255, isEraseMode, isLockAlpha, brushType);
    }

    /**
     * A width of -1 means no target size was given, so mirroring centres on the canvas's own size;
     * any early return leaves the canvas untouched.
     */
    private void innerDraw(BitmapCanvas canvas, int width, int height) {

        if (mBitmapHolder == null) {
            return;
        }

        Bitmap bitmap = mBitmapHolder.getBitmap();

        if (bitmap == null) {
            return;
        }

        int saveCount = -1;
        if (flipHorizontally || flipVertically) {
            saveCount = canvas.save();
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            // Mirrors about the centre of the area; with width 200, an x of 30 is drawn at 170.
            canvas.scale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1, width / 2.f, height / 2.f);
        }

        // clear the bounds first for these brush types
        if (mVersion >= 2) {
            // An object deserialized from a stream with no mVersion field gets 0 there, so it
            // skips this clear and draws over what is already present.
            if (mBrushType == Palette.BRUSH_TYPE.TYPE_FILL_COLOR
                    || mBrushType == Palette.BRUSH_TYPE.TYPE_MOSAIC
                    || mBrushType == Palette.BRUSH_TYPE.TYPE_BLUR
                    || mIsEraserMode) {
                mPaint.setAlpha(mIsEraserMode ? 255 : mAlpha);
                mPaint.setStyle(Paint.Style.FILL);

                // Clear mode wipes the whole bounds first, so the stored bitmap replaces the
                // pixels there instead of blending over them; the xfermode is reset straight after
                // so the bitmap draw does not clear too.
                mPaint.setXfermode(mXfermodeClear);
                canvas.drawRect(mBounds, mPaint);
                mPaint.setXfermode(null);
            }
        }

        // Src-atop draws only where the destination already has pixels, which keeps the existing
        // transparency.
        if (!mIsEraserMode && mIsAlphaLock) {
            mPaint.setXfermode(mXfermodeSrcATop);
        }

        // The bitmap is scaled into mBounds and then recycled, so each draw asks the holder for a
        // fresh Bitmap.
        canvas.drawBitmap(bitmap, null, mBounds, mPaint);
        bitmap.recycle();

        if (saveCount > 0) {
            canvas.restore();
        }
    }

    @Override
    public void draw(BitmapCanvas canvas) {

        if (canvas == null) {
            return;
        }

        innerDraw(canvas, -1, -1);
    }

    /**
     * The translation is undone by restore, so the offset applies to this item only.
     */
    @Override
    public void draw(BitmapCanvas canvas, int deltaX, int deltaY, int width, int height) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        canvas.translate(deltaX, deltaY);
        innerDraw(canvas, width, height);
        canvas.restore();
    }

    /**
     * Runs after the base state is saved; returns early when the file for this save kind already
     * exists on disk, so repeated saves write nothing.
     */
    @Override
    public synchronized void saveState(Context context, boolean isAutoSave) {
        super.saveState(context, isAutoSave);
        // StackItemBitmapHolder의 변경점
        // for save temp image file.
        if (mBitmapHolder != null) {

            if (isAutoSave) {
                if (mTempSavedImagePath != null) {
                    File tempSavedImage = new File(mTempSavedImagePath);
                    if (tempSavedImage.exists()) {
                        return;
                    }
                }
            } else {
                if (mSavedImagePath != null) {
                    File savedImage = new File(mSavedImagePath);
                    if (savedImage.exists()) {
                        return;
                    }
                }
            }

            if (isAutoSave) {

                // With a permanent file already present, auto-save copies that file and does not
                // encode the bitmap; if the copy throws, the error is printed and the temp path
                // stays unchanged.
                if (!TextUtils.isEmpty(mSavedImagePath)) {

                    File file = new File(mSavedImagePath);
                    File dest = ImageUtil.getImageFile(mContext, "temp", null);

                    try {
                        FileUtil.copyFile(file, dest);
                        mTempSavedImagePath = dest.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    Bitmap bitmap = null;
                    if (mBitmapHolder != null) {
                        bitmap = mBitmapHolder.getBitmap();
                    }
                    if (bitmap != null) {
                        // The temp path is only set when the holder yields a bitmap.
                        mTempSavedImagePath = ImageUtil.saveImage(mContext, bitmap, "temp", null);
                        bitmap.recycle();
                    }
                }
            } else {

                File tempFile = null;
                if (!TextUtils.isEmpty(mTempSavedImagePath)) {
                    tempFile = new File(mTempSavedImagePath);
                }
                // A temp file left by an earlier auto-save is renamed into "stackItems" instead of
                // encoding the bitmap again.
                if (tempFile != null && tempFile.exists()) {

                    File file = ImageUtil.getImageFile(mContext, "stackItems", null);
                    tempFile.renameTo(file);
                    mSavedImagePath = file.getAbsolutePath();
                } else {
                    Bitmap bitmap = null;

                    if (mBitmapHolder != null) {
                        bitmap = mBitmapHolder.getBitmap();
                    }

                    // With no bitmap the permanent path becomes null.
                    mSavedImagePath = bitmap != null ? ImageUtil.saveImage(mContext, bitmap, "stackItems", null) : null;

                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        } else {
            // After release the holder is null and nothing can be encoded, so the only thing left
            // for a manual save is to move an existing temp file.
            if (!isAutoSave && mTempSavedImagePath != null) {
                File tempFile = new File(mTempSavedImagePath);
                if (tempFile.exists()) {
                    File file = ImageUtil.getImageFile(mContext, "stackItems", null);
                    tempFile.renameTo(file);
                    mSavedImagePath = file.getAbsolutePath();
                }
            }
        }
    }

    /**
     * Chooses the temp file for auto-save and the permanent file otherwise; any exception is
     * printed and swallowed, leaving the holder as it was, and the paint alpha is set again either
     * way.
     */
    @Override
    public synchronized void restoreState(boolean isAutoSave, Context context) {
        super.restoreState(isAutoSave, context);
        // load the saved image file
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(isAutoSave ? mTempSavedImagePath : mSavedImagePath);

            // The holder gets its own copy of the decoded pixels, so the decoded Bitmap is
            // recycled right away.
            mBitmapHolder = new JniBitmapHolder(bitmap);
            bitmap.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
        mPaint.setAlpha(mAlpha);
    }

    /**
     * Frees the native bitmap under the same lock as save, restore and clone.
     */
    @Override
    public void release(boolean isRegisteredStack) {
        synchronized (this) {
            if (mBitmapHolder != null) {
                mBitmapHolder.freeBitmap();
                mBitmapHolder = null;
            }
        }

        // Only an item that is not registered in the stack deletes its image files, since nothing
        // will restore from them.
        if (!isRegisteredStack) {
            if (mSavedImagePath != null) {
                new File(mSavedImagePath).delete();
            }
            if (mTempSavedImagePath != null) {
                new File(mTempSavedImagePath).delete();
            }
        }
    }

    /**
     * The copy starts with no file paths, so it never shares, renames or deletes the original's
     * files.
     */
    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemBitmapHolder result = (StackItemBitmapHolder) super.clone();

        // ignore
        result.mSavedImagePath = null;
        result.mTempSavedImagePath = null;

        // clone
        if (mBitmapHolder != null) {
            Bitmap bitmap = mBitmapHolder.getBitmap();
            if (bitmap != null) {

                // The copied pixels go into a new holder, so freeing one item's holder leaves the
                // other intact.
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap);
                JniBitmapHolder resultHolder = new JniBitmapHolder(resultBitmap);
                resultBitmap.recycle();
                result.mBitmapHolder = resultHolder;
                bitmap.recycle();
            }
        } else {
            // With no holder in memory, the saved file is copied to a new temp file, so the copy
            // can restore with isAutoSave true.
            if (!TextUtils.isEmpty(mSavedImagePath)) {
                try {
                    File dest = ImageUtil.getImageFile(mContext, "temp", null);
                    FileUtil.copyFile(new File(mSavedImagePath), dest);
                    result.mTempSavedImagePath = dest.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sets the copy's paint alpha to this item's alpha.
        result.mPaint.setAlpha(mAlpha);

        return result;
    }

    public String getSavedImagePath() {
        return mSavedImagePath;
    }
}
