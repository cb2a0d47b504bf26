/*
 * Exports the set bitmap as a full-quality PNG into a folder named after the app inside the public
 * Pictures directory. handleCommand checks the bitmap and the free space, then builds a file name
 * from the work's name, or the app name, plus a timestamp. On Android 10 (Q) and later it inserts
 * a hidden MediaStore entry, writes into it and then makes it visible; on earlier versions it
 * writes a file directly and asks the media scanner to index it. Every failure sets mResultCode
 * and returns null; the bitmap must be set before the command runs, while the FileItem may be left
 * unset.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.StorageUtil;
import com.miratia.drawingboard.library.common.util.StringUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResSaveToAlbum;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Save the picture as a PNG, transparency kept, to the pictures collection.
 * Result codes: 0 saved (ResSaveToAlbum), -4 not enough storage (the user is notified here),
 * -5 the image file could not be created, others failed.
 */
public class CmdSaveToAlbum extends AsyncCommand {
	/**
	 * Minimum free storage, in bytes, needed before anything is written; the same value, converted
	 * to megabytes, goes into the message shown to the user.
	 */
	private static final long STORAGE_LIMIT_RUNTIME = 134217728L;

	/**
	 * Optional; only its name is read, as the prefix of the file name.
	 */
	private FileItem fileItem;
	private Bitmap bitmap;

	public CmdSaveToAlbum(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_SAVE_TO_ALBUM, context);
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected ResponseData handleCommand() throws IOException {
		// A missing or recycled bitmap cannot be compressed, so the command fails before it
		// touches storage.
		if (bitmap == null || bitmap.isRecycled()) {
			mResultCode = CommandDefinition.ErrorCode.C_ERROR;
			return null;
		}

		if (StorageUtil.getStorageFreeSpace(mContext) < STORAGE_LIMIT_RUNTIME) {
			EtcUtils.notifyNotEnoughStorage(mContext, mContext.getString(R.string.not_enough_storage, EtcUtils.getSizeToMByte(STORAGE_LIMIT_RUNTIME)));
			mResultCode = CommandDefinition.ErrorCode.C_NOT_ENOUGH_STORAGE;
			return null;
		}

		String albumName = mContext.getString(R.string.app_name);
		String baseName = (fileItem != null && !TextUtils.isEmpty(fileItem.getName())) ? fileItem.getName() : albumName;
		// characters that can't be in a file name
		baseName = baseName.replaceAll("[\\\\/:*?\"<>|]", "_");
		// For example, a work named "My: cat?" becomes "My_ cat__", followed by the
		// yyyyMMdd_HHmmss time and ".png".
		String fileName = baseName + "_" + StringUtil.getFormattedString(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".png";

		try {
			// RELATIVE_PATH and IS_PENDING exist only from API 29, so older devices write through
			// the file system instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				return saveToMediaStore(albumName, fileName);
			}
			return saveToPicturesDirectory(albumName, fileName);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mResultCode = CommandDefinition.ErrorCode.C_OUT_OF_MEMORY;
			EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory);
		}
		return null;
	}

	private ResponseData saveToMediaStore(String albumName, String fileName) throws IOException {
		final ContentResolver resolver = mContext.getContentResolver();
		final String relativePath = Environment.DIRECTORY_PICTURES + File.separator + albumName;

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
		// Keeps the entry hidden from other apps until the write finishes and the flag is cleared
		// further down.
		values.put(MediaStore.Images.Media.IS_PENDING, 1);

		// Null means the provider made no row, so there is nothing to delete.
		Uri uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
		if (uri == null) {
			mResultCode = CommandDefinition.ErrorCode.C_FAIL_TO_CREATE_FILE;
			return null;
		}

		// Stays false on every early exit, so the finally block deletes the unfinished entry; for
		// example, when openOutputStream returns null, the row inserted above is removed.
		boolean isWritten = false;
		OutputStream out = null;
		try {
			out = resolver.openOutputStream(uri);
			if (out == null) {
				mResultCode = CommandDefinition.ErrorCode.C_FAIL_TO_CREATE_FILE;
				return null;
			}
			isWritten = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mResultCode = CommandDefinition.ErrorCode.C_FAIL_TO_CREATE_FILE;
			return null;
		} finally {
			// Closing first lets the written bytes reach the entry before it is deleted or made
			// visible.
			if (out != null) {
				out.close();
			}
			if (!isWritten) {
				resolver.delete(uri, null, null);
			}
		}

		// compress returned false; the entry was already deleted in the finally block.
		if (!isWritten) {
			mResultCode = CommandDefinition.ErrorCode.C_ERROR;
			return null;
		}

		// Reuses the values object but sends only IS_PENDING = 0, which leaves the other columns
		// as inserted and makes the image visible.
		values.clear();
		values.put(MediaStore.Images.Media.IS_PENDING, 0);
		resolver.update(uri, values, null, null);

		return new ResSaveToAlbum(relativePath + File.separator + fileName);
	}

	private ResponseData saveToPicturesDirectory(String albumName, String fileName) throws IOException {
		File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
		// An existing directory is used as it is; otherwise mkdirs creates it together with any
		// missing parents, and a failure ends the save.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			mResultCode = CommandDefinition.ErrorCode.C_FAIL_TO_CREATE_FILE;
			return null;
		}

		File file = new File(directory, fileName);
		// Set inside the try; the catch always returns, so it has a value wherever it is read
		// below.
		boolean isWritten;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			isWritten = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mResultCode = CommandDefinition.ErrorCode.C_FAIL_TO_CREATE_FILE;
			return null;
		} finally {
			if (out != null) {
				out.close();
			}
		}

		// Unlike the MediaStore path, a failed write is cleaned up here, after the stream is
		// closed, by deleting the partial file.
		if (!isWritten) {
			file.delete();
			mResultCode = CommandDefinition.ErrorCode.C_ERROR;
			return null;
		}

		// Has the new file indexed so gallery apps can list it; with a null callback the result of
		// the scan is never received.
		MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
		return new ResSaveToAlbum(file.getAbsolutePath());
	}
}
