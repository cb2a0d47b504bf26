/*
 * Tests the work list's commands: locking, deleting and copying works, and the rename popup's
 * refusal to rename a locked work. Each test saves a drawn work through saved(). It then acts on
 * the work by id and checks the stored row, the files on disk or the reopened pixels.
 */
package com.miratia.drawingboard.library.data.command.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.command.response.ResCopyFileItem;
import com.miratia.drawingboard.library.data.command.response.ResGetFileItemList;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.menu.worklist.popup.RenameFilePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WorkListCommandsTest extends CommandTestBase {

    @Test
    public void lockedWorkIsNotRenamed() throws Exception {
        FileItem work = saved("locked");
        CmdLockFileItem lock = new CmdLockFileItem(ctx);
        lock.setId(work.getId());
        lock.setLock(true);
        // A result code of 0 means the lock command succeeded.
        assertEquals(0, run(lock).getResultCode());
        CmdGetFileItemList list = new CmdGetFileItemList(ctx);
        list.setIncludeTempData(false);
        // Temporary data is left out, so the only saved work is at index 0.
        FileItem listed = ((ResGetFileItemList) run(list).getResponseData()).getFileItemList().get(0);
        assertTrue(listed.isLocked());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The popup gets the listed item, which carries the lock flag just set.
        RenameFilePopup rename = new RenameFilePopup(activity, listed, null);
        rename.show();
        ((EditText) rename.findViewById(R.id.popup_rename_work_et_name)).setText("renamed");
        rename.findViewById(R.id.popup_rename_work_btn_confirm).performClick();
        // Idles 300 ms so the work started by the click can run before the row is read.
        TestSupport.idle(300);
        // Reads the row straight from the table, so the unchanged name proves the rename was
        // refused.
        assertEquals("locked", works().queryForId(work.getId()).getName());
    }

    @Test
    public void deleteRemovesTheWorkAndItsFiles() throws Exception {
        FileItem work = saved("gone");
        CmdDeleteFileItem delete = new CmdDeleteFileItem(ctx);
        delete.setId(work.getId());
        assertEquals(0, run(delete).getResultCode());
        // The stackItems folder must be left empty, so deleting a work also removes its files.
        assertEquals(0, new File(ctx.getFilesDir(), "stackItems").list().length);
    }

    @Test
    public void copiesGetFreeNamesAndOutliveTheOriginal() throws Exception {
        FileItem work = saved("w");
        FileItem copy = copy(work.getId());
        // The second copy of "w" must be named w-copy1, so a name already taken is not reused.
        assertEquals("w-copy1", copy(work.getId()).getName());
        // The copy has its own thumbnail path, so deleting the original leaves the copy's
        // thumbnail in place.
        assertNotEquals(work.getThumbnailPath(), copy.getThumbnailPath());

        CmdDeleteFileItem delete = new CmdDeleteFileItem(ctx);
        delete.setId(work.getId());
        run(delete);
        // The copy must still open with its stroke after the original is deleted.
        assertEquals(Color.RED, pixel(open(copy.getId()).getSelectedLayer(), STROKE1));
    }

    private FileItem saved(String name) {
        FileItem work = drawnWork(name, STROKE1);
        assertEquals(0, save(work).getResultCode());
        return work;
    }

    private FileItem copy(int id) {
        CmdCopyFileItem cmd = new CmdCopyFileItem(ctx);
        cmd.setId(id);
        return ((ResCopyFileItem) run(cmd).getResponseData()).getFileItem();
    }
}
