/*
 * Collects the files in one folder under the app data directory whose names start with a given
 * prefix, newest first. setDirectory must be called before running so that the path and the filter
 * have their values. While listing, the filter deletes every sub-directory and zero-length file it
 * meets. A missing folder or a failed listing gives a null response.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;
import android.text.TextUtils;

import com.miratia.drawingboard.library.common.util.StorageUtil;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResGetImageFileList;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * On execute get an image file list.
 */

public class CmdGetImageFileList extends AsyncCommand {
    private final static String TAG = CmdGetImageFileList.class.getSimpleName();

    private String directory;

    private String prefix;

    public CmdGetImageFileList(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_GET_IMAGE_FILE_LIST, context);
    }

    public void setDirectory(String directory, String prefix) {
        this.directory = directory;
        this.prefix = prefix;
    }

    @Override
    protected ResponseData handleCommand() {
        String directoryPath = StorageUtil.getDataDirectory(mContext) + File.separator + directory;
        File directoryRef = new File(directoryPath);
        if (!directoryRef.isDirectory()) return null;

        File[] brushFiles = directoryRef.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Sub-directories and empty files are removed
                if (file.isDirectory() || file.length() <= 0) {
                    // Deletion is a side effect of filtering. File.delete does not remove a
                    // directory that still has contents, but that directory is excluded all the
                    // same.
                    file.delete();
                    return false;
                }
                String fileName = file.getName();

                if (!TextUtils.isEmpty(fileName) && fileName.startsWith(prefix)) return true;

                return false;
            }
        });
        if (brushFiles == null) return null;

        ArrayList<File> brushFileList = new ArrayList<File>();
        brushFileList.addAll(Arrays.asList(brushFiles));

        // Sorts by last-modified time, newest first: the comparator returns 1 when the first file
        // is older, so a file changed at 200 ms sorts before one changed at 100 ms. Files with
        // equal times keep their listing order because Collections.sort is stable.
        Collections.sort(brushFileList, new Comparator<File>() {
            @Override
            public int compare(File file, File file2) {
                if (file.lastModified() < file2.lastModified()) {
                    return 1;
                }
                if (file.lastModified() > file2.lastModified()) {
                    return -1;
                }

                return 0;
            }
        });

        ResGetImageFileList responseData = new ResGetImageFileList();
        responseData.setBrushFiles(brushFileList);

        return responseData;
    }
}
