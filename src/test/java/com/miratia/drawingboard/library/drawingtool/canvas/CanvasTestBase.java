/*
 * Base for the canvas tests. It places a PaintCanvasView in a 400 by 400 frame inside a
 * Robolectric activity, gives it a new work of canvasWidth by canvasHeight, and offers helpers
 * that dispatch synthetic touches and read back pixels. Singletons and the SettingEnvironment
 * flags are reset both before and after each test, so palette and setting changes do not leak
 * between tests. Touches are handled on the main looper while queued commands run through
 * AsyncManager, so tests call settle before reading pixels or undo stacks.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.AsyncManager;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A work's canvas on a laid-out PaintCanvasView, set up as MainActivity does, driven by touches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public abstract class CanvasTestBase {
    /**
     * The view and canvas size in pixels; it fits the configured 400dp-wide mdpi screen, where one
     * dp is one pixel.
     */
    protected static final int SIZE = 400;
    protected Activity activity;
    protected PaintCanvasView view;
    protected FileItem work;
    /**
     * Set on each ACTION_DOWN and reused by touch and pointers, so every event of one gesture
     * shares the same down time.
     */
    private long downTime;

    @Before
    public void setUpCanvas() {
        // Reset before building anything, so the palette and settings start fresh for this test.
        TestSupport.resetSingletons();
        defaultSettings();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PaintCanvasView(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(SIZE, SIZE));
        activity.setContentView(root);
        // Runs the looper so layout happens and the view reports its 400 by 400 size before
        // setWorkItem reads it.
        TestSupport.idle(0);
        // Every test starts with the plain ball pen: eraser off and normal draw mode.
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setEraserMode(false);
        view.getCurrentBrush().setDrawMode(Palette.DRAW_MODE.DRAW_NORMAL);
        // Sized by the overridable canvasWidth and canvasHeight, which both return SIZE here.
        work = new FileItem(activity, null, canvasWidth(), canvasHeight());
        view.setWorkItem(work, view.getWidth(), view.getHeight());
        // Draws one frame so the view has composed the new work before the test begins.
        screen();
    }

    @After
    public void tearDownCanvas() {
        // Resets the ball pen through the palette, because the view's current brush may be a
        // different one by now.
        Palette.getInstance(activity).getBrush(Palette.BRUSH_TYPE.TYPE_BALLPEN).setEraserMode(false);
        view.getCurrentBrush().setDrawMode(Palette.DRAW_MODE.DRAW_NORMAL);
        defaultSettings();
        TestSupport.resetSingletons();
    }

    private static void defaultSettings() {
        SettingEnvironment.IS_PEN_ONLY_MODE = false;
        SettingEnvironment.IS_CANVAS_ROTATION = false;
        SettingEnvironment.IS_SAVE_PALETTE = false;
        SettingEnvironment.IS_BLURRED_ERASER = false;
        SettingEnvironment.KALMAN_FILTER_LEVEL = 0;
        SettingEnvironment.CURSOR_MODE = 0;
    }

    protected int canvasWidth() {
        return SIZE;
    }

    protected int canvasHeight() {
        return SIZE;
    }

    /** The canvas point under a point of the view. */
    protected int[] toCanvas(float x, float y) {
        Matrix invert = new Matrix();
        // The draw matrix maps canvas points to the view, so its inverse maps back. At scale 2
        // about 200,200, view point 100,100 maps to canvas point 150,150.
        view.getDrawMatrix().invert(invert);
        float[] point = {x, y};
        invert.mapPoints(point);
        // Rounded to the nearest whole pixel.
        return new int[] {Math.round(point[0]), Math.round(point[1])};
    }

    protected AbstractBrush select(Palette.BRUSH_TYPE type) {
        // The brush is selected in the palette and also set on the view; the view draws with its
        // own current brush.
        AbstractBrush brush = Palette.getInstance(activity).selectBrush(type);
        view.setCurrentBrush(brush);
        return brush;
    }

    /** Draws the view as a frame would, and returns what the screen shows. */
    protected Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view is also what composes the real canvas that composite reads.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws a thick round pen line of the colour from (x - 10, y) to (x + 10, y). */
    protected void dot(int color, float x, float y) {
        AbstractBrush pen = select(Palette.BRUSH_TYPE.TYPE_BALLPEN);
        pen.setColor(color);
        pen.setAlpha(255);
        // Thickness 30 with round ends covers about x - 25 to x + 25 and y - 15 to y + 15: for a
        // dot at 200,200, x 175 to 225.
        pen.setThickness(30);
        stroke(x - 10, y, x + 10, y);
        // Settled, so the dot's pixels and undo entry exist before the caller goes on.
        settle();
    }

    /** The composite of all layers as the next frame shows it. */
    protected int composite(int x, int y) {
        // A frame is drawn first so the real canvas holds the current composite.
        screen();
        return view.getRealCanvas().getBitmap().getPixel(x, y);
    }

    protected Layer layer() {
        return view.getActivatedLayer();
    }

    protected Bitmap layerPixels() {
        return layer().getDrawingBitmap();
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // A single-pointer event at x, y with no meta state.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers going through the given positions {x0, y0, x1, y1}: the first is where they come down. */
    protected void twoFingers(float[]... steps) {
        float[] first = steps[0];
        float[] last = steps[steps.length - 1];
        touch(MotionEvent.ACTION_DOWN, first[0], first[1]);
        // The second finger goes down at pointer index 1, encoded in the action's pointer-index
        // bits.
        pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), first);
        // The first step is sent again as a move, so steps[0] is both where the fingers come down
        // and the first move.
        for (float[] step : steps) {
            pointers(MotionEvent.ACTION_MOVE, step);
        }
        // Pointer 1 lifts at the last position, then the first finger ends the gesture with
        // ACTION_UP.
        pointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last);
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
    }

    private void pointers(int action, float[] xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Fixed ids 0 and 1 keep each finger the same pointer across the events of a gesture.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // A two-pointer touchscreen event that shares the gesture's down time.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger down at the first point, moving through the others in small steps, up at the last. */
    protected void stroke(float... xy) {
        // With only one point, the loop is skipped and the stroke is a tap: down and up at the
        // same spot.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            float dx = xy[i] - xy[i - 2];
            float dy = xy[i + 1] - xy[i - 1];
            // Each segment is split into moves about 8 pixels apart: a 200-pixel segment gives 25
            // moves, and a zero-length segment still gives one.
            int steps = Math.max(1, (int) (Math.hypot(dx, dy) / 8));
            for (int s = 1; s <= steps; s++) {
                // The moves are evenly spaced, and the last one lands exactly on the segment's end
                // point.
                touch(MotionEvent.ACTION_MOVE, xy[i - 2] + dx * s / steps, xy[i - 1] + dy * s / steps);
            }
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /** Lets the command thread finish what is queued, and the view take the answers (twice: an answer may queue more). */
    protected void settle() {
        for (int i = 0; i < 2; i++) {
            AtomicBoolean done = new AtomicBoolean();
            // A marker task is queued behind earlier requests, and its flag is set only once it
            // runs.
            AsyncManager.getInstance().request(() -> done.set(true));
            TestSupport.waitFor(done::get);
            // Idles 30 ms so the main looper can deliver the answers to the view.
            TestSupport.idle(30);
        }
    }
}
