/*
 * Runs MainActivity under Robolectric on a fixed 360 by 640 dp mdpi screen and checks whole user
 * flows: autosave and reopening, undo and redo, saving and listing works, locking, adding text and
 * pictures, export and share, the back key and notices. start launches through the package's
 * launch intent, waits for the intro to hide and draws one frame so the selected layer has pixels.
 * The helpers then drive the UI with real touch and key events or clicks, idle the main looper and
 * poll with TestSupport.waitFor. Results come from the selected layer's drawing bitmap and from
 * FileItem rows queried through the ORMLite DAO. Singletons are reset around each test, and tests
 * that act out a second run also reset them between their two start calls.
 */
package com.miratia.drawingboard.menu.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.Dao;
import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.common.camera.ImageCropActivity;
import com.miratia.drawingboard.library.common.camera.ImageLoaderActvity;
import com.miratia.drawingboard.library.common.camera.view.ImageCropView;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.DababaseManager;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.menu.main.popup.ExitPopup;
import com.miratia.drawingboard.menu.main.widget.AddBitmapView;
import com.miratia.drawingboard.menu.main.widget.AddTextView;
import com.miratia.drawingboard.menu.worklist.activity.WorkListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PaintCanvasView canvas;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void opensBlankCanvasThenAutosavedWorkAtNextRun() {
        start();
        FileItem blank = canvas.getWorkItemData();
        // A fresh work takes the size of the canvas view.
        assertEquals(canvas.getWidth(), blank.getWidth());
        assertEquals(canvas.getHeight(), blank.getHeight());
        assertEquals(0, countPainted(layerBitmap()));

        stroke();
        Bitmap drawn = layerBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Pausing triggers the autosave; the test waits for a temporary row before destroying, so
        // the data is stored when the next run starts.
        controller.pause();
        TestSupport.waitFor(() -> !tempItems().isEmpty());
        controller.stop().destroy();
        // Resetting singletons here acts as a new process, so the second start must load the work
        // from the database.
        TestSupport.resetSingletons();

        start();
        // The next run opens the autosaved temporary work with the same pixels.
        assertTrue(canvas.getWorkItemData().isTemporaryData());
        assertTrue(drawn.sameAs(layerBitmap()));
    }

    @Test
    public void turningTheDeviceWithAMenuOpenLeavesTheCanvasDrawable() {
        start();
        click(activity.findViewById(R.id.view_shortcut_menu_btn_tool));
        RuntimeEnvironment.setQualifiers("+land");
        // Switching to landscape with the tool menu open recreates the activity, and the canvas
        // must still be enabled afterwards.
        controller.configurationChange();
        TestSupport.idle(100);
        assertTrue(canvas.isEnabled());
    }

    @Test
    public void strokeThenUndoAndRedoWithShortcutButtons() {
        start();
        stroke();
        int painted = countPainted(layerBitmap());
        assertTrue(painted > 0);

        click(activity.findViewById(R.id.main_activity_btn_undo));
        // Undo and redo finish asynchronously, so the test waits for both the history state and
        // the pixel count.
        TestSupport.waitFor(() -> layer().isRedoable() && countPainted(layerBitmap()) == 0);
        click(activity.findViewById(R.id.main_activity_btn_redo));
        TestSupport.waitFor(() -> layer().isUndoable() && countPainted(layerBitmap()) == painted);
    }

    @Test
    public void savedWorkIsListedAndReopensFromWorkList() {
        start();
        stroke();
        Bitmap drawn = layerBitmap().copy(Bitmap.Config.ARGB_8888, false);
        FileItem work = save("Sea");

        Intent request = openWorkList();
        WorkListActivity list = Robolectric.buildActivity(WorkListActivity.class, request).setup().get();
        View row = firstRow(list);
        assertEquals("Sea", ((TextView) row.findViewById(R.id.item_work_list_tv_title)).getText().toString());
        click(row);
        assertTrue(list.isFinishing());

        // Passes the list's result back to MainActivity as the system would after the list
        // finishes.
        shadowOf(activity).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Reopening replaces the FileItem object, so the wait is for a new object with the same
        // id; the temporary autosave rows must then be gone.
        TestSupport.waitFor(() -> canvas.getWorkItemData() != work);
        assertEquals(work.getId(), canvas.getWorkItemData().getId());
        assertTrue(drawn.sameAs(layerBitmap()));
        assertTrue(tempItems().isEmpty());
    }

    @Test
    public void reopeningOverAnEditedWorkAsksFirstAndDiscardLoadsTheSavedOne() {
        start();
        stroke();
        Bitmap saved = layerBitmap().copy(Bitmap.Config.ARGB_8888, false);
        FileItem work = save("Sea");
        // A second stroke 100 pixels lower edits the saved work again.
        stroke(100);
        assertFalse(saved.sameAs(layerBitmap()));

        Intent request = openWorkList();
        // Choosing a saved work while the open one has edits asks first and leaves the open work
        // in place until answered; the negative button discards the edits and loads the saved
        // pixels.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(WorkListActivity.EXTRA_RESULT_WORK_ITEM_ID, work.getId()));
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.save_another_work_desc),
                ((TextView) dialog().findViewById(R.id.popup_alert_tv_content)).getText().toString());
        assertSame(work, canvas.getWorkItemData());
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        TestSupport.waitFor(() -> canvas.getWorkItemData() != work);
        assertTrue(saved.sameAs(layerBitmap()));
    }

    @Test
    public void lockingTheOpenWorkInTheWorkListStopsDrawing() throws SQLException {
        start();
        stroke();
        FileItem work = save("Sea");
        int painted = countPainted(layerBitmap());

        WorkListActivity list = Robolectric.buildActivity(WorkListActivity.class, openWorkList()).setup().get();
        // The lock is set on the database copy of the work, yet the open FileItem object must
        // become locked too.
        list.onLockWorkItem(savedItem(work.getId()));
        TestSupport.waitFor(work::isLocked);
        // touchStroke is used rather than stroke, which would wait for a history entry that a
        // locked work never adds.
        touchStroke(100);
        TestSupport.idle(200);
        assertEquals(painted, countPainted(layerBitmap()));
        assertFalse(work.isEditing());
    }

    @Test
    public void addedTextIsDrawnOnLayer() {
        start();
        menu(R.id.view_shortcut_menu_btn_camera, R.id.view_select_camera_menu_btn_add_text);
        AddTextView view = overlay();
        RadioButton right = view.findViewById(R.id.view_add_text_rb_align_right);
        // Tapped through the window with real touch events rather than performClick, so touch
        // handling on the overlay is exercised.
        tap(right);
        assertTrue(right.isChecked());
        ((EditText) view.findViewById(R.id.view_add_text_et_input)).setText("Hello");
        click(view.findViewById(R.id.view_add_text_btn_add));
        TestSupport.waitFor(() -> layer().isUndoable());
        // After adding, the overlay view is detached and the text is on the layer as one undoable
        // step.
        assertNull(view.getParent());
        assertTrue(countPainted(layerBitmap()) > 0);
    }

    @Test
    public void picturesFromClipStorageAndAlbumAreAdded() throws Exception {
        start();
        // A red 40 by 40 PNG named with the STORAGE_ prefix in the storage directory must appear
        // as the grid's one item.
        writePng(ImageUtil.getImageFile(activity, "storage", "STORAGE_", null), Color.RED);
        menu(R.id.view_shortcut_menu_btn_camera, R.id.view_select_camera_menu_btn_storage);
        AdapterView<?> grid = activity.findViewById(R.id.view_storage_list_gv_brush);
        TestSupport.waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(null, 0, 0);
        addOverlayBitmap();
        assertTrue(countColor(layerBitmap(), Color.RED) > 0);

        File picked = new File(activity.getCacheDir(), "picked.png");
        writePng(picked, Color.BLUE);
        menu(R.id.view_shortcut_menu_btn_camera, R.id.view_select_camera_menu_btn_albumn);
        // The album flow chains results: MainActivity starts the loader, the loader starts a pick
        // that is answered with a file Uri, the loader starts the crop, and each result is handed
        // back up the chain.
        Intent toLoader = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageLoaderActvity loader = Robolectric.buildActivity(ImageLoaderActvity.class, toLoader).setup().get();
        Intent pick = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(loader).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent toCrop = shadowOf(loader).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        ImageCropView cropView = crop.findViewById(R.id.activity_image_crop_cropview);
        TestSupport.waitFor(() -> cropView.getBitmap() != null);
        click(crop.findViewById(R.id.activity_image_crop_btn_crop));
        TestSupport.waitFor(crop::isFinishing);
        shadowOf(loader).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(loader.isFinishing());

        shadowOf(activity).receiveResult(toLoader, shadowOf(loader).getResultCode(), shadowOf(loader).getResultIntent());
        addOverlayBitmap();
        assertTrue(countColor(layerBitmap(), Color.BLUE) > 0);
    }

    @Test
    public void exportsToAlbumAndShares() {
        start();
        stroke();
        menu(R.id.view_shortcut_menu_btn_menu, R.id.view_addition_menu_btn_save_picture);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The toast must begin with the success text formatted with "Pictures/".
        String saved = activity.getString(R.string.success_to_save_image, "Pictures/");
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));

        menu(R.id.view_shortcut_menu_btn_menu, R.id.view_addition_menu_btn_share);
        ShadowActivity shadow = shadowOf(activity);
        // Sharing starts its activity asynchronously; peek waits without taking the intent off the
        // queue.
        TestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent that must carry a stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backShowsExitPopupOnEditedWorkAndFinishesOtherwise() {
        start();
        // With nothing drawn, back finishes at once; with an edit, back shows a dialog holding an
        // ExitPopup instead.
        back();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();

        start();
        stroke();
        back();
        assertFalse(activity.isFinishing());
        assertTrue(dialog().isShowing());
        assertNotNull(find(dialog().getWindow().getDecorView(), ExitPopup.class::isInstance));
    }

    @Test
    public void discardingOnExitDropsTheAutosavedWorkAtNextRun() {
        start();
        stroke();
        // Pausing forces the autosave and resuming brings the activity back, so back then acts on
        // a live screen; declining on the exit dialog must stop the next run from opening the
        // autosaved work.
        controller.pause();
        TestSupport.waitFor(() -> !tempItems().isEmpty());
        controller.resume();
        back();
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();

        start();
        assertFalse(canvas.getWorkItemData().isTemporaryData());
        assertEquals(0, countPainted(layerBitmap()));
    }

    @Test
    public void backWhileAddingTextDropsTheTextAndKeepsTheScreen() {
        start();
        menu(R.id.view_shortcut_menu_btn_camera, R.id.view_select_camera_menu_btn_add_text);
        AddTextView view = overlay();
        ((EditText) view.findViewById(R.id.view_add_text_et_input)).setText("Hello");
        // Back while the text overlay is open removes only the overlay: the activity keeps running
        // and nothing is added to the layer.
        back();
        assertNull(view.getParent());
        assertFalse(activity.isFinishing());
        assertFalse(layer().isUndoable());
    }

    @Test
    public void storageAndMemoryNoticesReachTheUser() {
        start();
        EtcUtils.notifyNotEnoughStoragePopup(activity, "Full");
        // The notices are posted to the main looper, so it is idled before the dialog and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().isShowing());
        assertNotNull(find(dialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "Full".contentEquals(((TextView) v).getText())));
        EtcUtils.notifyOutOfMemory(activity, R.string.out_of_memory);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.out_of_memory), ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent makes the activity start as it would from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        View intro = activity.findViewById(R.id.activity_main_intro);
        TestSupport.waitFor(() -> intro.getVisibility() == View.GONE);
        canvas = activity.findViewById(R.id.activity_main_canvas);
        // Without this frame the selected layer has no pixels yet for the tests to read.
        frame();
    }

    /** Robolectric lays the window out but draws no frames; the canvas makes a new layer's pixels when drawn. */
    private void frame() {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void stroke() {
        stroke(0);
    }

    /** A stroke across the canvas, dy below its middle; waits until the canvas has taken it into its history. */
    private void stroke(int dy) {
        // Counts history entries before the stroke, treating a layer with nothing to undo as zero.
        int steps = layer().isUndoable() ? layer().getUndoStack().size() : 0;
        touchStroke(dy);
        // Waits until the work is marked as edited and exactly one history entry has been added.
        TestSupport.waitFor(() -> canvas.getWorkItemData().isEditing() && layer().getUndoStack().size() == steps + 1);
    }

    private void touchStroke(int dy) {
        View root = activity.getWindow().getDecorView();
        // The stroke starts at (60, mid + dy) and moves ten times by (20, 5), ending at (260, mid
        // + dy + 50); with dy 0 and a 640 pixel root it runs from y 320 to 370.
        float y = root.getHeight() / 2f + dy;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 60 + i * 20, y + i * 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, 260, y + 50, 0));
    }

    /** Names and saves the open work through the file menu; returns it once stored. */
    private FileItem save(String name) {
        FileItem work = canvas.getWorkItemData();
        menu(R.id.view_shortcut_menu_btn_menu, R.id.view_addition_menu_btn_save_work);
        Dialog popup = dialog();
        ((EditText) popup.findViewById(R.id.popup_save_new_work_et_name)).setText(name);
        click(popup.findViewById(R.id.popup_save_new_work_btn_confirm));
        // Saving is complete once the work has a database id above zero, is no longer marked as
        // edited and the popup has closed; the same FileItem object is returned.
        TestSupport.waitFor(() -> work.getId() > 0 && !work.isEditing() && !popup.isShowing());
        return work;
    }

    /** Opens the work list from the file menu; returns the intent MainActivity started for a result. */
    private Intent openWorkList() {
        menu(R.id.view_shortcut_menu_btn_menu, R.id.view_addition_menu_btn_file_list);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WorkListActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    private static View firstRow(WorkListActivity list) {
        RecyclerView rv = list.findViewById(R.id.activity_work_list_list_view);
        // Waits for exactly one row, so these tests save a single work before opening the list.
        TestSupport.waitFor(() -> rv.getChildCount() == 1);
        return rv.getChildAt(0);
    }

    /** A finger tap at the view's middle, sent to the window as the screen would. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre of the view in window coordinates, which is where the root expects touch
        // points.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int shortcutId, int itemId) {
        click(activity.findViewById(shortcutId));
        click(activity.findViewById(itemId));
    }

    private void click(View view) {
        // Advancing the clock 600 ms before each click spaces clicks out in time; performClick
        // returns false when no click listener is set, so clicking an inert view fails the test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T overlay() {
        ViewGroup overlay = activity.findViewById(R.id.activity_main_fl_overlay);
        // Waits until the overlay holds one child that has been laid out with a width.
        TestSupport.waitFor(() -> overlay.getChildCount() == 1 && overlay.getChildAt(0).getWidth() > 0);
        return (T) overlay.getChildAt(0);
    }

    private void addOverlayBitmap() {
        int steps = layer().isUndoable() ? layer().getUndoStack().size() : 0;
        AddBitmapView view = overlay();
        click(view.findViewById(R.id.view_add_bitmap_btn_add));
        // The add is done once the layer has exactly one more history entry than before.
        TestSupport.waitFor(() -> layer().isUndoable() && layer().getUndoStack().size() == steps + 1);
        assertNull(view.getParent());
    }

    private static void writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        // Searches depth first; for a view that is not a ViewGroup the loop ends at once and the
        // search moves back up.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Layer layer() {
        return canvas.getWorkItemData().getSelectedLayer();
    }

    private Bitmap layerBitmap() {
        return layer().getDrawingBitmap();
    }

    private static int countPainted(Bitmap bitmap) {
        // Painted pixels are all pixels except those exactly equal to 0, so any non-zero colour or
        // alpha counts as painted.
        return bitmap.getWidth() * bitmap.getHeight() - countColor(bitmap, 0);
    }

    private static int countColor(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            if (pixel == color) {
                count++;
            }
        }
        return count;
    }

    private FileItem savedItem(int id) throws SQLException {
        return dao().queryForId(id);
    }

    private List<FileItem> tempItems() {
        try {
            // Temporary autosaved works are the rows whose isTemporaryData column is true.
            return dao().queryForEq("isTemporaryData", true);
        } catch (SQLException e) {
            // The SQLException is rethrown unchecked so this can be called inside waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    private Dao<FileItem, Integer> dao() throws SQLException {
        return DababaseManager.getInstance(activity).getDao(FileItem.class);
    }
}
