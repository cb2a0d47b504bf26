package com.miratia.drawingboard.menu.main.widget;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.menu.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

/** Starts the main screen and drives its menus as a user would. */
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class MainScreenBase {
    private final Set<Thread> earlierThreads = new HashSet<>();
    private ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected PaintCanvasView canvas;

    @Before
    public void startMainScreen() {
        TestSupport.resetSingletons();
        // A new process: no ruler is shown.
        SettingEnvironment.IS_SHOW_CURSOR_LINE_RULER = SettingEnvironment.IS_SHOW_CURSOR_OVAL_RULER = false;
        launch();
    }

    /** Starts the main screen, waits for its intro and draws it once, as the display would. */
    protected void launch() {
        earlierThreads.addAll(Thread.getAllStackTraces().keySet());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.activity_main_intro).getVisibility() == View.GONE);
        canvas = activity.findViewById(R.id.activity_main_canvas);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Closes the main screen; its autosave ends before anything else goes on. */
    protected void close() throws InterruptedException {
        controller.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!earlierThreads.contains(thread) && thread.getName().equals("AutoSaveTempDataThread")) {
                thread.join(5000);
            }
        }
    }

    @After
    public void releaseSingletons() throws InterruptedException {
        try {
            close();
        } finally {
            TestSupport.resetSingletons();
        }
    }

    /** Taps a shortcut bar button and returns the menu it shows. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T open(int buttonId) {
        tap(activity.findViewById(buttonId));
        ViewGroup container = activity.findViewById(R.id.fl_menu_container);
        return container.getChildCount() == 0 ? null : (T) container.getChildAt(0);
    }

    /** A click after the double-click window has passed. */
    protected static void tap(View view) {
        TestSupport.idle(600);
        view.performClick();
        TestSupport.idle(100);
    }

    protected static void tap(View root, int id) {
        tap(root.findViewById(id));
    }

    protected static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) latest();
    }

    /** Picks an entry of the open colour palette popup (ChoiceTextColorPopup). */
    protected static void choosePaletteColour(int position) {
        GridView palette = latest().findViewById(R.id.popup_choice_text_color_gridview);
        palette.performItemClick(palette.getChildAt(position), position, position);
        TestSupport.idle(100);
    }

    /** The text of the latest AlertPopup. */
    protected static String message() {
        return ((TextView) dialog().findViewById(R.id.popup_alert_tv_content)).getText().toString();
    }

    /** Taps a button of the latest dialog, which must be showing. */
    protected static void press(int which) {
        AlertDialog dialog = dialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        dialog.getButton(which).performClick();
        TestSupport.idle(100);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        TestSupport.idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends DOWN, MOVE.., UP at the given view coordinates to the view, a step apart. */
    protected static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            TestSupport.idle(20);
        }
    }

    protected void stroke() {
        touch(canvas, 100, 300, 130, 310, 160, 320, 190, 330);
        TestSupport.idle(200);
    }

    /** Writes a small PNG under the app's data directory, as the app names its image files. */
    protected File png(String dir, String prefix, String name) throws IOException {
        File file = ImageUtil.getImageFile(activity, dir, prefix, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How many pixels of the selected layer pass the test. */
    protected int pixels(IntPredicate test) {
        Bitmap layer = canvas.getWorkItemData().getSelectedLayer().getDrawingBitmap();
        int count = 0;
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                count += test.test(layer.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    /** Slides the seek bar's thumb from its left end to the given fraction of its width. */
    protected static void slide(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(50);
    }
}
