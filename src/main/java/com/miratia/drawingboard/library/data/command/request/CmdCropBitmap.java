/*
 * Writes a rotated and cropped version of a bitmap to a content URI as PNG. The constructor
 * captures the source, the target, the crop rectangle and a copy of the transform. handleCommand
 * applies the matrix, cuts out the rounded crop rectangle, streams the result through the
 * ContentResolver and recycles the intermediates it created. It always returns null and reports
 * memory exhaustion through result code -3.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.common.util.StorageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.IOException;
import java.io.OutputStream;

public class CmdCropBitmap extends AsyncCommand {
	private final Bitmap bitmap;
	private final Uri uri;
	private final RectF cropRect;
	private final Matrix matrix;

	public CmdCropBitmap(Context context, Bitmap bitmap, Uri uri, RectF cropRect, Matrix matrix) {
		super(CommandDefinition.COMMAND_ID.CMD_CROP_BITMAP, context);
		this.bitmap = bitmap;
		this.uri = uri;
		this.cropRect = cropRect;
		// The matrix is copied so that later changes to the caller's Matrix do not affect this
		// pending command.
		this.matrix = new Matrix(matrix);
	}

	@Override
	protected ResponseData handleCommand() throws Exception {
		Bitmap croppedBitmap = null;
		OutputStream os = null;
		// If any of the bitmap, the URI or the crop rectangle is missing, nothing is written.
		if (bitmap != null && uri != null && cropRect != null) {
			try {
				// rotate the bitmap
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
				// crop the bitmap(according cropRect)
				croppedBitmap = Bitmap.createBitmap(rotatedBitmap, Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.width()), Math.round(cropRect.height()));
				// createBitmap may return its source unchanged, so a bitmap is recycled only when
				// it is neither the next stage's result nor the caller's bitmap.
				if (rotatedBitmap != croppedBitmap && rotatedBitmap != bitmap) {
					rotatedBitmap.recycle();
				}
				os = mContext.getContentResolver().openOutputStream(uri);
				// 134217728 bytes is 128 × 1024 × 1024; low space only triggers a notice, and the
				// PNG is still written.
				if (StorageUtil.getStorageFreeSpace(mContext) < 134217728L) {
					DebugLog.e("CmdCropBitmap", "not enough storage");
					EtcUtils.notifyNotEnoughStorage(mContext, mContext.getString(R.string.not_enough_storage, EtcUtils.getSizeToMByte(134217728L)));
				}
				croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				if (croppedBitmap != bitmap) {
					croppedBitmap.recycle();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				mResultCode = -3;
				EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory);
			} finally {
				// The stream is closed on every path, including after an OutOfMemoryError.
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
