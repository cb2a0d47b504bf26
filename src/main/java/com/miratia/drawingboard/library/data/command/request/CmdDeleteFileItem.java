/*
 * Removes a stored drawing and what it holds. handleCommand loads the FileItem row for the id and
 * deletes its thumbnail file. It then releases every undo and redo stack item of each layer, and
 * only after that deletes the row. An unknown id does nothing.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

/**
 * delete file item
 *
 */
public class CmdDeleteFileItem extends AsyncCommand {
	private int id;

	public CmdDeleteFileItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DEL_FILE_ITEM, context);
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
		final FileItem fileItem = dao.queryForId(id);
		if (fileItem == null) {
			return null;
		}

		// delete thumbnail file
		String thumbnailPath = fileItem.getThumbnailPath();
		if (!TextUtils.isEmpty(thumbnailPath)) {
			File file = new File(thumbnailPath);
			if(file.exists()){
				file.delete();
			}
		}
		
		// release the undo and redo stack items of each layer
		final ArrayList<Layer> layerList = fileItem.getLayerList();
		if (layerList != null) {
			for (Layer layer : layerList) {
				// The undo stack is visited before the redo stack; the body of this braceless loop
				// is the null check below.
				for (Stack<StackItem> stack : Arrays.asList(layer.getUndoStack(), layer.getRedoStack()))
				if (stack != null) {
					for (StackItem item : stack) {
						// Each release is caught on its own, so one failing item does not stop the
						// rest or the row deletion.
						try {
							item.release(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Reached only after files and stack items are released; an exception thrown earlier
		// leaves the row in place.
		dao.delete(fileItem);

		return null;
	}
}
