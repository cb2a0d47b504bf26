package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResAddWorkItem;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Save a work item to the work list, with a thumbnail of the real canvas.
 * A saved item is stored in its own row. A temporary item is stored in the row of the work it
 * stands for (realDataId), or in a new row when it has none or when saving as new.
 * Result codes: 0 saved (ResAddWorkItem), -2 the name is taken, others failed.
 */
public class CmdSaveFileItem extends AsyncCommand {
	private static final int THUMBNAIL_MAX_SIZE = 512;

	private FileItem fileItem;
	private Bitmap realCanvasBitmap;
	private boolean isDeleteTempData;
	private boolean isSaveAsNew;
	private boolean isUpdateWorkItem;

	public CmdSaveFileItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_SAVE_FILE_ITEM, context);
	}

	public void setRealCanvasBitmap(Bitmap realCanvasBitmap) {
		this.realCanvasBitmap = realCanvasBitmap;
	}

	public void setFileItem(FileItem fileItem, boolean isDeleteTempData) {
		setFileItem(fileItem, isDeleteTempData, false);
	}

	/**
	 * @param isDeleteTempData the temporary data is no longer needed after this save
	 * @param isSaveAsNew      store the item in a new row
	 */
	public void setFileItem(FileItem fileItem, boolean isDeleteTempData, boolean isSaveAsNew) {
		this.fileItem = fileItem;
		this.isDeleteTempData = isDeleteTempData;
		this.isSaveAsNew = isSaveAsNew;
	}

	public FileItem getFileItem() {
		return fileItem;
	}

	public void setUpdateWorkItem(boolean isUpdateWorkItem) {
		this.isUpdateWorkItem = isUpdateWorkItem;
	}

	public boolean isUpdateWorkItem() {
		return isUpdateWorkItem;
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		if (fileItem == null) {
			mResultCode = CommandDefinition.ErrorCode.C_ERROR;
			return null;
		}

		final Dao<FileItem, Integer> dao = DababaseManager.getInstance(mContext).getDao(FileItem.class);
		final boolean isTemporary = fileItem.isTemporaryData();
		final int targetId = isTemporary ? fileItem.getRealDataId() : fileItem.getId();
		// the stored row to overwrite; null means a new row
		final FileItem target = (isSaveAsNew || targetId <= 0) ? null : dao.queryForId(targetId);

		// A temporary item is written through a row object of its own, so its id stays that of
		// the temporary row. Saving into an existing work keeps that work's name and lock.
		final FileItem row;
		if (isTemporary) {
			row = (target != null) ? target : new FileItem();
			if (target == null) {
				row.setName(fileItem.getName());
			}
			row.setLayerList(fileItem.getLayerList());
			row.selectLayer(fileItem.getSelectedLayerPosition());
			row.setWidth(fileItem.getWidth());
			row.setHeight(fileItem.getHeight());
			row.setBgColor(fileItem.getBgColor());
		} else {
			row = fileItem;
		}

		// the name must not be used by another saved work
		QueryBuilder<FileItem, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.distinct().selectColumns("id");
		Where<FileItem, Integer> where = queryBuilder.where();
		where.eq("name", new SelectArg(row.getName())).and().ne("isTemporaryData", new SelectArg(true));
		if (target != null) {
			where.and().ne("id", new SelectArg(target.getId()));
		}
		List<FileItem> sameNameList = dao.query(queryBuilder.prepare());
		if (sameNameList != null && !sameNameList.isEmpty()) {
			mResultCode = CommandDefinition.ErrorCode.C_DUPLICATE;
			return null;
		}

		try {
			fileItem.saveState(mContext);

			String thumbnailPath = (target != null) ? target.getThumbnailPath() : null;
			row.setThumbnailPath(saveThumbnail(thumbnailPath));
			row.setTime(System.currentTimeMillis());
			row.setTemporaryData(false);

			if (target == null) {
				dao.create(row);
			} else {
				dao.update(row);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mResultCode = CommandDefinition.ErrorCode.C_OUT_OF_MEMORY;
			EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_save_file);
			return null;
		}

		// link the temporary item, in memory and in its row, to the saved work
		if (isTemporary) {
			fileItem.setRealDataId(row.getId());
			if (fileItem.getId() > 0) {
				UpdateBuilder<FileItem, Integer> updateBuilder = dao.updateBuilder();
				updateBuilder.where().eq("id", new SelectArg(fileItem.getId()));
				updateBuilder.updateColumnValue("realDataId", new SelectArg(row.getId()));
				updateBuilder.update();
			}
		}

		fileItem.setIsEditing(false, mContext);

		if (isDeleteTempData) {
			SharedPreferencesManager.getsInstance(mContext).setBooleanValue("PREF_KEY_DELETE_TEMP_DATA", true);
		}

		return new ResAddWorkItem(row);
	}

	/**
	 * Writes a scaled-down PNG of the real canvas, over the file at path when there is one.
	 * Returns the file's path, or the given path when there is nothing to write or writing fails.
	 */
	private String saveThumbnail(String path) {
		if (realCanvasBitmap == null || realCanvasBitmap.isRecycled()) {
			return path;
		}

		File file = TextUtils.isEmpty(path) ? ImageUtil.getImageFile(mContext, "thumbnail", null) : new File(path);

		int w = realCanvasBitmap.getWidth();
		int h = realCanvasBitmap.getHeight();
		float scale = Math.min(1f, (float) THUMBNAIL_MAX_SIZE / Math.max(w, h));
		Bitmap thumbnail = scale < 1f
				? Bitmap.createScaledBitmap(realCanvasBitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true)
				: realCanvasBitmap;

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (thumbnail != realCanvasBitmap) {
				thumbnail.recycle();
			}
		}
	}
}
