/*
 * Renders a copied bitmap into an upright image sized to the copy rectangle and writes it as a PNG
 * file. The setters return this so calls can be chained, and the rectangle points and the bitmap
 * must be set before running. It opens the output file and checks free space first. It then
 * rotates the rectangle corners by the canvas angle to get the output size, and draws the bitmap
 * through a matrix that centres, offsets, rotates and optionally mirrors it. Results come only
 * through the file and the result code: -4 for low storage or a file that cannot be opened, -3 for
 * out of memory.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.common.util.StorageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * On request save bitmap.
 */

public class CmdSaveCopiedImage extends AsyncCommand {


    /**
     * Corner coordinates stored as x,y pairs. Only indices 0,1 and 4,5 are read, as opposite
     * corners after rotation, so at least six values are needed.
     */
    private float[] mCopyRectPoints;
    private float mCanvasAngleAtCopyTime;
    private Bitmap mCopyBitmap;

    private float dxWithCanvas;

    private float dyWithCanvas;

    private boolean mIsFlipped;

    public CmdSaveCopiedImage(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_SAVE_COPIED_IMAGE, context);
    }

    public CmdSaveCopiedImage setCopyRectPoints(float[] copyRectPoints) {
        mCopyRectPoints = copyRectPoints;
        return this;
    }

    public CmdSaveCopiedImage setCanvasAngleAtCopyTime(float canvasAngleAtCopyTime) {
        mCanvasAngleAtCopyTime = canvasAngleAtCopyTime;
        return this;
    }

    public CmdSaveCopiedImage setCopyBitmap(Bitmap copyBitmap) {
        mCopyBitmap = copyBitmap;
        return this;
    }

    public CmdSaveCopiedImage setDxDyWithCanvas(float dxWithCanvas, float dyWithCanvas) {
        this.dxWithCanvas = dxWithCanvas;
        this.dyWithCanvas = dyWithCanvas;

        return this;
    }

    public CmdSaveCopiedImage setIsFlipped(boolean isFlipped) {
        mIsFlipped = isFlipped;
        return this;
    }

    @Override
    protected ResponseData handleCommand() {
        File outputFile = ImageUtil.getImageFile(mContext, "storage", "STORAGE_", null);

        FileOutputStream fileOutStream = null;

        try {
            // Opening the stream creates the file before the space check, which is why the
            // low-space branch deletes it again.
            fileOutStream = new FileOutputStream(outputFile);

            // require at least 128 MB of free storage
            long storageFreeSize = StorageUtil.getStorageFreeSpace(mContext);
            // 134217728 bytes is 128 * 1024 * 1024, which is 128 MB. Too little space gives -4,
            // after the finally block closes the stream.
            if(storageFreeSize < 134217728L) {
                EtcUtils.notifyNotEnoughStorage(mContext, mContext.getString(R.string.not_enough_storage, EtcUtils.getSizeToMByte(134217728L)));
                mResultCode = -4;
                outputFile.delete();
                return null;
            }

            // mapPoints rewrites its array in place, so working on a copy keeps the caller's
            // points unchanged.
            float[] copiedRectPoints = new float[mCopyRectPoints.length];
            System.arraycopy(mCopyRectPoints, 0, copiedRectPoints, 0, mCopyRectPoints.length);

            Matrix copiedRectPointsMatrix = new Matrix();
            copiedRectPointsMatrix.postRotate(mCanvasAngleAtCopyTime);
            copiedRectPointsMatrix.mapPoints(copiedRectPoints);

            // Example: rotated corners (10,20) and (210,120) give a 200 by 100 rectangle, and so a
            // 200 by 100 output bitmap.
            RectF copiedBoundRect = new RectF(copiedRectPoints[0], copiedRectPoints[1], copiedRectPoints[4], copiedRectPoints[5]);
            int outputBitmapWidth = Math.round(copiedBoundRect.width());
            int outputBitmapHeight = Math.round(copiedBoundRect.height());

            int copiedBitmapWidth = mCopyBitmap.getWidth();
            int copiedBitmapHeight = mCopyBitmap.getHeight();

            Bitmap scratchBitmap = Bitmap.createBitmap(outputBitmapWidth, outputBitmapHeight, Bitmap.Config.ARGB_8888);

            Canvas scratchCanvas = new Canvas(scratchBitmap);
            Matrix copyBitmapMatrix = new Matrix();

            // Centres the copied bitmap on the output and shifts it by the canvas offset. With a
            // 300 by 200 bitmap, a 200 by 100 output and dx=10, dy=5, the shift is (-60, -55).
            copyBitmapMatrix.postTranslate(-((copiedBitmapWidth - outputBitmapWidth) / 2.0f + dxWithCanvas), -((copiedBitmapHeight - outputBitmapHeight) / 2.0f + dyWithCanvas));
            // The rotation and the optional mirror both pivot on the output centre, (100, 50) in
            // that example, so the content stays centred. Each post call appends, so the mirror
            // comes after the rotation.
            copyBitmapMatrix.postRotate(mCanvasAngleAtCopyTime, outputBitmapWidth / 2.0f, outputBitmapHeight / 2.0f);

            if(mIsFlipped) copyBitmapMatrix.postScale(-1, 1, outputBitmapWidth / 2.0f, outputBitmapHeight / 2.0f);

            Paint bitmapPaint;

            bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

            scratchCanvas.drawBitmap(mCopyBitmap, copyBitmapMatrix, bitmapPaint);

            // PNG is lossless, so the quality value of 100 has no effect. Recycling frees the
            // scratch pixels right after writing.
            scratchBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStream);
            scratchBitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mResultCode = -4;
        } catch (OutOfMemoryError e) {
            // Running out of memory while building the scratch bitmap sets -3 and deletes the
            // output file.
            e.printStackTrace();
            mResultCode = -3;
            outputFile.delete();
        } finally {
            // The stream is closed on every path, including the storage-check return.
            if (fileOutStream != null) {
                try {
                    fileOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
