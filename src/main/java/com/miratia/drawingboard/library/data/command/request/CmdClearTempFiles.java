/*
 * Performs a one-shot cleanup of temporary drawings, gated by a saved preference. When the flag is
 * set, it deletes the FileItem rows marked as temporary and the image files under "temp". It then
 * clears the flag, so the next run does nothing until something sets it again. No response data is
 * returned.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;
import java.util.List;

/**
 * clear temporary items in DB if set the "delete temporary data" in setting
 *
 */
public class CmdClearTempFiles extends AsyncCommand {
	private static final String TAG = "CmdClearTempFiles";

	public CmdClearTempFiles(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_CLEAR_TEMP_FILES, context);
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		// delete temporary data if "delete temporary data" option in SharedPreferences is true
		final DababaseManager dababaseManager = DababaseManager.getInstance(mContext);
		final boolean shouldClearTempData = SharedPreferencesManager.getsInstance(mContext).getBooleanValue("PREF_KEY_DELETE_TEMP_DATA");
		if (shouldClearTempData) {
			Dao<FileItem, Integer>dao = (Dao<FileItem, Integer>) dababaseManager.getDao(FileItem.class);
			List<FileItem> items = dao.queryForEq("isTemporaryData", true);
			// An empty result skips the row delete, but the temp image files are still removed.
			if (items != null && !items.isEmpty()) {
				dao.delete(items);
				DebugLog.d(TAG, "delete temp data");
			}
			// delete temp file image
			ImageUtil.removeImageFiles(mContext, "temp");
			// The flag is reset only after both deletions; if the query or delete throws, it stays
			// true and the cleanup is retried on the next run.
			SharedPreferencesManager.getsInstance(mContext).setBooleanValue("PREF_KEY_DELETE_TEMP_DATA", false);
		}
		return null;
	}
}
