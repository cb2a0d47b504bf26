/*
 * Tests the saved-works list screen against its real database. Works are written through
 * CmdSaveFileItem, the screen is started with Robolectric, and rows, popup menus, dialogs, stored
 * records, thumbnail files and local broadcasts are then checked. setUp registers a receiver that
 * appends each delete, rename and lock broadcast to a list. waitForBroadcast takes entries from
 * that list in arrival order, so each expected broadcast must be consumed before the next is
 * checked, and an empty list shows that none was sent. Singletons are reset before and after each
 * test, and one test also resets them mid-test to check what a restarted screen remembers.
 */
package com.miratia.drawingboard.menu.worklist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.command.request.CmdSaveFileItem;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.menu.main.activity.CopyrightActivity;
import com.miratia.drawingboard.menu.main.activity.LicenseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WorkListActivityTest {
    /**
     * Positions of the entries in a row's popup menu, passed straight to performItemClick.
     */
    private static final int DELETE = 0, RENAME = 1, COPY = 2, LOCK = 3;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the broadcast thread the receiver runs on and drained by waitForBroadcast.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        IntentFilter filter = new IntentFilter(WorkListActivity.ACTION_DELETED_FILE);
        filter.addAction(WorkListActivity.ACTION_RENAMED_FILE);
        filter.addAction(WorkListActivity.ACTION_CHANGED_FILE_LOCK);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Saves a 40×30 work whose canvas is filled with one colour, so a single pixel of its
     * thumbnail identifies it.
     */
    private FileItem save(String name, int color) {
        FileItem item = new FileItem(context, name, 40, 30);
        Bitmap canvas = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        canvas.eraseColor(color);
        CmdSaveFileItem cmd = new CmdSaveFileItem(context);
        cmd.setFileItem(item, false);
        cmd.setRealCanvasBitmap(canvas);
        AtomicBoolean done = new AtomicBoolean();
        // The callback sets the flag and always returns true; the wait that follows blocks until
        // the save has reported back.
        cmd.execute(c -> done.getAndSet(true) || true);
        TestSupport.waitFor(done::get);
        // A result code of 0 is what the test treats as a successful save.
        assertEquals(0, cmd.getResultCode());
        TestSupport.idle(5);
        return item;
    }

    /**
     * Reads the record straight from the database through the ORMLite DAO; queryForId gives null
     * once the row has been deleted.
     */
    private static FileItem stored(int id) throws Exception {
        Dao<FileItem, Integer> dao = DababaseManager.getInstance(RuntimeEnvironment.getApplication()).getDao(FileItem.class);
        return dao.queryForId(id);
    }

    /**
     * Waits until the list has laid out the expected number of rows, so tests start only after
     * loading ends. With 0 rows the wait can pass at once.
     */
    private static WorkListActivity start(int rows) {
        WorkListActivity activity = Robolectric.buildActivity(WorkListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_work_list_list_view);
        TestSupport.waitFor(() -> list.getChildCount() == rows);
        return activity;
    }

    /**
     * Looks the row up by adapter position after a short idle for layout; this relies on the row
     * being on screen.
     */
    private static View row(Activity activity, int position) {
        TestSupport.idle(50);
        RecyclerView list = activity.findViewById(R.id.activity_work_list_list_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks both the item count and the title order, row by row.
     */
    private static void assertNames(Activity activity, String... names) {
        RecyclerView list = activity.findViewById(R.id.activity_work_list_list_view);
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(activity, i), R.id.item_work_list_tv_title));
        }
    }

    /**
     * The row's "more" button opens a popup window whose content is a ListView, and the entry is
     * clicked by position.
     */
    private static void chooseMenu(Activity activity, int position, int item) {
        row(activity, position).findViewById(R.id.item_work_list_btn_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
        TestSupport.idle(10);
    }

    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The thumbnail appears later, so the check first waits for a drawable. Pixel (1, 1) lies
     * inside the solid-coloured 40×30 canvas.
     */
    private static void assertThumbnail(View row, int color) {
        ImageView thumbnail = row.findViewById(R.id.item_work_list_image_view);
        TestSupport.waitFor(() -> thumbnail.getDrawable() != null);
        assertEquals(color, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(1, 1));
    }

    /**
     * Takes the oldest unconsumed broadcast and fails if its action differs, so a broadcast
     * arriving out of order is caught.
     */
    private Intent waitForBroadcast(String action) {
        TestSupport.waitFor(() -> !broadcasts.isEmpty());
        Intent intent = broadcasts.remove(0);
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void showsSavedWorksSortsSwitchesModeAndOpensOne() {
        // Saved in the order Beta, Alpha, Gamma, so the newest-first default order lists Gamma,
        // Alpha, Beta.
        FileItem beta = save("Beta", Color.BLUE);
        save("Alpha", Color.GREEN);
        FileItem gamma = save("Gamma", Color.RED);
        WorkListActivity activity = start(3);

        assertNames(activity, "Gamma", "Alpha", "Beta");
        View first = row(activity, 0);
        // The date line uses the pattern yyyy.MM.dd HH:mm in the device's time zone, applied to
        // the work's stored time.
        assertEquals(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm").format(Instant.ofEpochMilli(gamma.getTime()).atZone(ZoneId.systemDefault())),
                text(first, R.id.item_work_list_tv_date));
        assertEquals("(40x30px)", text(first, R.id.item_work_list_tv_size));
        assertThumbnail(first, Color.RED);

        Spinner order = activity.findViewById(R.id.activity_work_list_spinner_order);
        // Spinner position 1 reverses the order to oldest first, and position 2 sorts by name.
        order.setSelection(1);
        assertNames(activity, "Beta", "Alpha", "Gamma");
        order.setSelection(0);
        assertNames(activity, "Gamma", "Alpha", "Beta");
        order.setSelection(2);
        assertNames(activity, "Alpha", "Beta", "Gamma");

        RecyclerView list = activity.findViewById(R.id.activity_work_list_list_view);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The mode button switches the grid from two columns to one, and a row then spans the
        // whole list width.
        activity.findViewById(R.id.activity_work_list_btn_change_mode).performClick();
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(list.getWidth(), row(activity, 0).getWidth());

        // After a singleton reset, a new screen must keep the one-column mode, the selected mode
        // button and the name order. So these choices are kept somewhere beyond the singletons.
        TestSupport.resetSingletons();
        activity = start(3);
        list = activity.findViewById(R.id.activity_work_list_list_view);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertTrue(activity.findViewById(R.id.activity_work_list_btn_change_mode).isSelected());
        assertNames(activity, "Alpha", "Beta", "Gamma");

        // Under name order, row 1 is Beta. Tapping it finishes the screen with RESULT_OK and
        // Beta's id in the result intent.
        row(activity, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(beta.getId(), shadowOf(activity).getResultIntent().getIntExtra(WorkListActivity.EXTRA_RESULT_WORK_ITEM_ID, -1));
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        save("Alpha", Color.GREEN);
        FileItem beta = save("Beta", Color.BLUE);
        WorkListActivity activity = start(2);

        // Row 0 is Beta, the newest work, and the rename popup opens with that name filled in.
        chooseMenu(activity, 0, RENAME);
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText name = popup.findViewById(R.id.popup_rename_work_et_name);
        Button confirm = popup.findViewById(R.id.popup_rename_work_btn_confirm);
        assertEquals("Beta", name.getText().toString());
        assertTrue(confirm.isEnabled());
        name.setText("");
        assertFalse(confirm.isEnabled());

        // A name already used by another work brings up the duplicate-name alert. The rename popup
        // stays open, the stored name is unchanged and nothing is broadcast.
        name.setText("Alpha");
        confirm.performClick();
        TestSupport.waitFor(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_alert_tv_content);
            return message != null && message.getText().toString().equals(activity.getString(R.string.duplicate_file_name));
        });
        assertTrue(popup.isShowing());
        assertEquals("Beta", stored(beta.getId()).getName());
        assertTrue(broadcasts.isEmpty());

        // A free name is broadcast with the work's id and new name, closes the popup, and updates
        // both the record and the row title.
        name.setText("Delta");
        confirm.performClick();
        Intent renamed = waitForBroadcast(WorkListActivity.ACTION_RENAMED_FILE);
        assertEquals(beta.getId(), renamed.getIntExtra(WorkListActivity.EXTRA_FILE_ID, -1));
        assertEquals("Delta", renamed.getStringExtra(WorkListActivity.EXTRA_RESULT_RENAMED_FILENAME));
        assertFalse(popup.isShowing());
        assertEquals("Delta", stored(beta.getId()).getName());
        assertEquals("Delta", text(row(activity, 0), R.id.item_work_list_tv_title));
    }

    @Test
    public void copiesLocksAndDeletesOnlyUnlockedWorks() throws Exception {
        FileItem alpha = save("Alpha", Color.GREEN);
        WorkListActivity activity = start(1);

        // Copying needs confirmation. The copy, named with a "-copy" suffix, appears as the newest
        // row and has the same thumbnail colour.
        chooseMenu(activity, 0, COPY);
        clickYes();
        TestSupport.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.activity_work_list_list_view)).getAdapter().getItemCount() == 2);
        assertNames(activity, "Alpha-copy", "Alpha");
        assertThumbnail(row(activity, 0), Color.GREEN);

        // Row 1 is the original work. Locking it broadcasts true, shows the lock icon on the row
        // and stores the flag.
        chooseMenu(activity, 1, LOCK);
        Intent locked = waitForBroadcast(WorkListActivity.ACTION_CHANGED_FILE_LOCK);
        assertEquals(alpha.getId(), locked.getIntExtra(WorkListActivity.EXTRA_FILE_ID, -1));
        assertTrue(locked.getBooleanExtra(WorkListActivity.EXTRA_RESULT_IS_LOCKED, false));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.item_work_list_ic_lock).getVisibility());
        assertTrue(stored(alpha.getId()).isLocked());

        // Deleting a locked work shows the locking toast, sends no broadcast and keeps the record.
        chooseMenu(activity, 1, DELETE);
        clickYes();
        TestSupport.idle(300);
        assertEquals(activity.getString(R.string.locking_status), ShadowToast.getTextOfLatestToast());
        assertTrue(broadcasts.isEmpty());
        assertEquals("Alpha", stored(alpha.getId()).getName());

        // Unlocking broadcasts false. After that, delete removes the record and the thumbnail file
        // and leaves only the copy in the list.
        chooseMenu(activity, 1, LOCK);
        assertFalse(waitForBroadcast(WorkListActivity.ACTION_CHANGED_FILE_LOCK).getBooleanExtra(WorkListActivity.EXTRA_RESULT_IS_LOCKED, true));
        File thumbnail = new File(stored(alpha.getId()).getThumbnailPath());
        assertTrue(thumbnail.exists());
        chooseMenu(activity, 1, DELETE);
        clickYes();
        assertEquals(alpha.getId(), waitForBroadcast(WorkListActivity.ACTION_DELETED_FILE).getIntExtra(WorkListActivity.EXTRA_FILE_ID, -1));
        assertNull(stored(alpha.getId()));
        assertFalse(thumbnail.exists());
        assertNames(activity, "Alpha-copy");
    }

    @Test
    public void infoMenuOpensLicenceAndCopyrightAndShowsTheVersion() {
        // With no saved works, the empty view must become visible.
        WorkListActivity activity = start(0);
        TestSupport.waitFor(() -> activity.findViewById(R.id.activity_work_list_empty_view).getVisibility() == View.VISIBLE);
        for (Class<?> screen : new Class<?>[]{LicenseActivity.class, CopyrightActivity.class}) {
            activity.findViewById(R.id.activity_work_list_btn_info).performClick();
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("App Ver(2.2.9)", ((MenuItem) menu.getAdapter().getItem(3)).getTitle().toString());
            menu.performItemClick(null, screen == LicenseActivity.class ? 0 : 2, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getName(), started.getComponent().getClassName());
            // Each started screen must set up from the recorded intent without finishing.
            assertFalse(Robolectric.buildActivity(screen.asSubclass(Activity.class), started).setup().get().isFinishing());
        }
    }
}
