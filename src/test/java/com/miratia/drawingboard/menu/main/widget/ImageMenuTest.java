/*
 * Drives the camera menu of the main screen: adding text to the canvas, and sharing or deleting
 * clips from the storage list. The text test works on the view the menu places in the overlay. The
 * storage test writes two PNG files, then uses checkFirstClipIn to put the list into share or
 * delete mode and act on its first item.
 */
package com.miratia.drawingboard.menu.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest extends MainScreenBase {

    @Test
    public void addTextRefusesNoTextAndDrawsInTheChosenColour() {
        tap(open(R.id.view_shortcut_menu_btn_camera), R.id.view_select_camera_menu_btn_add_text);
        ViewGroup overlay = activity.findViewById(R.id.activity_main_fl_overlay);
        AddTextView text = (AddTextView) overlay.getChildAt(0);
        // With no text entered, the add button shows a toast and the text view stays in the
        // overlay.
        tap(text, R.id.view_add_text_btn_add);
        assertEquals(activity.getString(R.string.please_enter_text), ShadowToast.getTextOfLatestToast());
        assertEquals(1, overlay.getChildCount());

        ((EditText) text.findViewById(R.id.view_add_text_et_input)).setText("HI");
        tap(text, R.id.view_add_text_btn_text_color);
        // Palette colour 16 is expected to draw red; adding removes the overlay, and at least one
        // canvas pixel must then be red.
        choosePaletteColour(16);
        tap(text, R.id.view_add_text_btn_add);
        assertEquals(0, overlay.getChildCount());
        assertTrue(pixels(pixel -> pixel == Color.RED) > 0);
    }

    /** Opens the storage's more menu and picks delete (0) or share (1), then checks the first clip. */
    private void checkFirstClipIn(StorageListView storage, int mode) {
        tap(storage, R.id.view_storage_list_btn_more);
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is the list itself, so the item is clicked by position with no child
        // view.
        menu.performItemClick(null, mode, mode);
        GridView grid = storage.findViewById(R.id.view_storage_list_gv_brush);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping the mode label then applies the chosen action to the checked clips.
        tap(storage, R.id.view_storage_list_tv_mode);
    }

    @Test
    public void storageSharesAndDeletesCheckedClips() throws Exception {
        File older = png("storage", "STORAGE_", "a");
        // The first file is dated one minute back, so the newer file comes first in the grid, as
        // the share assert expects.
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newer = png("storage", "STORAGE_", "b");
        tap(open(R.id.view_shortcut_menu_btn_camera), R.id.view_select_camera_menu_btn_storage);
        StorageListView storage = (StorageListView) ((ViewGroup) activity.findViewById(R.id.fl_menu_container)).getChildAt(0);
        GridView grid = storage.findViewById(R.id.view_storage_list_gv_brush);
        TestSupport.waitFor(() -> grid.getChildCount() == 2);

        checkFirstClipIn(storage, 1);
        // Sharing starts a chooser that wraps an ACTION_SEND_MULTIPLE intent whose single stream
        // URI points to the newer file.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertTrue(uris.get(0).getPath().endsWith(newer.getName()));

        checkFirstClipIn(storage, 0);
        // Delete needs a confirmation; afterwards only the newer file is gone, both from disk and
        // from the grid.
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> grid.getCount() == 1);
        assertFalse(newer.exists());
        assertTrue(older.exists());
    }
}
