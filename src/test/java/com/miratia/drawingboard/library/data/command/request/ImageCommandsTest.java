/*
 * Runs the image-file commands against real files and bitmaps, waiting on each through the base
 * run method. It covers saving, listing and deleting a copied image in the storage folder, the
 * ordering and cleanup of the brush list, and loading a picture at reduced size before cropping it
 * with and without a rotation. imageFiles wraps CmdGetImageFileList for the listing checks.
 */
package com.miratia.drawingboard.library.data.command.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.command.response.ResGetImageFileList;
import com.miratia.drawingboard.library.data.command.response.ResLoadBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCommandsTest extends CommandTestBase {

    @Test
    public void copiedImageIsStoredListedAndDeleted() {
        // The rect points are the four corners of the whole 40x20 bitmap as x,y pairs. With no
        // angle, no offset and no flip, the stored image should equal the copy.
        CmdSaveCopiedImage save = new CmdSaveCopiedImage(ctx)
                .setCopyBitmap(filled(40, 20, Color.BLUE))
                .setCopyRectPoints(new float[]{0, 0, 40, 0, 40, 20, 0, 20})
                .setCanvasAngleAtCopyTime(0)
                .setDxDyWithCanvas(0, 0)
                .setIsFlipped(false);
        assertEquals(0, run(save).getResultCode());

        // The save must produce exactly one STORAGE_ file in the storage folder.
        List<File> files = imageFiles("storage", "STORAGE_");
        assertEquals(1, files.size());
        Bitmap stored = BitmapFactory.decodeFile(files.get(0).getPath());
        assertEquals(40, stored.getWidth());
        assertEquals(20, stored.getHeight());
        assertEquals(Color.BLUE, stored.getPixel(20, 10));

        // The brush delete command is also used to remove these storage files.
        CmdDeleteCustomBrush delete = new CmdDeleteCustomBrush(ctx);
        delete.setBrushFiles(new ArrayList<>(files));
        assertEquals(0, run(delete).getResultCode());
        assertTrue(imageFiles("storage", "STORAGE_").isEmpty());
    }

    @Test
    public void brushListIsNewestFirstAndDropsEmptyFiles() throws Exception {
        File older = brushFile(filled(8, 8, Color.BLACK));
        File newer = brushFile(filled(8, 8, Color.BLACK));
        // Moving the older file 5 seconds back keeps the order from depending on the timestamp
        // resolution of two quick writes.
        older.setLastModified(newer.lastModified() - 5000);
        // A zero-length file with the brush prefix must be left out of the list and deleted.
        File empty = ImageUtil.getImageFile(ctx, ImageUtil.FILE_PATH_BRUSH_PENCIL, "BRUSH_", null);
        assertTrue(empty.createNewFile());
        // A file with another prefix must be neither listed nor touched.
        File other = ImageUtil.getImageFile(ctx, ImageUtil.FILE_PATH_BRUSH_PENCIL, "OTHER_", null);
        write(filled(8, 8, Color.BLACK), other);

        assertEquals(List.of(newer, older), imageFiles(ImageUtil.FILE_PATH_BRUSH_PENCIL, "BRUSH_"));
        assertFalse(empty.exists());
        assertTrue(other.exists());
    }

    @Test
    public void pictureIsLoadedSubsampledThenTurnedAndCropped() throws Exception {
        Bitmap picture = filled(200, 100, Color.RED);
        picture.eraseColor(Color.RED);
        // The right half, x 100 to 199, becomes blue; the left half stays red.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.BLUE);
            }
        }
        File in = new File(ctx.getCacheDir(), "in.png");
        write(picture, in);

        CmdLoadBitmap load = new CmdLoadBitmap(ctx);
        // Asks for 100x50 from a 200x100 picture, exactly half in each direction.
        load.setUri(Uri.fromFile(in), 100, 50);
        Bitmap loaded = ((ResLoadBitmap) run(load).getResponseData()).getBitmap();
        assertEquals(100, loaded.getWidth());
        assertEquals(50, loaded.getHeight());

        Matrix quarterTurn = new Matrix();
        quarterTurn.setRotate(90);
        File out = new File(ctx.getCacheDir(), "out.png");
        // After the turn the 100x50 bitmap becomes 50 wide and 100 high, and its blue right half
        // moves to y 50 to 99. The rect y 60 to 100 lies inside that half, so the crop is 50x40
        // and blue at (25, 20).
        CmdCropBitmap crop = new CmdCropBitmap(ctx, loaded, Uri.fromFile(out), new RectF(0, 60, 50, 100), quarterTurn);
        assertEquals(0, run(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
        assertEquals(50, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(25, 20));

        // A crop with the identity matrix, over the red top-left 50x50.
        CmdCropBitmap unturned = new CmdCropBitmap(ctx, loaded, Uri.fromFile(out), new RectF(0, 0, 50, 50), new Matrix());
        assertEquals(0, run(unturned).getResultCode());
        // Cropping must leave the input bitmap usable, so it can be cropped twice.
        assertFalse(loaded.isRecycled());
    }

    private List<File> imageFiles(String dir, String prefix) {
        CmdGetImageFileList cmd = new CmdGetImageFileList(ctx);
        cmd.setDirectory(dir, prefix);
        return ((ResGetImageFileList) run(cmd).getResponseData()).getBrushFiles();
    }

    private File brushFile(Bitmap tip) throws Exception {
        // A new file path in the brush folder with the BRUSH_ prefix.
        File file = ImageUtil.getImageFile(ctx, ImageUtil.FILE_PATH_BRUSH_PENCIL, "BRUSH_", null);
        write(tip, file);
        return file;
    }

    private static Bitmap filled(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
