/*
 * Holds the FileItem that a copy command produced, fixed at construction; the getter returns that
 * same reference, so changes made through it reach this item.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.FileItem;

public class ResCopyFileItem extends ResponseData {
    private final FileItem fileItem;

    public ResCopyFileItem(FileItem fileItem) {
        this.fileItem = fileItem;
    }

    public FileItem getFileItem() {
        return fileItem;
    }
}
