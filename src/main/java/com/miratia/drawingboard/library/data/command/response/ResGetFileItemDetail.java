/*
 * A mutable holder for one FileItem result; it is null until setFileItem is called, and the getter
 * returns that same reference.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.FileItem;

public class ResGetFileItemDetail extends ResponseData {
    private FileItem fileItem;

    public FileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }
}
