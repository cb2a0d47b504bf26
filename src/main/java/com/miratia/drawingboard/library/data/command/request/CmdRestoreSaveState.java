/*
 * Restores the drawing state of a saved work item supplied by the caller. It passes true as the
 * temporary-data flag and gives no progress listener. With no item set it does nothing, and the
 * response is always null.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;

/**
 * On run restore save state.
 */

public class CmdRestoreSaveState extends AsyncCommand {

    private FileItem savedWorkItem;

    public CmdRestoreSaveState(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_RESTORE_SAVE_STATE, context);
    }

    public void setSavedWorkItem(FileItem savedWorkItem) {
        this.savedWorkItem = savedWorkItem;
    }

    @Override
    protected ResponseData handleCommand() {
        if (savedWorkItem != null) savedWorkItem.restoreState(true, mContext, null);
        return null;
    }
}
