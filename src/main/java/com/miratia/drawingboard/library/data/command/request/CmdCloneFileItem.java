/*
 * Duplicates an in-memory FileItem through its clone method, calls saveState on the copy, and
 * returns it in a ResCloneFileItem; the copy is not inserted through a Dao here.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResCloneFileItem;
import com.miratia.drawingboard.library.data.table.FileItem;

/**
 * clone file item
 *
 */
public class CmdCloneFileItem extends AsyncCommand {
	private FileItem fileItem;

	public CmdCloneFileItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_CLONE_FILE_ITEM, context);
	}

	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}

	@Override
	protected ResponseData handleCommand() {
		// With no item set, the response is null; the same holds when clone throws
		// CloneNotSupportedException, which also sets result code -1 with the exception's message.
		if (fileItem != null) {
			try {
				// The command's context is attached to the source before cloning and is also
				// passed to saveState on the copy.
				fileItem.setContext(mContext);
				FileItem cloneFileItem = (FileItem) fileItem.clone();
				cloneFileItem.saveState(mContext);
				final ResCloneFileItem responseData = new ResCloneFileItem(cloneFileItem);
				return responseData;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				mResultCode = -1;
				mResultMsg = e.getMessage();
			}
		}

		return null;
	}
}
