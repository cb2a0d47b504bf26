package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;

/**
 * Where the picture was saved, for showing to the user.
 */
public class ResSaveToAlbum extends ResponseData {
    private final String filePath;

    public ResSaveToAlbum(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
