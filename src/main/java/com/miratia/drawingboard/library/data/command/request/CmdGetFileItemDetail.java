/*
 * Loads one saved file item by id and rebuilds its drawing state, reporting progress as each step
 * finishes, then saves the state and returns the item. The restore listener bumps a counter field
 * and turns it into a percentage for handleProgress, measured against the processCount read before
 * the restore begins. Database and memory failures are caught and give result code -1 with a null
 * response; running out of memory also notifies the user.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemDetail;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

import java.sql.SQLException;

/**
 * On request get a file item information, the stacks.
 */

public class CmdGetFileItemDetail extends AsyncCommand {
    private int id;

    /**
     * Counts listener callbacks. It is a field and is not reset in handleCommand, so a second run
     * on the same instance keeps counting from where the last one stopped.
     */
    private int processedCount = 0;

    public CmdGetFileItemDetail(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_GET_FILE_ITEM_DETAIL, context);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    protected ResponseData handleCommand() {
        DababaseManager dababaseManager = DababaseManager.getInstance(mContext);

        try {
            FileItem fileItem = null;
            Dao<FileItem, Integer> FileItemDao = dababaseManager.getDao(FileItem.class);
            fileItem = FileItemDao.queryForId(id);
            FileItemDao.refresh(fileItem);

            final int totalProcessCount = fileItem.getProcessCount();

            fileItem.restoreState(fileItem.isTemporaryData(), mContext, new FileItem.OnFileItemProcessListener() {
                @Override
                public void onFileItemProcessed() {
                    processedCount ++;

                    // Example: with a total of 4, the third callback gives 3/4 = 0.75 and a
                    // progress value of 75. The cast truncates, so a third of the work reports 33.
                    float progress = (float)processedCount / (float)totalProcessCount;
                    int progressValue = (int)(progress * 100.0f);

                    handleProgress(progressValue);
                }
            });

            fileItem.saveState(mContext, true);
            if (fileItem.isTemporaryData()) fileItem.setIsEditing(true, mContext);

            ResGetFileItemDetail responseData = new ResGetFileItemDetail();
            responseData.setFileItem(fileItem);

            return responseData;
        } catch (SQLException e) {
            e.printStackTrace();
            mResultCode = -1;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mResultCode = -1;
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_load_file);
        }

        return null;
    }
}
