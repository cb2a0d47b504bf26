package com.miratia.drawingboard.library.common.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /**
     * The directory all of the app's image files are kept under. The app's FileProvider covers
     * it.
     */
    public static String getDataDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Free bytes available to the app where its data directory is.
     */
    public static long getStorageFreeSpace(Context context) {
        return new File(getDataDirectory(context)).getUsableSpace();
    }
}
