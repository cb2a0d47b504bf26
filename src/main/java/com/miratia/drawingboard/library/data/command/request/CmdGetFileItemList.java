/*
 * Lists saved file items newest first, and can leave out temporary items. It clears Glide's disk
 * cache before querying, so nothing Glide loads afterwards comes from its previous disk cache. A
 * database error gives result code -1 and a null response.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemList;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.sql.SQLException;
import java.util.List;

/**
 * On request get a file item list.
 */

public class CmdGetFileItemList extends AsyncCommand {

    private boolean isIncludeTempData = true;

    public CmdGetFileItemList(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_GET_FILE_ITEM_LIST, context);
    }

    public void setIncludeTempData(boolean isIncludeTempData) {
        this.isIncludeTempData = isIncludeTempData;
    }

    @Override
    protected ResponseData handleCommand() {
        Glide.get(mContext.getApplicationContext()).clearDiskCache();

        DababaseManager dababaseManager = DababaseManager.getInstance(mContext);

        try {
            Dao<FileItem, Integer> fileItemDao = dababaseManager.getDao(FileItem.class);
            QueryBuilder<FileItem, Integer> queryBuilder = fileItemDao.queryBuilder();
            // Only these columns are fetched, so the other fields of each returned FileItem keep
            // their default values. The full row is read by id elsewhere, for example in
            // CmdGetFileItemDetail.
            queryBuilder.distinct().selectColumns(
                    "id",
                    "name",
                    "time",
                    "thumbnailPath", "isTemporaryData", "realDataId", "width", "height", "isLocked");

            // false means descending order, so the item with the most recent time comes first.
            queryBuilder.orderBy("time", false);

            // The filter applies only when temporary data is excluded. With the default value of
            // true, every row is returned.
            if(!isIncludeTempData) queryBuilder.where().ne("isTemporaryData", true);

            List<FileItem> fileItemList = fileItemDao.query(queryBuilder.prepare());


            ResGetFileItemList responseData = new ResGetFileItemList();
            responseData.setFileItemList(fileItemList);

            return responseData;
        } catch (SQLException e) {
            mResultCode = -1;
            e.printStackTrace();
        }

        return null;
    }
}
