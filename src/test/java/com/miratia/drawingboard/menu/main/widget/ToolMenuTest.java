/*
 * Drives the main screen's tool menu and its eraser toggle knob. It checks that each control
 * reaches the static SettingEnvironment fields, the CursorManager singleton, the palette's eraser
 * brush and the saved preferences. These are shared globals, and the base class resets the
 * singletons before and after every test and turns both rulers off before launch. So expected
 * values such as a shake level of 1 after a single plus assume those defaults. The last test
 * closes and relaunches the screen inside one test, so it sees the globals as the first run left
 * them.
 */
package com.miratia.drawingboard.menu.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor.CURSOR_TYPE;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.palette.BrushEraser;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolMenuTest extends MainScreenBase {

    @Test
    public void switchesAndSeekBarsReachSettingsAndCursors() {
        MenuViewTool menu = open(R.id.view_shortcut_menu_btn_tool);
        CursorManager cursors = CursorManager.getInstance();

        // The cursor button sets cursor mode 1 and shows the pen cursor.
        tap(menu, R.id.view_tool_menu_btn_cursor);
        assertEquals(1, SettingEnvironment.CURSOR_MODE);
        assertTrue(cursors.isShownCursor(CURSOR_TYPE.CURSOR_PEN));

        int mode = SettingEnvironment.TOGGLE_PEN_MODE;
        tap(menu, R.id.view_tool_menu_btn_pen_toggle);
        // The pen toggle cycles through three modes, so from mode 2 one tap gives 0.
        assertEquals((mode + 1) % 3, SettingEnvironment.TOGGLE_PEN_MODE);
        // Taps until mode 0 is reached; in that mode the eraser knob must be hidden.
        while (SettingEnvironment.TOGGLE_PEN_MODE != 0) {
            tap(menu, R.id.view_tool_menu_btn_pen_toggle);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_toggle_eraser).getVisibility());

        tap(menu, R.id.view_tool_menu_switch_pentool);
        assertTrue(cursors.isShownCursor(CURSOR_TYPE.CURSOR_PEN_TOOL));
        tap(menu, R.id.view_tool_menu_switch_rotate_canvas);
        assertTrue(SettingEnvironment.IS_CANVAS_ROTATION);
        // This switch both sets the static flag and writes it to the shared preferences under the
        // key checked below.
        tap(menu, R.id.view_tool_menu_switch_save_palette);
        assertTrue(SettingEnvironment.IS_SAVE_PALETTE);
        assertTrue(SharedPreferencesManager.getsInstance(activity).getBooleanValue("PREF_KEY_SETTING_IS_SAVE_PALETTE"));

        BrushEraser eraser = (BrushEraser) Palette.getInstance(activity).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER);
        // Choosing the blurred eraser sets the setting and the brush flag together, and also makes
        // the eraser the canvas's current brush.
        tap(menu, R.id.view_tool_menu_rb_eraser_blur);
        assertTrue(SettingEnvironment.IS_BLURRED_ERASER && eraser.isBlur());
        assertEquals(eraser, canvas.getCurrentBrush());
        int size = eraser.getThickness();
        // One minus tap lowers the thickness by exactly one and turns on the pencil preview.
        tap(menu, R.id.view_tool_menu_btn_minus_thickness);
        assertEquals(size - 1, eraser.getThickness());
        assertTrue(canvas.isPreviewPencil());

        // Starting from the reset level, one plus tap gives a shake filter level of 1.
        tap(menu, R.id.view_tool_menu_btn_plus_shake);
        assertEquals(1, SettingEnvironment.KALMAN_FILTER_LEVEL);

        tap(menu, R.id.view_tool_menu_cb_line_ruler);
        assertTrue(cursors.isShownCursor(CURSOR_TYPE.CURSOR_LINE_RULER));
        // Ticking the oval ruler hides the line ruler, so at most one of the two is shown here.
        tap(menu, R.id.view_tool_menu_cb_oval_ruler);
        assertFalse(cursors.isShownCursor(CURSOR_TYPE.CURSOR_LINE_RULER));
        assertTrue(cursors.isShownCursor(CURSOR_TYPE.CURSOR_OVAL_RULER));
        // Unticking the oval ruler clears its static flag.
        tap(menu, R.id.view_tool_menu_cb_oval_ruler);
        assertFalse(SettingEnvironment.IS_SHOW_CURSOR_OVAL_RULER);

        // Rotate mode is turned on first, and one plus tap then takes the symmetry line count to
        // 2.
        tap(menu, R.id.view_tool_menu_cb_symmetry_rotate);
        tap(menu, R.id.view_tool_menu_btn_plus_symmetry);
        SymmetricalCursor symmetry = (SymmetricalCursor) cursors.getCursor(CURSOR_TYPE.CURSOR_SYMMETRY);
        assertTrue(symmetry.isRotateMode());
        assertEquals(2, symmetry.getLineCount());

        // The cut button shows the cut cursor and closes the menu: the container is emptied and
        // the shortcut menu is no longer opening.
        tap(menu, R.id.view_tool_menu_btn_cut);
        assertTrue(cursors.isShownCursor(CURSOR_TYPE.CURSOR_CUT));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.fl_menu_container)).getChildCount());
        assertFalse(((ShortCutMenuView) activity.findViewById(R.id.activity_main_shortcut_menu)).isOpening());
    }

    @Test
    public void holdingMinusShrinksTheEraserToItsSmallestSizeAndEmptiesTheBar() {
        MenuViewTool menu = open(R.id.view_shortcut_menu_btn_tool);
        BrushEraser eraser = (BrushEraser) Palette.getInstance(activity).getBrush(Palette.BRUSH_TYPE.TYPE_ERASER);
        // Holding minus repeats the step. The 3.5 s idle gives the repeats time to reach the
        // minimum, where the seek bar's progress must be 0.
        menu.findViewById(R.id.view_tool_menu_btn_minus_thickness).performLongClick();
        TestSupport.idle(3500);
        assertEquals(eraser.getMinThickness(), eraser.getThickness());
        assertEquals(0, ((SeekBar) menu.findViewById(R.id.view_tool_menu_seekbar_thickness)).getProgress());
    }

    @Test
    public void knobTapSwitchesToTheEraserWhoseLongPressClearsTheLayer() {
        // Draws a stroke first, so the layer has non-zero pixels that the long press can clear.
        stroke();
        assertTrue(pixels(pixel -> pixel != 0) > 0);
        View knob = activity.findViewById(R.id.activity_main_toggle_eraser);
        // A tap at three quarters of the knob's height, e.g. y 36 on a 48 px knob, hits the part
        // that selects the eraser. The touch call sends DOWN and UP at the same point.
        float x = knob.getWidth() / 2f, y = knob.getHeight() * 3 / 4f;
        touch(knob, x, y, x, y);
        assertEquals(Palette.BRUSH_TYPE.TYPE_ERASER, canvas.getCurrentBrush().getBrushType());

        // Holding for 800 ms before UP makes a long press, which clears the layer. The wait polls
        // until no pixel is non-zero rather than checking at once.
        long down = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.idle(800);
        knob.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitFor(() -> pixels(pixel -> pixel != 0) == 0);

        // A further tap switches back to the brush the palette has selected.
        touch(knob, x, y, x, y);
        assertSame(Palette.getInstance(activity).selectedBrush(), canvas.getCurrentBrush());
    }

    @Test
    public void aRulerLeftOnIsNotShownTickedOnTheNextMainScreen() throws InterruptedException {
        // Ticks the line ruler and then closes and relaunches with no reset in between. The
        // reopened checkbox must match whether the cursor manager actually shows that ruler.
        tap(open(R.id.view_shortcut_menu_btn_tool), R.id.view_tool_menu_cb_line_ruler);
        close();
        launch();
        CheckBox line = open(R.id.view_shortcut_menu_btn_tool).findViewById(R.id.view_tool_menu_cb_line_ruler);
        assertEquals(CursorManager.getInstance().isShownCursor(CURSOR_TYPE.CURSOR_LINE_RULER), line.isChecked());
    }
}
