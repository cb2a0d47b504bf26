/*
 * Drives the custom brush flow. The list view's add button starts BrushCreatorActivity with pencil
 * extras; the creator refuses to save an empty tip, saves a drawn tip as a file in the pencil
 * brush directory and finishes, and the list then shows, picks and deletes those files. A second
 * test reads the creator's private tip bitmap by reflection to check that random tips follow the
 * point count and point size bars and that a tip stays in use until the next one is ready. Shared
 * state is reset before and after each test, and the list's listener records its picks in the two
 * fields.
 */
package com.miratia.drawingboard.menu.brushcreator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.menu.main.widget.CustomBrushListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BrushCreatorActivityTest {
    private File mPicked;
    /**
     * Starts at -2 so a position actually reported by the listener can be told from no report.
     */
    private int mPickedPosition = -2;

    @Before
    @After
    public void reset() {
        TestSupport.resetSingletons();
    }

    private static void click(View view) {
        // Time is idled 600 ms before the click and 20 ms after, so work the click posts has run
        // before the test reads any result.
        TestSupport.idle(600);
        view.performClick();
        TestSupport.idle(20);
    }

    private static void clickYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        // The stroke runs across the middle row from 30% to 70% of the width in ten 4% steps, 10
        // ms apart; for a width of 500 that is x 150 to 350.
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.3f, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.3f + i * 0.04f), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, view.getWidth() * 0.7f, y, 0));
    }

    private static boolean hasInk(View preview) {
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts as ink when its red channel is below 150, so white (red 255) does
                // not.
                if (Color.red(bitmap.getPixel(x, y)) < 150) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File[] brushFiles(Activity activity) {
        File[] files = new File(activity.getFilesDir(), ImageUtil.FILE_PATH_BRUSH_PENCIL).listFiles();
        // listFiles gives null when the directory does not exist yet, which is treated as no
        // files.
        return files == null ? new File[0] : files;
    }

    /** Starts the creator from the list's add button, draws a stroke and saves. */
    private File createBrush(Activity host, CustomBrushListView list) {
        click(list.findViewById(R.id.view_custom_brush_list_btn_add));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Palette.BRUSH_TYPE.TYPE_PENCIL, intent.getSerializableExtra(BrushCreatorActivity.EXTRA_BRUSH_TYPE));
        assertEquals(ImageUtil.FILE_PATH_BRUSH_PENCIL, intent.getStringExtra(BrushCreatorActivity.EXTRA_SAVE_DIRECTORY_NAME));
        assertEquals(200, intent.getIntExtra(BrushCreatorActivity.EXTRA_BRUSH_UNIT_ALPHA, -1));
        BrushCreatorActivity creator = Robolectric.buildActivity(BrushCreatorActivity.class, intent).setup().get();
        int before = brushFiles(host).length;

        // Saving before anything is drawn shows the empty_brush message, and confirming it keeps
        // the creator open without writing a file.
        click(creator.findViewById(R.id.activity_brush_creator_btn_save));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.popup_alert_tv_content);
        assertEquals(creator.getString(R.string.empty_brush), message.getText().toString());
        clickYes();
        assertFalse(creator.isFinishing());
        assertEquals(before, brushFiles(host).length);

        View edit = creator.findViewById(R.id.activity_brush_creator_editview);
        View preview = creator.findViewById(R.id.activity_brush_creator_preview);
        // The stroke is repeated inside waitFor until the preview shows ink, so the test does not
        // depend on how soon the preview updates.
        TestSupport.waitFor(() -> {
            stroke(edit);
            return hasInk(preview);
        });
        click(creator.findViewById(R.id.activity_brush_creator_btn_save));
        assertTrue(creator.isFinishing());
        File[] files = brushFiles(host);
        assertEquals(before + 1, files.length);
        // The newest file by lastModified is taken as the one just saved; the sleep between the
        // two creations keeps their times apart.
        File newest = files[0];
        for (File file : files) {
            newest = file.lastModified() > newest.lastModified() ? file : newest;
        }
        Bitmap shape = BitmapFactory.decodeFile(newest.getPath());
        // A saved tip is 25 pixels wide and must not be blank.
        assertEquals(25, shape.getWidth());
        assertFalse(ImageUtil.isEmptyBitmap(shape));
        return newest;
    }

    @Test
    public void createdBrushIsListedPickedAndDeleted() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractBrush pencil = Palette.getInstance(host).selectBrush(Palette.BRUSH_TYPE.TYPE_PENCIL);
        CustomBrushListView list = new CustomBrushListView(host, pencil);
        list.setOnSelectBrushListener((file, position) -> {
            mPicked = file;
            mPickedPosition = position;
        });
        host.setContentView(list);
        GridView grid = list.findViewById(R.id.view_custom_brush_list_gv_brush);
        TestSupport.waitFor(() -> list.findViewById(R.id.view_custom_brush_list_view_empty).getVisibility() == View.VISIBLE);

        File first = createBrush(host, list);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        // Saving picks the new brush at once and makes it the pencil's custom brush file.
        assertEquals(first, mPicked);
        assertEquals(first.getPath(), customBrushPath(pencil));
        Thread.sleep(20);
        File second = createBrush(host, list);
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        // The grid lists the newest brush first, so the first one moves to position 1.
        assertEquals(second, grid.getAdapter().getItem(0));
        assertEquals(second, mPicked);
        assertEquals(second.getPath(), customBrushPath(pencil));

        grid.performItemClick(null, 1, 1);
        assertEquals(first, mPicked);
        assertEquals(1, mPickedPosition);

        View mode = list.findViewById(R.id.view_custom_brush_list_btn_mode);
        // The mode button switches the grid to delete mode; tapping item 0 marks the second brush,
        // the second mode click asks for confirmation, and accepting deletes only that file, falls
        // the pick back to the first brush and leaves the button unselected.
        click(mode);
        grid.performItemClick(null, 0, 0);
        click(mode);
        clickYes();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals(first, mPicked);
        assertFalse(mode.isSelected());
    }

    @Test
    public void randomTipFollowsTheSeekBarsAndTheShownTipLastsUntilTheNextIsReady() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra(BrushCreatorActivity.EXTRA_BRUSH_TYPE, Palette.BRUSH_TYPE.TYPE_PENCIL)
                .putExtra(BrushCreatorActivity.EXTRA_SAVE_DIRECTORY_NAME, ImageUtil.FILE_PATH_BRUSH_PENCIL)
                .putExtra(BrushCreatorActivity.EXTRA_BRUSH_UNIT_ALPHA, 200);
        BrushCreatorActivity creator = Robolectric.buildActivity(BrushCreatorActivity.class, intent).setup().get();
        SeekBar count = creator.findViewById(R.id.activity_brush_creator_sb_point_count);
        SeekBar size = creator.findViewById(R.id.activity_brush_creator_sb_point_size);
        View random = creator.findViewById(R.id.activity_brush_creator_btn_random);
        // With both bars at zero, each of three random tips may ink at most 4 of the 25 by 25
        // pixels.
        count.setProgress(0);
        size.setProgress(0);
        for (int i = 0; i < 3; i++) {
            Bitmap before = tip(creator);
            click(random);
            // The tip is compared by reference, so this waits for a new Bitmap object rather than
            // new pixels.
            TestSupport.waitFor(() -> tip(creator) != before);
            int inked = 0;
            for (int x = 0; x < 25; x++) {
                for (int y = 0; y < 25; y++) {
                    inked += Color.alpha(tip(creator).getPixel(x, y)) > 0 ? 1 : 0;
                }
            }
            assertTrue(inked <= 4);
        }

        count.setProgress(count.getMax());
        size.setProgress(size.getMax());
        Bitmap before = tip(creator);
        click(random);
        TestSupport.waitFor(() -> tip(creator) != before);
        View preview = creator.findViewById(R.id.activity_brush_creator_preview);
        Bitmap shown = tip(creator);
        // Enlarging the brush starts a new tip; half a second later the preview must still show
        // ink from the old tip, the new tip is 26 wide, and the old one has been recycled.
        creator.findViewById(R.id.view_select_pen_page_btn_plus_brush_size).performClick();
        Thread.sleep(500);
        assertTrue(hasInk(preview));
        TestSupport.waitFor(() -> tip(creator) != shown);
        assertEquals(26, tip(creator).getWidth());
        assertTrue(shown.isRecycled());
    }

    private static Bitmap tip(BrushCreatorActivity creator) {
        try {
            // Reads the private field by name, so renaming mPencilBitmap breaks this test with an
            // AssertionError.
            Field field = BrushCreatorActivity.class.getDeclaredField("mPencilBitmap");
            field.setAccessible(true);
            return (Bitmap) field.get(creator);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String customBrushPath(AbstractBrush brush) throws Exception {
        // Reads the brush's private custom file path by name to check which file the list picked.
        Field path = AbstractBrush.class.getDeclaredField("mCustomBrushFilePath");
        path.setAccessible(true);
        return (String) path.get(brush);
    }
}
