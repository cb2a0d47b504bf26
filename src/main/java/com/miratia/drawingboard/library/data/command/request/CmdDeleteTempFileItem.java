/*
 * Deletes every FileItem row flagged as temporary data, without consulting any preference, and
 * returns no response data. Unlike CmdClearTempFiles, it leaves the temp image files on disk.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.miratia.drawingboard.library.common.util.DebugLog;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;
import java.util.List;

/**
 * delete temporary item in DB
 *
 */
public class CmdDeleteTempFileItem extends AsyncCommand {
	private int idToLoad;

	public CmdDeleteTempFileItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DEL_TEMP_FILE_ITEM, context);
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		Dao<FileItem, Integer>dao = (Dao<FileItem, Integer>) DababaseManager.getInstance(mContext).getDao(FileItem.class);
		QueryBuilder<FileItem, Integer> queryBuilder = dao.queryBuilder();
		// The query fetches only ids, which is enough for the Dao to delete the matching rows by
		// key.
		queryBuilder.distinct().selectColumns("id");
		queryBuilder.where().eq("isTemporaryData", true);
		List<FileItem> items = dao.query(queryBuilder.prepare());
		// A null or empty result skips the delete, so running the command with nothing temporary
		// has no effect.
		if (items != null && !items.isEmpty()) {
			dao.delete(items);
			DebugLog.d("CmdDeleteTempFileItem", "delete temp data");
		}
		return null;
	}

	public void setIdToLoad(int idToLoad) {
		this.idToLoad = idToLoad;
	}

	public int getIdToLoad() {
		return idToLoad;
	}

}
