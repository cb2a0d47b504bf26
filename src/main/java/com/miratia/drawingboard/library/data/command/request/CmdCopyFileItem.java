/*
 * Creates a persisted duplicate of a stored drawing. handleCommand loads the row for the given id
 * and clones it. It then picks a free name with a "-copy" suffix and gives the copy the current
 * time, an unlocked state and its own thumbnail file. Finally it inserts the copy and returns it
 * in a ResCopyFileItem.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.miratia.drawingboard.library.common.util.FileUtil;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResCopyFileItem;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

/**
 * copy file item
 *
 */
public class CmdCopyFileItem extends AsyncCommand {
	private int id;

	public CmdCopyFileItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_COPY_FILE_ITEM, context);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	protected ResponseData handleCommand() throws SQLException {
		final Dao<FileItem, Integer> dao = (Dao<FileItem, Integer>) DababaseManager.getInstance(mContext).getDao(FileItem.class);
		final FileItem dataToCopy = dao.queryForId(id);
		// refresh reloads the row's fields from the database before the row is cloned.
		dao.refresh(dataToCopy);
		try {
			dataToCopy.setContext(mContext);
			final FileItem copiedData = (FileItem) dataToCopy.clone();
			copiedData.saveState(mContext);

			final String baseName = dataToCopy.getName() + "-copy";
			QueryBuilder<FileItem, Integer> queryBuilder = dao.queryBuilder();
			// Only the id column is fetched, since the loop needs to know whether a name is taken,
			// not the rows themselves.
			queryBuilder.distinct().selectColumns("id");
			int suffixNumber = 0;
			// Candidate names are tried as base, base1, base2 and so on: for "Sky" with "Sky-copy"
			// and "Sky-copy1" already stored, the loop stops at suffix 2 and the copy becomes
			// "Sky-copy2".
			while (true) {
				queryBuilder.where().eq("name", suffixNumber == 0 ? baseName : baseName + suffixNumber);
				List<FileItem> dataWithSameName = dao.query(queryBuilder.prepare());
				if (dataWithSameName == null || dataWithSameName.isEmpty()) {
					// no data with same name, break loop
					break;
				}
				++suffixNumber;
			}
			copiedData.setName(suffixNumber == 0 ? baseName : baseName + suffixNumber);
			copiedData.setTime(System.currentTimeMillis());
			copiedData.setLocked(false);

			// copy the thumbnail file
			try {
				// A failed thumbnail copy leaves the copy without a thumbnail path instead of
				// aborting the whole copy.
				File thumbnailFile = ImageUtil.getImageFile(mContext, "thumbnail", null);
				FileUtil.copyFile(new File(dataToCopy.getThumbnailPath()), thumbnailFile);
				copiedData.setThumbnailPath(thumbnailFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
				copiedData.setThumbnailPath(null);
			}

			dao.create(copiedData);
			return new ResCopyFileItem(copiedData);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			mResultCode = -1;
			mResultMsg = e.getMessage();
		}
		return null;
	}
}
