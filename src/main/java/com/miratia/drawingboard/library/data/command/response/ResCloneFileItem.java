/*
 * Holds the FileItem that a clone command produced, fixed at construction; the getter returns that
 * same reference, so changes made through it reach this item.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.FileItem;

public class ResCloneFileItem extends ResponseData {
    private final FileItem fileItem;

    public ResCloneFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public FileItem getFileItem() {
        return fileItem;
    }
}
