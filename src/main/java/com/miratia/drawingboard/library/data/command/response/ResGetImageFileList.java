/*
 * Holds a list of files, which its accessors call brush files; the list is null until
 * setBrushFiles is called and is returned by reference.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;

import java.io.File;
import java.util.ArrayList;

public class ResGetImageFileList extends ResponseData {
    private ArrayList<File> brushFiles;

    public ArrayList<File> getBrushFiles() {
        return brushFiles;
    }

    public void setBrushFiles(ArrayList<File> brushFiles) {
        this.brushFiles = brushFiles;
    }
}
