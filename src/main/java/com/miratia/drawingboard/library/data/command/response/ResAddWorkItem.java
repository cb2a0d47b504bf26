/*
 * Wraps the row that a save produced and exposes only its name; getName returns null when the row
 * given was null.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.FileItem;

/**
 * The stored row of a saved work item.
 */
public class ResAddWorkItem extends ResponseData {
    private final FileItem fileItem;

    public ResAddWorkItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public String getName() {
        return fileItem == null ? null : fileItem.getName();
    }
}
