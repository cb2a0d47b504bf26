/*
 * Sets or clears the locked flag on one stored file item and writes the item back. The response is
 * always null. Neither a missing id nor a database error changes the result code, so the result
 * does not show whether the update happened.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;

/**
 * On request lock/unlock a file item information.
 */

public class CmdLockFileItem extends AsyncCommand {
    private int id;

    private boolean isLock;

    public CmdLockFileItem(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_LOCK_FILE_ITEM, context);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }

    @Override
    protected ResponseData handleCommand() {
        DababaseManager dababaseManager = DababaseManager.getInstance(mContext);

        try {
            FileItem fileItem = null;
            Dao<FileItem, Integer> fileItemDao = dababaseManager.getDao(FileItem.class);
            fileItem = fileItemDao.queryForId(id);
            if(fileItem == null) return null;

            // Only the flag changes: update writes back the full row read by queryForId, with its
            // other columns as they were.
            fileItem.setLocked(isLock);

            fileItemDao.update(fileItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
