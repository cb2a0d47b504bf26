/*
 * Stack item that draws one bitmap placed by scale, rotation and translation. The bitmap stays in
 * memory until saveImagePath writes it to a temp file and recycles it. From then on, each draw
 * decodes the file, preferring the temp path over the saved path, and recycles the decoded copy.
 * saveState copies the temp file into a persistent "stackItems" file, release deletes the files,
 * and clone copies the image file so the copy has its own temp file.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.miratia.drawingboard.library.common.util.FileUtil;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.io.File;

@Deprecated
public class StackItemBitmap extends StackItem {
    private static final long serialVersionUID = 3069137636839413221L;
    private static final String TAG = "StackItemBitmap";

    private transient Bitmap mBitmap;
    private transient Matrix mMatrix;

    private String mSavedImagePath;
    private String mTempSavedImagePath;

    private float mScale;
    private float mAngle;
    private float mTransX;
    private float mTransY;

    public StackItemBitmap(Context context, Bitmap bitmap, Rect rect, boolean isEraserMode, Palette.BRUSH_TYPE brushTypeName) {
        // Thickness 0, color 0, alpha 255 and no alpha lock are passed, because only the bitmap,
        // alpha and xfermode matter when drawing.
        super(context, rect, 0, 0, 255, isEraserMode, false, brushTypeName);
        mScale = 1;

        mBitmap = bitmap;
        // This constructor places the bitmap at the rect's top-left with scale 1 and the default
        // angle of 0.
        mTransX = rect.left;
        mTransY = rect.top;

        initAndMatric();
    }

    public StackItemBitmap(Context context, Bitmap bitmap, Rect rect, boolean isEraserMode, float scale, float angle, float transX, float transY, Palette.BRUSH_TYPE brushTypeName) {
        super(context, rect, 0, 0, 255, isEraserMode, false, brushTypeName);
        mBitmap = bitmap;
        mScale = scale;
        mAngle = angle;
        mTransX = transX;
        mTransY = transY;

        initAndMatric();
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (mMatrix == null || mPaint == null) {
            return;
        }

        Bitmap bitmap;
        // A file-backed image is decoded again on every draw. If decoding gives null, nothing is
        // drawn.
        if (mTempSavedImagePath != null || mSavedImagePath != null) {
            bitmap = BitmapFactory.decodeFile(mTempSavedImagePath != null ? mTempSavedImagePath : mSavedImagePath);
        } else {
            bitmap = mBitmap;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            // flipSaved stays -1 unless a save is made for the flip, so restore runs only to undo
            // that save.
            int flipSaved = -1;
            if (flipHorizontally || flipVertically) {
                flipSaved = canvas.save();

                // -1 marks the call from draw(canvas), which uses the canvas size as the flip
                // centre.
                if (width == -1) {
                    width = canvas.getWidth();
                    height = canvas.getHeight();
                }
                canvas.scale(
                        (flipHorizontally ? -1 : 1), (flipVertically ? -1 : 1),
                        width / 2f, height / 2f);
            }
            canvas.drawBitmap(bitmap, mMatrix, mPaint);
            if (mTempSavedImagePath != null || mSavedImagePath != null) {
                // Only a bitmap decoded for this draw is recycled. The in-memory mBitmap is left
                // alone.
                bitmap.recycle();
            }
            if (flipSaved > 0) {
                canvas.restore();
            }
        }
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null)
            return;

        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int offsetX, int offsetY, int widthRightLock, int heightBottomLock) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        // The translation is applied before innerDraw, so the flip is centred in the offset
        // coordinates, using widthRightLock by heightBottomLock as the area.
        canvas.translate(offsetX, offsetY);
        innerDraw(canvas, widthRightLock, heightBottomLock);
        canvas.restore();
    }

    @Override
    public synchronized void saveState(Context context, boolean isClearCache) {
        super.saveState(context, isClearCache);
        // When the cache is being cleared, only the context is stored.
        if (isClearCache) {
            return;
        }
        if (mSavedImagePath != null && new File(mSavedImagePath).exists()) {
            return;
        }

        // Reaching this point relies on saveImagePath having set a temp path. If the copy fails,
        // both paths stay as they were and the temp file remains the source.
        File bitmapFile = new File(mTempSavedImagePath);
        File savedFile = ImageUtil.getImageFile(mContext, "stackItems", null);
        try {
            FileUtil.copyFile(bitmapFile, savedFile);
            mSavedImagePath = savedFile.getAbsolutePath();
            mTempSavedImagePath = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void restoreState(boolean isFinal, Context context) {
        super.restoreState(isFinal, context);

        mPaint.setAlpha(mAlpha);

        // mMatrix is transient, so it is rebuilt from the serialized scale, angle and translation.
        initAndMatric();
    }

    @Override
    public void release(boolean isClearCache) {
        // Image files are deleted only when the cache is not being cleared.
        if (!isClearCache) {
            if (mSavedImagePath != null) {
                new File(mSavedImagePath).delete();
            }
            if (mTempSavedImagePath != null) {
                new File(mTempSavedImagePath).delete();
            }
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemBitmap stackItem = (StackItemBitmap) super.clone();
        // The clone must never point at this item's persistent file. It gets a fresh temp copy of
        // whichever file currently backs this item, and it still shares mBitmap through the
        // shallow copy.
        stackItem.mSavedImagePath = null;

        String sourcePath = mTempSavedImagePath != null ? mTempSavedImagePath : mSavedImagePath;
        if (sourcePath != null) {
            File bitmapFile = new File(sourcePath);
            File savedFile = ImageUtil.getImageFile(mContext, "temp", null);
            try {
                FileUtil.copyFile(bitmapFile, savedFile);
                stackItem.mTempSavedImagePath = savedFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        stackItem.mPaint.setAlpha(mAlpha);
        if (mIsEraserMode) {
            // Unlike the base clone's CLEAR, DST_OUT erases the destination in proportion to the
            // bitmap's alpha.
            stackItem.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            stackItem.mPaint.setXfermode(null);
        }

        return stackItem;
    }

    /**
     * Moves the image out of memory. After this call mBitmap is null and every draw reads the temp
     * file.
     */
    public void saveImagePath() {
        if (mBitmap != null) {
            mTempSavedImagePath = ImageUtil.saveImage(getContext(), mBitmap, "temp", null);
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public String getSavedImagePath() {
        return mSavedImagePath;
    }

    /**
     * The bitmap is scaled about the origin, translated, and then rotated about the translated
     * point, so its top-left stays at (mTransX, mTransY). For example, with scale 2, translation
     * (10,20) and angle 90, pixel (1,0) maps to (2,0), then (12,20), then (10,22).
     */
    private void initAndMatric() {
        mMatrix = new Matrix();
        mMatrix.postScale(mScale, mScale);
        mMatrix.postTranslate(mTransX, mTransY);
        mMatrix.postRotate(mAngle, mTransX, mTransY);
    }
}
