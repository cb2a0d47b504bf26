/*
 * Base for command tests that run the app's commands and wait for them the way the screens do.
 * Setup and teardown reset singletons. run executes an AsyncCommand and drives the main looper
 * until its callback fires. The helpers build a W×H work by painting red squares and pushing
 * matching stack items, save it through CmdSaveFileItem with a freshly rendered canvas, and reopen
 * it by id. Subclasses typically call drawnWork, then save, then open, and compare layers with
 * pixel.
 */
package com.miratia.drawingboard.library.data.command.request;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemDetail;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the app's commands the way its screens do, against the app's real database.
 */
abstract class CommandTestBase {
    /**
     * Work size in pixels. STROKE1 spans x 10 to 30 and STROKE2 spans x 50 to 70, so they never
     * overlap and each centre pixel reflects only its own stroke.
     */
    static final int W = 100;
    static final int H = 80;
    static final Rect STROKE1 = new Rect(10, 10, 30, 30);
    static final Rect STROKE2 = new Rect(50, 40, 70, 60);

    /**
     * Application context, set in setUp.
     */
    Context ctx;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    <T extends AsyncCommand> T run(T cmd) {
        AtomicBoolean done = new AtomicBoolean();
        // done becomes true on the first callback, and the lambda returns true on every call.
        cmd.execute(c -> done.getAndSet(true) || true);
        TestSupport.waitFor(done::get);
        return cmd;
    }

    Dao<FileItem, Integer> works() throws SQLException {
        return DababaseManager.getInstance(ctx).getDao(FileItem.class);
    }

    /** A new work whose layer got a red square per stroke, each pushed as PaintCanvasView does. */
    FileItem drawnWork(String name, Rect... strokes) {
        // Strokes are pushed in argument order, one command each.
        FileItem work = new FileItem(ctx, name, W, H);
        for (Rect r : strokes) {
            pushStroke(work, r);
        }
        return work;
    }

    void pushStroke(FileItem work, Rect r) {
        // The whole work is drawn once to a scratch canvas before its layer canvas is painted, as
        // the screen does before a stroke.
        work.setInvalidateRect(new Rect(0, 0, W, H));
        work.draw(realCanvas(), null, null);
        Layer layer = work.getSelectedLayer();
        Bitmap bmp = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        // Paints the square into the layer pixels. The push below records the same pixels as a
        // stack item. The bitmap has the rect's size, so it is drawn 1:1.
        layer.getLayerCanvas().drawBitmap(bmp, null, r, null);
        CmdDrawingPushItem push = new CmdDrawingPushItem(ctx);
        push.setLayer(layer);
        push.setStackItem(new StackItemBitmapHolder(ctx, new JniBitmapHolder(bmp), r, 1f, Color.RED,
                false, false, Palette.BRUSH_TYPE.TYPE_BITMAP));
        bmp.recycle();
        run(push);
    }

    BitmapCanvas realCanvas() {
        // A new blank W×H bitmap on each call.
        return new BitmapCanvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888), null);
    }

    /** Saves as SaveFilePopup does for a work not stored yet. */
    CmdSaveFileItem save(FileItem work) {
        BitmapCanvas real = realCanvas();
        work.setInvalidateRect(new Rect(0, 0, W, H));
        work.draw(real, null, null);
        CmdSaveFileItem cmd = new CmdSaveFileItem(ctx);
        // The rendered pixels of the whole work are handed to the save command.
        cmd.setRealCanvasBitmap(real.getBitmap());
        cmd.setFileItem(work, false, work.isTemporaryData());
        return run(cmd);
    }

    /** Loads a work as MainActivity does, with its layer pixels rebuilt as PaintCanvasView.setWorkItem does. */
    FileItem open(int id) {
        CmdGetFileItemDetail cmd = new CmdGetFileItemDetail(ctx);
        cmd.setId(id);
        run(cmd);
        // A result code of 0 counts as success here.
        assertEquals(0, cmd.getResultCode());
        FileItem work = ((ResGetFileItemDetail) cmd.getResponseData()).getFileItem();
        // Rebuilds the layer canvases of the loaded work, so pixel can read them.
        work.updateLayerCanvas();
        return work;
    }

    static int pixel(Layer layer, Rect stroke) {
        // Samples the stroke's centre. For example, STROKE1 reads (20, 20).
        return layer.getLayerCanvas().getBitmap().getPixel(stroke.centerX(), stroke.centerY());
    }
}
