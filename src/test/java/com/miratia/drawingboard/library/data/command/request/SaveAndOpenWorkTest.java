/*
 * Exercises saving and reopening works through the command layer and the main screen's save
 * managers. Each test draws a work with the base helpers and saves it. It then reads the work back
 * by listing works or opening one by id, and compares stored pixels at the stroke points. The
 * tests cover resaving a stored work, saving a clone as a new work, restoring layers with undo
 * history, and saving a reopened autosave back into its own work. The autosave and the manual save
 * finish asynchronously, so helpers poll with TestSupport.waitFor until their effects show.
 */
package com.miratia.drawingboard.library.data.command.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;

import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.command.response.ResCloneFileItem;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemList;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.menu.main.control.AutoSaveManager;
import com.miratia.drawingboard.menu.main.control.ManualSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SaveAndOpenWorkTest extends CommandTestBase {

    @Test
    public void savingAgainUpdatesTheSameWork() throws Exception {
        FileItem work = drawnWork("first", STROKE1);
        assertEquals(0, save(work).getResultCode());
        pushStroke(work, STROKE2);

        // Saving a stored work the way the main screen does must update its row rather than add a
        // second one.
        saveAsMainScreen(work, false);
        List<FileItem> items = list();
        assertEquals(1, items.size());
        assertEquals(work.getId(), items.get(0).getId());
        // The listed item must point to a thumbnail that exists on disk as a file.
        assertTrue(new File(items.get(0).getThumbnailPath()).isFile());
        // STROKE2 was drawn after the first save, so seeing it on the reopened layer proves the
        // second save wrote the new pixels.
        assertEquals(Color.RED, pixel(open(work.getId()).getSelectedLayer(), STROKE2));
    }

    @Test
    public void saveAsCopyThenList() throws Exception {
        FileItem work = drawnWork("first", STROKE1);
        save(work);

        CmdCloneFileItem clone = new CmdCloneFileItem(ctx);
        clone.setFileItem(work);
        // The clone is renamed before saving, so the list can show both works apart by name.
        FileItem copy = ((ResCloneFileItem) run(clone).getResponseData()).getFileItem();
        copy.setName("second");
        CmdSaveFileItem saveCopy = new CmdSaveFileItem(ctx);
        saveCopy.setRealCanvasBitmap(realCanvas().getBitmap());
        saveCopy.setFileItem(copy, false, true);
        saveCopy.setUpdateWorkItem(true);
        assertEquals(0, run(saveCopy).getResultCode());
        // The saved copy gets its own id, so it is a new row and not an overwrite of the original.
        assertNotEquals(work.getId(), saveCopy.getFileItem().getId());

        Set<String> names = new HashSet<>();
        for (FileItem item : list()) {
            names.add(item.getName());
        }
        // Comparing as a set ignores the order the list returns.
        assertEquals(Set.of("first", "second"), names);
        assertEquals(Color.RED, pixel(open(copy.getId()).getSelectedLayer(), STROKE1));
    }

    @Test
    public void savedWorkOpensWithLayersAndUndoHistory() throws Exception {
        FileItem work = drawnWork("layers", STROKE1);
        // The test treats index 0 as the top layer. The new layer is selected, so the next two
        // strokes land on it.
        work.addLayer(new Layer("top"), 0);
        pushStroke(work, STROKE2);
        pushStroke(work, STROKE1);
        save(work);

        FileItem opened = open(work.getId());
        Layer top = opened.getLayerList().get(0);
        Layer bottom = opened.getLayerList().get(1);
        assertEquals(top, opened.getSelectedLayer());
        // Two strokes on the top layer give two undo entries.
        assertEquals(2, top.getUndoStack().size());
        assertEquals(Color.RED, pixel(bottom, STROKE1));
        // An alpha of 0 means the bottom layer is still transparent where only the top layer was
        // drawn.
        assertEquals(0, pixel(bottom, STROKE2));

        AtomicBoolean undone = new AtomicBoolean();
        // The lambda sets the flag and always returns true; undo finishes later, so the test waits
        // for the flag before reading pixels.
        assertTrue(opened.undo(ctx, c -> undone.getAndSet(true) || true));
        TestSupport.waitFor(undone::get);
        // Undoing the last stroke, STROKE1, leaves only STROKE2 on the top layer.
        assertEquals(Color.RED, pixel(top, STROKE2));
        assertEquals(0, pixel(top, STROKE1));
    }

    @Test
    public void reopenedAutosaveIsSavedIntoItsWork() throws Exception {
        FileItem work = autosavedWork();
        // Opens the temporary autosave row, marked by isTemporaryData, and not the work itself.
        FileItem restored = open(works().queryForEq("isTemporaryData", true).get(0).getId());

        // Saving the restored copy must write into the original work: one listed work, with the
        // original id and name.
        saveAsMainScreen(restored, false);
        List<FileItem> items = list();
        assertEquals(1, items.size());
        assertEquals(work.getId(), items.get(0).getId());
        assertEquals("auto", items.get(0).getName());
        assertEquals(Color.RED, pixel(open(work.getId()).getSelectedLayer(), STROKE2));
    }

    /** A saved work with one stroke, autosaved after a second stroke, as the main screen runs the autosave. */
    private FileItem autosavedWork() {
        FileItem work = drawnWork("auto", STROKE1);
        save(work);
        AutoSaveManager autoSave = new AutoSaveManager(ctx);
        autoSave.start(work);
        // Waits for the first autosave before drawing again, so the second autosave must pick up
        // the new stroke.
        autoSaveUntil(autoSave, 1);
        pushStroke(work, STROKE2);
        autoSaveUntil(autoSave, 2);
        // Cancelled so no autosave runs after the work is returned.
        autoSave.cancel();
        return work;
    }

    /** Wakes the autosave, as each change on the canvas does, until the temporary work holds the strokes. */
    private void autoSaveUntil(AutoSaveManager autoSave, int strokes) {
        TestSupport.waitFor(() -> {
            autoSave.wakeup();
            try {
                List<FileItem> temp = works().queryForEq("isTemporaryData", true);
                // The length of the selected layer's undo stack in the temporary copy stands for
                // the number of strokes it holds.
                return !temp.isEmpty() && temp.get(0).getSelectedLayer().getUndoStack().size() == strokes;
            } catch (SQLException e) {
                // The lambda cannot throw a checked SQLException, so it is rethrown as an
                // assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    /** The main screen's save of a work that is stored already; exiting drops the autosave at the next start. */
    private void saveAsMainScreen(FileItem work, boolean exiting) {
        // ManualSaveManager.getInstance needs an Activity, so a real one is built and set up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // The callback stores the outcome. The reference stays null until it runs, which is what
        // waitFor polls for.
        ManualSaveManager.getInstance(activity).saveFile(null, realCanvas(), work, exiting, false,
                (success, item) -> saved.set(success));
        TestSupport.waitFor(() -> saved.get() != null);
        assertTrue(saved.get());
    }

    private List<FileItem> list() {
        CmdGetFileItemList cmd = new CmdGetFileItemList(ctx);
        // Temporary autosave rows are left out, so the counts only see real works.
        cmd.setIncludeTempData(false);
        return ((ResGetFileItemList) run(cmd).getResponseData()).getFileItemList();
    }
}
