/*
 * Drives the file menu of the main screen and checks new work, custom canvas size, save, save as
 * and help. fileMenu opens the menu from its shortcut and taps one button. saveAs names the work
 * in the save popup, and chooseSize clicks a row of the canvas size list. Tests follow the dialogs
 * in the order they appear, waiting wherever a step finishes asynchronously, and then check the
 * canvas's work item.
 */
package com.miratia.drawingboard.menu.main.widget;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.menu.help.activity.HelpListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileMenuTest extends MainScreenBase {

    private void fileMenu(int buttonId) {
        tap(open(R.id.view_shortcut_menu_btn_menu), buttonId);
    }

    /** Names the work in the open SaveFilePopup, whose confirm stays off while the name is empty. */
    private AlertDialog saveAs(String name) {
        AlertDialog popup = dialog();
        Button confirm = popup.findViewById(R.id.popup_save_new_work_btn_confirm);
        assertFalse(confirm.isEnabled());
        ((EditText) popup.findViewById(R.id.popup_save_new_work_et_name)).setText(name);
        tap(confirm);
        // Returns the popup so the caller can check that it is still showing after a refused name.
        return popup;
    }

    private static void chooseSize(int position) {
        ListView sizes = dialog().findViewById(R.id.popup_choose_canvas_size_lv);
        sizes.performItemClick(sizes.getChildAt(position), position, position);
        // Idles after the click so the chosen size takes effect before the caller reads the
        // canvas.
        TestSupport.idle(100);
    }

    @Test
    public void newCanvasAfterSavingTheEditedWorkTakesAListedSize() {
        FileItem old = canvas.getWorkItemData();
        // A stroke marks the work as edited, so the new-work action first asks whether to save it.
        stroke();
        assertTrue(old.isEditing());
        fileMenu(R.id.view_addition_menu_btn_new_work);
        assertEquals(activity.getString(R.string.do_you_save_editing_file),
                ((TextView) dialog().findViewById(R.id.popup_ad_alert_tv_content)).getText().toString());
        press(BUTTON_POSITIVE);
        saveAs("Sun");
        // After saving, the size list appears asynchronously, and by then the old work must no
        // longer be editing.
        TestSupport.waitFor(() -> latest().findViewById(R.id.popup_choose_canvas_size_lv) != null);
        assertFalse(old.isEditing());

        // Size row 1 must create a new work item: a square whose side is the smaller canvas
        // dimension.
        chooseSize(1);
        FileItem work = canvas.getWorkItemData();
        int side = Math.min(canvas.getWidth(), canvas.getHeight());
        assertNotSame(old, work);
        assertEquals(side, work.getWidth());
        assertEquals(side, work.getHeight());
    }

    @Test
    public void customCanvasSizeKeepsWithinTheViewsPixels() {
        int w = canvas.getWidth(), h = canvas.getHeight();
        fileMenu(R.id.view_addition_menu_btn_new_work);
        press(BUTTON_POSITIVE);
        chooseSize(5);
        tap(dialog().findViewById(R.id.popup_custom_canvas_size_btn_plus_width));
        // Widening by one recomputes the height so the pixel count stays within w times h, using
        // integer division; a 1080 x 1920 view gives 1081 x 1918px, since 2073600 / 1081 is
        // 1918.2.
        assertEquals((w + 1) + " x " + (w * h / (w + 1)) + "px",
                ((TextView) dialog().findViewById(R.id.popup_custom_canvas_size_tv_size)).getText().toString());
        press(BUTTON_POSITIVE);
        FileItem work = canvas.getWorkItemData();
        assertEquals(w + 1, work.getWidth());
        assertEquals(w * h / (w + 1), work.getHeight());
    }

    @Test
    public void saveAndSaveAsNameTheWorkAndRefuseATakenName() {
        FileItem work = canvas.getWorkItemData();
        fileMenu(R.id.view_addition_menu_btn_save_work);
        saveAs("Sky");
        String saved = activity.getString(R.string.success_save_to_work_list, "Sky");
        TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sky", work.getName());
        assertFalse(work.isEditing());

        fileMenu(R.id.view_addition_menu_btn_save_as_another_work);
        press(BUTTON_POSITIVE);
        AlertDialog popup = saveAs("Sky");
        // Reusing the name brings up an alert, and dismissing it keeps the save popup open for
        // another try.
        TestSupport.waitFor(() -> latest().findViewById(R.id.popup_alert_tv_content) != null);
        assertEquals(activity.getString(R.string.duplicate_file_name), message());
        press(BUTTON_POSITIVE);
        assertTrue(popup.isShowing());

        ((EditText) popup.findViewById(R.id.popup_save_new_work_et_name)).setText("Sea");
        tap(popup.findViewById(R.id.popup_save_new_work_btn_confirm));
        // Save as swaps in a new work item, so the test waits for the reference to change; the
        // first work keeps its old name.
        TestSupport.waitFor(() -> canvas.getWorkItemData() != work);
        assertEquals("Sea", canvas.getWorkItemData().getName());
        assertEquals("Sky", work.getName());
    }

    @Test
    public void helpOpensTheHelpList() {
        fileMenu(R.id.view_addition_menu_btn_help);
        assertEquals(HelpListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
