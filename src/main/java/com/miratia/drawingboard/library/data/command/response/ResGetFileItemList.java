package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.table.FileItem;

import java.util.List;

/**
 * The list is the one the DAO query returned, an ArrayList.
 */
public class ResGetFileItemList extends ResponseData {
    private List<FileItem> fileItemList;

    public List<FileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<FileItem> fileItemList) {
        this.fileItemList = fileItemList;
    }
}
