/*
 * Drives the main screen's layer menu under Robolectric as a user would. It uses the inherited
 * tap, press, dialog and palette helpers, and adds its own touch-based drag. Before each test the
 * menu is open and one layer has been added, so the work's layer list and the list view each hold
 * one more entry than at launch. The tests keep the layer list taken from the work item and read
 * it after every action. A drag sends its events to the menu's drag layer view, converting screen
 * points into that view's local coordinates.
 */
package com.miratia.drawingboard.menu.main.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.data.table.FileItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LayerMenuTest extends MainScreenBase {
    private MenuViewLayer menu;
    private LayerListView list;
    /**
     * Taken from the work item once in setup; every later assert reads this same reference to see
     * what the menu changed.
     */
    private ArrayList<Layer> layers;

    @Before
    public void openWithTwoLayers() {
        menu = open(R.id.view_shortcut_menu_btn_layer);
        list = menu.findViewById(R.id.view_edit_layer_page_list_view);
        FileItem work = canvas.getWorkItemData();
        layers = work.getLayerList();
        // Counted before the add, so the checks hold whatever number of layers a new work starts
        // with.
        int count = layers.size();
        tap(menu, R.id.view_edit_layer_page_btn_add_layer);
        assertEquals(count + 1, layers.size());
        assertEquals(count + 1, list.getChildCount());
    }

    /**
     * The part of a row that takes both taps and long presses, so it serves for selecting, editing
     * and dragging.
     */
    private View selectArea(int position) {
        return list.getChildAt(position).findViewById(R.id.item_layer_list_view_select_area);
    }

    @Test
    public void selectAndEditALayer() {
        tap(selectArea(1));
        assertEquals(1, canvas.getWorkItemData().getSelectedLayerPosition());

        // A second tap on the row that is already selected opens its edit dialog, which the next
        // lines read.
        tap(selectArea(1));
        EditText name = dialog().findViewById(R.id.popup_edit_layer_et_name);
        name.setText("");
        // An empty name must disable the confirm button.
        assertFalse(dialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("Ink");
        // The alpha check below expects one minus step to take the layer to 99 percent, stored on
        // the 0–255 scale as 99 * 255 / 100 = 252 after integer division.
        tap(dialog().findViewById(R.id.popup_edit_layer_btn_minus_thickness));
        tap(dialog().findViewById(R.id.popup_edit_layer_btn_lock_alpha));
        press(DialogInterface.BUTTON_POSITIVE);

        Layer layer = layers.get(1);
        assertEquals("Ink", layer.getLayerName());
        assertEquals(99 * 255 / 100, layer.getAlpha());
        assertTrue(layer.isAlphaLock());

        // Confirming the dialog again without changes must leave the stored 252 as it is, so the
        // value survives a round trip through the dialog.
        tap(selectArea(1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(99 * 255 / 100, layer.getAlpha());
    }

    @Test
    public void dragReordersAndDropOnTheDeleteTargetRemoves() {
        Layer top = layers.get(0), bottom = layers.get(1);
        // The finger ends 4 px below the centre of row 1, which must be enough for the two layers
        // to swap.
        drag(selectArea(0), list.getChildAt(1), list.getChildAt(1).getHeight() / 2 + 4);
        assertSame(bottom, layers.get(0));
        assertSame(top, layers.get(1));

        View delete = menu.findViewById(R.id.view_edit_layer_page_view_delete_layer);
        int[] at = new int[2];
        delete.getLocationOnScreen(at);
        // The drop below only lands on the delete target if the target lies inside the window's
        // width.
        assertTrue("delete target on screen", at[0] + delete.getWidth() <= activity.getWindow().getDecorView().getWidth());
        // A dy of 0 drops on the target's centre, and the removal takes effect only once the
        // confirm dialog is accepted.
        drag(selectArea(1), delete, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(layers.contains(top));
        assertSame(bottom, layers.get(0));
    }

    @Test
    public void backgroundFromThePaletteOrThePicker() {
        FileItem work = canvas.getWorkItemData();
        tap(menu, R.id.view_edit_layer_page_btn_bg_color);
        // Palette entry 1 applies at once and gives a transparent background.
        choosePaletteColour(1);
        assertEquals(Color.TRANSPARENT, work.getBgColor());
        tap(menu, R.id.view_edit_layer_page_btn_bg_color);
        // Palette entry 0 leads to a dialog, and black is stored only after its positive button is
        // pressed.
        choosePaletteColour(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.BLACK, work.getBgColor());
    }

    @Test
    public void addIsRefusedOnALockedWorkAndPastTenLayers() {
        FileItem work = canvas.getWorkItemData();
        // On a locked work, add shows the locking toast and leaves the layer count as it was.
        work.setLocked(true);
        int count = layers.size();
        tap(menu, R.id.view_edit_layer_page_btn_add_layer);
        assertEquals(activity.getString(R.string.locking_status), ShadowToast.getTextOfLatestToast());
        assertEquals(count, layers.size());

        work.setLocked(false);
        // Adds layers until there are ten, so the next tap goes past the limit.
        while (layers.size() < 10) {
            tap(menu, R.id.view_edit_layer_page_btn_add_layer);
        }
        tap(menu, R.id.view_edit_layer_page_btn_add_layer);
        assertEquals(10, layers.size());
        // The refusal is an alert whose text is formatted with the limit of 10.
        assertEquals(activity.getString(R.string.cant_add_layer, 10), message());
    }

    /** Long-presses the row, moves the finger to the target's centre (plus dy) and lifts it. */
    private void drag(View row, View target, int dy) {
        // All touch events go to the drag layer, not to the row. The long click between DOWN and
        // the first MOVE is what starts the drag.
        View dragLayer = menu.findViewById(R.id.view_edit_layer_page_drag_layer);
        int[] from = center(row), to = center(target);
        touch(dragLayer, MotionEvent.ACTION_DOWN, from[0], from[1]);
        row.performLongClick();
        TestSupport.idle(50);
        // Four equal steps. From y 100 to a target centre of 200 with dy 4, they reach 126, 152,
        // 178 and 204.
        for (int i = 1; i <= 4; i++) {
            touch(dragLayer, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] + dy - from[1]) * i / 4);
        }
        touch(dragLayer, MotionEvent.ACTION_UP, to[0], to[1] + dy);
    }

    /**
     * Screen coordinates of the view's centre: a 360×48 view at (0, 120) gives (180, 144).
     */
    private static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Unlike the inherited varargs touch, which takes view coordinates, this one takes screen
     * points and shifts the event by the view's screen position. For a view at y 80, a screen y of
     * 144 arrives as 64.
     */
    private static void touch(View view, int action, int screenX, int screenY) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, screenX, screenY, 0);
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool, and the idle afterwards lets anything posted by the
        // view run before the next step.
        event.recycle();
        TestSupport.idle(50);
    }
}
