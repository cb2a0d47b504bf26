/*
 * Copies one file's bytes to another path through an 8 KB buffer, closing both streams even when a
 * read or write throws.
 */
package com.miratia.drawingboard.library.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies src over dst, creating dst's directory when missing.
     */
    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        // If mkdirs fails, the FileOutputStream below throws FileNotFoundException.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }

        InputStream in = new FileInputStream(src);
        try {
            // Opened inside the outer try so the input stream is still closed when dst cannot be
            // opened.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Only the count actually read is written, since the last chunk is usually
                    // shorter than the buffer.
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
