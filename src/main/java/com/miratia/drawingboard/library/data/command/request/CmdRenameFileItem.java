/*
 * Renames one stored file item after checking that no item already uses the new name. A name clash
 * sets result code -2, while a missing id or a database error returns null without setting a code.
 * The response is always null.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;
import java.util.List;

/**
 * On request rename a file item information.
 */

public class CmdRenameFileItem extends AsyncCommand {
    private int id;

    private String name;

    public CmdRenameFileItem(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_RENAME_FILE_ITEM, context);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected ResponseData handleCommand() {
        DababaseManager dababaseManager = DababaseManager.getInstance(mContext);

        try {
            FileItem fileItem = null;
            Dao<FileItem, Integer> fileItemDao = dababaseManager.getDao(FileItem.class);
            fileItem = fileItemDao.queryForId(id);
            if(fileItem == null) return null;

            QueryBuilder<FileItem, Integer> queryBuilder = fileItemDao.queryBuilder();
            // Only ids are needed, because the check just asks whether any row matches.
            queryBuilder.distinct().selectColumns(
                    "id");

            queryBuilder.where().eq("name", name);

            List<FileItem> fileItemList = fileItemDao.query(queryBuilder.prepare());
            // Any row with that name counts, including the item itself, so renaming an item to its
            // current name also gives -2. With names 'A' and 'B' stored, renaming 'A' to 'B' stops
            // here.
            if(fileItemList != null && fileItemList.size() > 0) {
                mResultCode = -2;
                return null;
            }

            fileItem.setName(name);

            fileItemDao.update(fileItem);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
