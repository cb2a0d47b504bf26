/*
 * Drives the pen menu of the main screen under Robolectric and checks that each control changes
 * the brush the canvas currently holds. Each test opens the menu from the pen shortcut and stores
 * it in the menu field. It then calls pick, which selects a brush type by its position in the
 * adapter's type list and returns the canvas brush, so later asserts read that same object. The
 * colour test also reads the saved colour list back through an asynchronous command and waits for
 * the answer.
 */
package com.miratia.drawingboard.menu.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.data.command.request.CmdGetColorList;
import com.miratia.drawingboard.library.data.command.response.ResGetColorList;
import com.miratia.drawingboard.library.data.table.ColorItem;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.BrushBallPenOutLine;
import com.miratia.drawingboard.library.drawingtool.palette.BrushGradient;
import com.miratia.drawingboard.library.drawingtool.palette.BrushLinearRainbow;
import com.miratia.drawingboard.library.drawingtool.palette.BrushMosaic;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.menu.main.adapter.PenListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrushMenuTest extends MainScreenBase {
    /**
     * Each test sets this before calling pick, because pick searches this view for the pen list.
     */
    private MenuViewBrush menu;

    private AbstractBrush pick(Palette.BRUSH_TYPE type) {
        // The row index follows the order of PenListAdapter.sBrushTypes, so the list's rows must
        // match that array.
        int position = Arrays.asList(PenListAdapter.sBrushTypes).indexOf(type);
        tap(row(menu.findViewById(R.id.view_select_pen_page_recyclerview_pen), position), R.id.item_pen_list_image_view);
        AbstractBrush brush = canvas.getCurrentBrush();
        // Guards every later assert: if the tap did not switch the canvas brush, the test fails
        // here rather than on a property of the wrong brush.
        assertEquals(type, brush.getBrushType());
        return brush;
    }

    @Test
    public void brushSubPenSizeOpacityAndShapeReachTheCanvas() {
        menu = open(R.id.view_shortcut_menu_btn_pen);
        AbstractBrush brush = pick(Palette.BRUSH_TYPE.TYPE_PENCIL);

        // Tapping sub-pen row 1 must make 1 the brush's selected sub-pen index.
        tap(row(menu.findViewById(R.id.view_select_pen_page_recyclerview_sub_pen), 1), R.id.item_sub_pen_list_image_view);
        assertEquals(1, brush.getSelectedSubPenResIdx());

        int thickness = brush.getThickness();
        // The plus button steps thickness by exactly one, and dragging the seek bar fully to its
        // end must then land on getMaxThickness.
        tap(menu, R.id.view_select_pen_page_btn_plus_thickness);
        assertEquals(thickness + 1, brush.getThickness());
        slide(menu.findViewById(R.id.view_select_pen_page_seekbar_thickness), 1f);
        assertEquals(brush.getMaxThickness(), brush.getThickness());

        // Half of the alpha bar is expected to give about 128 of 255, with a tolerance of 3 for
        // rounding.
        slide(menu.findViewById(R.id.view_select_pen_page_seekbar_alpha), 0.5f);
        assertEquals(128, brush.getAlpha(), 3);
        tap(menu, R.id.view_select_pen_page_btn_minus_alpha);
        // Alpha is the bar's progress times 2.55, rounded; for example, progress 49 gives 124.95
        // and so alpha 125.
        assertEquals(Math.round(((SeekBar) menu.findViewById(R.id.view_select_pen_page_seekbar_alpha)).getProgress() * 2.55f), brush.getAlpha());

        // The rect radio button switches the brush to drawing rectangle figures.
        tap(menu, R.id.view_select_pen_page_radiobtn_rect_mode);
        assertEquals(Palette.DRAW_MODE.DRAW_FIGURE_RECT, brush.getDrawMode());
    }

    @Test
    public void outlineGradientAndRainbowSettingsReachTheCanvas() {
        menu = open(R.id.view_shortcut_menu_btn_pen);
        BrushBallPenOutLine outline = (BrushBallPenOutLine) pick(Palette.BRUSH_TYPE.TYPE_BALLPEN_OUTLINE);
        int width = outline.getThicknessOutline();
        // Outline width steps down by one, and palette colour 1 is expected to set the outline to
        // black.
        tap(menu, R.id.view_select_brush_outline_btn_minus_thickness);
        assertEquals(width - 1, outline.getThicknessOutline());
        tap(menu, R.id.view_select_brush_outline_btn_stroke_color);
        choosePaletteColour(1);
        assertEquals(Color.BLACK, outline.getColorOutline());

        BrushGradient gradient = (BrushGradient) pick(Palette.BRUSH_TYPE.TYPE_GRADIENT);
        // Radial mode clears the linear flag, and the plus button must widen the coverage.
        tap(menu, R.id.view_select_pen_page_radiobtn_gradient_radial);
        assertFalse(gradient.isLinearMode());
        double coverage = gradient.getCoverage();
        tap(menu, R.id.view_select_pen_page_btn_plus_gradient);
        assertTrue(gradient.getCoverage() > coverage);
        tap(row(menu.findViewById(R.id.view_select_pen_page_gridview_color), 5), R.id.item_color_list_image_view);
        // Masking with 0xffffff compares only the red, green and blue bits, so the first gradient
        // colour matches grid row 5 whatever its alpha.
        assertEquals(-8355712 & 0xffffff, gradient.getColors()[0] & 0xffffff);

        BrushMosaic mosaic = (BrushMosaic) pick(Palette.BRUSH_TYPE.TYPE_MOSAIC);
        int block = mosaic.getMosaicSize();
        // Minus is chosen unless the block is already at its minimum, so the tap always has room
        // to change the size.
        tap(menu, block > mosaic.getMinMosaicSize() ? R.id.view_select_brush_menu_btn_minus_sub_menu : R.id.view_select_brush_menu_btn_plus_sub_menu);
        assertNotEquals(block, mosaic.getMosaicSize());

        BrushLinearRainbow rainbow = (BrushLinearRainbow) pick(Palette.BRUSH_TYPE.TYPE_LINEAR_RAINBOW);
        int distance = rainbow.getColorDistance();
        // The direction is chosen from the current distance; the assert only needs the value to
        // differ afterwards.
        tap(menu, distance < 10 ? R.id.view_select_pen_page_btn_plus_linear_rainbow : R.id.view_select_pen_page_btn_minus_linear_rainbow);
        assertNotEquals(distance, rainbow.getColorDistance());
    }

    @Test
    public void gridPickerAndRecentColours() {
        menu = open(R.id.view_shortcut_menu_btn_pen);
        AbstractBrush brush = pick(Palette.BRUSH_TYPE.TYPE_BALLPEN);
        RecyclerView grid = menu.findViewById(R.id.view_select_pen_page_gridview_color);
        tap(row(grid, 5), R.id.item_color_list_image_view);
        // Grid row 5 must set the ball pen to exactly -8355712, alpha included.
        assertEquals(-8355712, brush.getColor());

        tap(row(grid, 0), R.id.item_color_list_image_view);
        // Row 0 opens a dialog, and cancelling it must leave the colour unchanged.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(-8355712, brush.getColor());
        tap(menu, R.id.view_select_pen_page_btn_color_picker);
        ((SeekBar) dialog().findViewById(R.id.popup_color_picker_sb_hue)).setProgress(120);
        ((SeekBar) dialog().findViewById(R.id.popup_color_picker_sb_saturation)).setProgress(100);
        ((SeekBar) dialog().findViewById(R.id.popup_color_picker_sb_value)).setProgress(100);
        // Hue 120 with saturation and value both at 100 must give green; the OR below forces the
        // alpha byte to opaque before the compare.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, brush.getColor() | 0xff000000);

        RecyclerView recent = menu.findViewById(R.id.view_select_pen_page_recyclerview_color);
        // The picked colour is stored and shown in the recent row asynchronously, so both are
        // polled, and it must then be the only stored entry.
        TestSupport.waitFor(() -> storedColours().contains(Color.GREEN) && recent.getAdapter().getItemCount() == 1);
        assertEquals(1, storedColours().size());

        // Long-pressing a recent colour and confirming removes it from both the row and storage.
        row(recent, 0).findViewById(R.id.item_color_list_image_view).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> recent.getAdapter().getItemCount() == 0);
        assertTrue(storedColours().isEmpty());
    }

    @Test
    public void customBrushListChoosesABrushFile() throws Exception {
        // Writes exactly one brush PNG before the menu opens, so the custom list has a single
        // entry.
        png(ImageUtil.FILE_PATH_BRUSH_PENCIL, "BRUSH_", "one");
        menu = open(R.id.view_shortcut_menu_btn_pen);
        AbstractBrush brush = pick(Palette.BRUSH_TYPE.TYPE_PENCIL);
        tap(menu, R.id.view_select_pen_page_btn_custom_brush);
        // The custom brush list is the latest popup window; its grid fills asynchronously, so the
        // test waits for both the count and the drawn child before clicking.
        GridView grid = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.view_custom_brush_list_gv_brush);
        TestSupport.waitFor(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Clicking position 0 must record that position on the pencil brush.
        assertEquals(0, brush.getCustomBrushPosition());
    }

    /**
     * Reads the stored colours through CmdGetColorList, which answers in a callback. The
     * one-element array is a flag the lambda can set, and waitFor blocks until it is set. The
     * callback returns true as the value of that assignment.
     */
    private ArrayList<Integer> storedColours() {
        ArrayList<Integer> colours = new ArrayList<>();
        boolean[] done = {false};
        new CmdGetColorList(activity).execute(cmd -> {
            for (ColorItem item : ((ResGetColorList) cmd.getResponseData()).getColorItemList()) {
                colours.add(item.getColor());
            }
            return done[0] = true;
        });
        TestSupport.waitFor(() -> done[0]);
        return colours;
    }
}
