/*
 * Exercises each canvas tool end to end through the base class's helpers. A test shows a cursor,
 * feeds screen-coordinate strokes or button taps, lets drawing settle, then reads the selected
 * layer's pixels at the screen point mapped through toCanvas and checks the size of its undo
 * stack. Because canvasWidth and canvasHeight give the work a size and shape that differ from the
 * view, every pixel check depends on that mapping. Cursors are turned on through view.showCursor,
 * and CursorManager reports whether one is still shown.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.CanvasTestBase;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The canvas tools: rulers, symmetry, pen tool, pipette, cut and copy, and what cursors and guides show. */
public class CanvasToolTest extends CanvasTestBase {

    /** The work is larger than the view and of another shape, so the tools must map the screen onto it. */
    @Override
    protected int canvasWidth() {
        return 2 * SIZE;
    }

    @Override
    protected int canvasHeight() {
        return 640;
    }

    private AbstractCursor show(AbstractCursor.CURSOR_TYPE type) {
        // Rendering a frame right after showing the cursor means it has been drawn once before any
        // test reads its buttons or strokes under it.
        AbstractCursor cursor = view.showCursor(type, true);
        screen();
        return cursor;
    }

    private void tap(AbstractCursor cursor, int buttonType) {
        // mX and mY are screen coordinates, so the button is pressed with a single-point stroke
        // like a finger tap.
        AbstractCursor.CursorButton button = cursor.getButton(buttonType);
        stroke(button.mX, button.mY);
        screen();
    }

    /** Whether the selected layer has paint under the screen point. */
    private boolean painted(int x, int y) {
        // Any alpha above zero counts, so the check works whatever colour the brush left.
        return Color.alpha(layerPixel(x, y)) > 0;
    }

    private int layerPixel(int x, int y) {
        int[] point = toCanvas(x, y);
        return layerPixels().getPixel(point[0], point[1]);
    }

    @Test
    public void aLineRulerKeepsTheStrokeOnItsEdge() {
        show(AbstractCursor.CURSOR_TYPE.CURSOR_LINE_RULER);
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setThickness(8);
        // The finger runs along y 235 from x 235 to 300, yet paint appears at (268,203) and none
        // at (290,235), so the ruler moved the stroke off the finger's path and onto its edge,
        // recording it as one history entry.
        stroke(235, 235, 300, 235);
        settle();
        assertTrue(painted(268, 203));
        assertFalse(painted(290, 235));
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void anOvalRulerKeepsTheStrokeOnItsRim() {
        show(AbstractCursor.CURSOR_TYPE.CURSOR_OVAL_RULER);
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setThickness(8);
        float[] arc = new float[22];
        // Eleven points on a quarter arc of radius 108 about (200,200): i 0 gives (308,200), i 10
        // gives (200,308), and i 5 gives about (276.4,276.4). Paint at (271,271) but none at
        // (276,276) shows the rim, not the finger, decides where the stroke lands.
        for (int i = 0; i <= 10; i++) {
            double angle = Math.PI / 2 * i / 10;
            arc[2 * i] = (float) (200 + 108 * Math.cos(angle));
            arc[2 * i + 1] = (float) (200 + 108 * Math.sin(angle));
        }
        stroke(arc);
        settle();
        assertTrue(painted(271, 271));
        assertFalse(painted(276, 276));
        assertFalse(painted(200, 200));
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void symmetryRepeatsTheStrokeAboutItsCentre() {
        SymmetricalCursor symmetry = (SymmetricalCursor) show(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setThickness(12);
        // The vertical stroke at x 100 from y 150 to 250 must reappear at x 300, mirrored about x
        // 200, while (200,100) stays blank, so the plain mode makes no quarter-turned copy.
        stroke(100, 150, 100, 250);
        settle();
        assertTrue(painted(100, 200));
        assertTrue(painted(300, 200));
        assertFalse(painted(200, 100));

        // Rotate mode with two lines repeats the short stroke turned about the centre, which the
        // paint at (275,100) and (300,275) checks.
        symmetry.setRotateMode(true);
        symmetry.setLineCount(2);
        stroke(100, 120, 100, 130);
        settle();
        assertTrue(painted(275, 100));
        assertTrue(painted(300, 275));
    }

    @Test
    public void thePenToolDrawsItsPathWithTheBrushWhenDone() {
        AbstractCursor penTool = show(AbstractCursor.CURSOR_TYPE.CURSOR_PEN_TOOL);
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setThickness(8);
        // Each single-point stroke places one anchor, at (100,300) and then (300,300); nothing
        // reaches the layer until DONE is tapped, after which the span between them is painted as
        // one entry.
        stroke(100, 300);
        stroke(300, 300);
        settle();
        assertFalse(painted(200, 300));

        tap(penTool, AbstractCursor.CursorButton.BUTTON_DONE);
        settle();
        assertTrue(painted(200, 300));
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void thePipetteGivesTheBrushTheColourUnderIt() {
        dot(Color.RED, 200, 200);
        dot(Color.BLUE, 300, 200);
        AbstractBrush brush = view.getCurrentBrush();
        brush.setColor(Color.GREEN);
        show(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE);
        // Neither stroke touches a dot, yet the drag picks blue and the later single tap picks
        // red, so the sample comes from where the pipette sits, not where the finger lands; after
        // a pick the pipette is no longer shown.
        stroke(50, 350, 150, 350);
        assertEquals(Color.BLUE, brush.getColor());
        assertFalse(CursorManager.getInstance().isShownCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE));

        show(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE);
        stroke(50, 350);
        assertEquals(Color.RED, brush.getColor());
        assertEquals(255, brush.getAlpha());
    }

    @Test
    public void cutMovesTheSelectionWhenApplied() {
        dot(Color.RED, 100, 300);
        AbstractCursor cut = show(AbstractCursor.CURSOR_TYPE.CURSOR_CUT);
        // A closed square from 60 to 140 by 260 to 340 surrounds the red dot at (100,300); once
        // selected, the pixel leaves the layer straight away.
        stroke(60, 260, 140, 260, 140, 340, 60, 340, 60, 260);
        settle();
        assertFalse(painted(100, 300));

        // Dragging from inside the selection moves it 200 to the right; only after DONE does it
        // land at (300,300), leaving two entries, the dot and the cut.
        stroke(100, 300, 300, 300);
        screen();
        tap(cut, AbstractCursor.CursorButton.BUTTON_DONE);
        settle();
        assertEquals(Color.RED, layerPixel(300, 300));
        assertFalse(painted(100, 300));
        assertEquals(Color.RED, composite(600, 520));
        assertEquals(2, layer().getUndoStack().size());
    }

    @Test
    public void aCutIsAskedForASelectionAndCancelledBack() {
        dot(Color.RED, 100, 300);
        AbstractCursor cut = show(AbstractCursor.CURSOR_TYPE.CURSOR_CUT);
        // DONE with no selection only shows the select_cut_area toast.
        tap(cut, AbstractCursor.CursorButton.BUTTON_DONE);
        assertEquals(activity.getString(R.string.select_cut_area), ShadowToast.getTextOfLatestToast());

        stroke(60, 260, 140, 260, 140, 340, 60, 340, 60, 260);
        screen();
        assertFalse(painted(100, 300));
        // CLEAR cancels the cut, puts the pixel back and adds no history entry beyond the dot.
        tap(cut, AbstractCursor.CursorButton.BUTTON_CLEAR);
        assertEquals(Color.RED, layerPixel(100, 300));
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void copyPastesADuplicateAndAddsAClipToTheStorage() {
        dot(Color.RED, 100, 300);
        AbstractCursor copy = show(AbstractCursor.CURSOR_TYPE.CURSOR_COPY);
        stroke(60, 260, 140, 260, 140, 340, 60, 340, 60, 260);
        screen();
        // ADD_STORAGE writes the selection as one image under files/storage whose name starts with
        // STORAGE_, and its centre must be the red dot.
        tap(copy, AbstractCursor.CursorButton.BUTTON_ADD_STORAGE);
        settle();
        File[] clips = new File(activity.getFilesDir(), "storage").listFiles();
        assertEquals(1, clips.length);
        assertTrue(clips[0].getName().startsWith("STORAGE_"));
        Bitmap clip = BitmapFactory.decodeFile(clips[0].getPath());
        assertEquals(Color.RED, clip.getPixel(clip.getWidth() / 2, clip.getHeight() / 2));

        stroke(100, 300, 300, 300);
        screen();
        // Unlike cut, the original stays red at (100,300) while the pasted copy lands at
        // (300,300).
        tap(copy, AbstractCursor.CursorButton.BUTTON_DONE);
        settle();
        assertEquals(Color.RED, layerPixel(100, 300));
        assertEquals(Color.RED, layerPixel(300, 300));
        assertEquals(2, layer().getUndoStack().size());
    }

    @Test
    public void everyShownCursorShowsOnTheScreen() {
        Bitmap empty = screen();
        // Each cursor type must change the rendered frame when shown and restore exactly the empty
        // frame when hidden again.
        for (AbstractCursor.CURSOR_TYPE type : AbstractCursor.CURSOR_TYPE.values()) {
            assertNotNull(view.showCursor(type, true));
            assertFalse(type + " is not shown", empty.sameAs(screen()));
            view.showCursor(type, false);
            assertTrue(type + " stays shown", empty.sameAs(screen()));
        }
    }

    @Test
    public void brushGuidesShowWhileDrawing() {
        Bitmap empty = screen();
        AbstractBrush pen = select(Palette.BRUSH_TYPE.TYPE_BALLPEN);
        // In figure-line mode the drag shows a guide on screen but paints nothing on the layer
        // until ACTION_UP.
        pen.setDrawMode(Palette.DRAW_MODE.DRAW_FIGURE_LINE);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 300, 300);
        assertFalse(empty.sameAs(screen()));
        assertFalse(painted(200, 200));
        touch(MotionEvent.ACTION_UP, 300, 300);
        settle();
        assertTrue(painted(200, 200));
        pen.setDrawMode(Palette.DRAW_MODE.DRAW_NORMAL);

        // With the eraser toggled, a touch shows something on screen only while the finger is
        // down; lifting it restores the frame exactly.
        view.togglePenEraser(true);
        Bitmap drawn = screen();
        touch(MotionEvent.ACTION_DOWN, 50, 350);
        assertFalse(drawn.sameAs(screen()));
        touch(MotionEvent.ACTION_UP, 50, 350);
        assertTrue(drawn.sameAs(screen()));

        view.setPreviewPencil(true);
        assertFalse(drawn.sameAs(screen()));
    }
}
