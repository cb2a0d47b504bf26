/*
 * Drives a laid-out PaintCanvasView with synthetic finger and stylus touches and checks what each
 * tool leaves on the selected layer. Each test draws with the base helpers dot, stroke and select,
 * then calls settle so queued commands finish. It then reads layerPixels, the composite, or the
 * layer's undo and redo stacks. The tests cover every brush the pen list offers; pen colour,
 * opacity and size; the eraser, fill, gradient and mosaic brushes; undo and redo; a locked work;
 * pinch zoom and two-finger rotation; and pen-only mode with the stylus eraser tip.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.BrushMosaic;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.menu.main.adapter.PenListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Strokes of the palette's brushes on the selected layer, undo and redo, zoom and rotation. */
public class CanvasDrawingTest extends CanvasTestBase {

    @Test
    public void everyBrushOfThePaletteDrawsOnTheSelectedLayerInItsColour() {
        // The layer is erased at the start of each pass so one brush's output cannot count for the
        // next.
        for (Palette.BRUSH_TYPE type : PenListAdapter.sBrushTypes) {
            view.eraseAllCurrentLayer();
            // A black dot under the stroke gives brushes that work on existing pixels something to
            // change.
            dot(Color.BLACK, 200, 200);
            // A copy is taken because layerPixels returns the live layer bitmap, which the stroke
            // then changes.
            Bitmap before = layerPixels().copy(Bitmap.Config.ARGB_8888, false);
            AbstractBrush brush = select(type);
            brush.setColor(Color.BLUE);
            // The three points form a bent stroke that crosses the dot at 200,200.
            stroke(80, 200, 320, 200, 200, 300);
            settle();

            Bitmap after = layerPixels();
            int changed = 0;
            int blue = 0;
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int pixel = after.getPixel(x, y);
                    if (pixel != before.getPixel(x, y)) {
                        changed++;
                        // Counts a changed pixel as blue when its blue channel is above both red
                        // and green.
                        blue += Color.blue(pixel) > Math.max(Color.red(pixel), Color.green(pixel)) ? 1 : 0;
                    }
                }
            }
            assertTrue(type + " drew nothing", changed > 0);
            // Colour is checked only for brushes that can change colour, leaving out the gradient,
            // which paints its own colours. More than half must be blue: 100 changed pixels need
            // at least 51 blue ones.
            if (brush.isSupportChangeColor() && type != Palette.BRUSH_TYPE.TYPE_GRADIENT) {
                assertTrue(type + " drew in another colour", blue * 2 > changed);
            }
        }
    }

    @Test
    public void penStrokeHasTheBrushColourOpacityAndSize() {
        AbstractBrush pen = view.getCurrentBrush();
        pen.setColor(Color.RED);
        pen.setAlpha(128);
        pen.setThickness(20);
        // A horizontal stroke from x 100 to 300 at y 200 with thickness 20.
        stroke(100, 200, 300, 200);
        settle();

        Bitmap pixels = layerPixels();
        int mid = pixels.getPixel(200, 200);
        // Masking with 0xFFFFFF compares the RGB channels only, since the alpha is 128.
        assertEquals(Color.RED & 0xFFFFFF, mid & 0xFFFFFF);
        assertEquals(128, Color.alpha(mid), 2);
        // Thickness 20 gives a half-width of 10, so y 208 is inside the line and y 213 is outside.
        assertEquals(128, Color.alpha(pixels.getPixel(200, 208)), 2);
        assertEquals(0, Color.alpha(pixels.getPixel(200, 213)));
        assertEquals(0, Color.alpha(pixels.getPixel(200, 100)));
        // One stroke makes one undo entry.
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void eraserClearsWhatItCrosses() {
        dot(Color.BLACK, 200, 200);
        view.togglePenEraser(true);
        view.getCurrentBrush().setThickness(10);
        // A 10-wide vertical eraser stroke through the dot's centre.
        stroke(200, 150, 200, 250);
        settle();

        assertEquals(0, Color.alpha(layerPixels().getPixel(200, 200)));
        // Ten pixels left of the centre lies outside the 5-pixel half-width of the eraser but
        // inside the 30-thick dot.
        assertEquals(Color.BLACK, layerPixels().getPixel(190, 200));
        // Where the layer is cleared, the composite shows the white background.
        assertEquals(Color.WHITE, composite(200, 200));
        // The dot and the erase make two undo entries.
        assertEquals(2, layer().getUndoStack().size());
    }

    @Test
    public void fillColourFillsTheClosedAreaAfterTouchUp() {
        dot(Color.BLACK, 200, 200);
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setThickness(6);
        // A closed square outline from 100,100 to 300,300, with the dot inside it.
        stroke(100, 100, 300, 100, 300, 300, 100, 300, 100, 100);
        settle();
        select(Palette.BRUSH_TYPE.TYPE_FILL_COLOR).setColor(Color.GREEN);
        // A single point is a tap: down and up at 150,150, inside the square.
        stroke(150, 150);
        settle();

        assertEquals(Color.GREEN, layerPixels().getPixel(150, 150));
        // The point 250,280 lies near the bottom edge, so the fill must reach the whole enclosed
        // area.
        assertEquals(Color.GREEN, layerPixels().getPixel(250, 280));
        assertEquals(Color.BLACK, layerPixels().getPixel(200, 200));
        // Outside the square the layer stays transparent, so the fill stops at the outline.
        assertEquals(0, Color.alpha(layerPixels().getPixel(50, 50)));
        // The dot, the outline and the fill make three undo entries.
        assertEquals(3, layer().getUndoStack().size());
    }

    @Test
    public void gradientFillsFromItsStartToItsEndColour() {
        select(Palette.BRUSH_TYPE.TYPE_GRADIENT);
        stroke(100, 200, 300, 200);
        settle();

        Bitmap pixels = layerPixels();
        // Pixels before the stroke's start take the start colour, and pixels past its end take the
        // end colour.
        assertEquals(Color.RED, pixels.getPixel(50, 50));
        assertEquals(0xFF7B68EE, pixels.getPixel(350, 350));
        int mid = pixels.getPixel(200, 10);
        // At x 200, halfway along, red has dropped and blue has risen, so the colour is between
        // the two ends.
        assertTrue(Color.red(mid) < 0xF0 && Color.blue(mid) > 0x40);
        assertEquals(1, layer().getUndoStack().size());
    }

    @Test
    public void mosaicAveragesTheBlocksUnderTheStroke() {
        dot(Color.BLACK, 200, 200);
        BrushMosaic mosaic = (BrushMosaic) select(Palette.BRUSH_TYPE.TYPE_MOSAIC);
        // Thickness 60 and cells of 20 pixels; the stroke at x 240 reaches about 30 pixels to each
        // side.
        mosaic.setThickness(60);
        mosaic.setMosaicSize(20);
        stroke(240, 150, 240, 250);
        settle();

        Bitmap pixels = layerPixels();
        // Both points lie in one 20-pixel cell, so they must share one averaged colour. Partial
        // alpha shows the black dot was mixed with transparent pixels.
        int block = pixels.getPixel(221, 181);
        assertTrue(Color.alpha(block) > 0 && Color.alpha(block) < 255);
        assertEquals(block, pixels.getPixel(239, 199));
        // x 180 lies beyond the stroke's reach of about 210, so the dot stays untouched there.
        assertEquals(Color.BLACK, pixels.getPixel(180, 200));
    }

    @Test
    public void aStrokeAfterUndoDropsTheRedoHistory() {
        dot(Color.RED, 100, 100);
        // The undo removes the red dot. The new blue dot must then clear the redo stack, so the
        // following redo does nothing.
        view.undo();
        settle();
        dot(Color.BLUE, 300, 300);
        view.redo();
        settle();
        assertEquals(0, Color.alpha(layerPixels().getPixel(100, 100)));
        assertTrue(layer().getRedoStack().isEmpty());
    }

    @Test
    public void aLockedWorkRefusesDrawing() {
        // A stroke on a locked work must leave the layer empty and show the locking toast.
        work.setLocked(true);
        stroke(100, 200, 300, 200);
        settle();
        assertEquals(0, Color.alpha(layerPixels().getPixel(200, 200)));
        assertEquals(activity.getString(R.string.locking_status), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinchZoomsAboutTheFingersAndStrokesLandUnderThem() {
        // Eleven steps spread two fingers from 100 apart (150 and 250) to 380 apart (10 and 390),
        // a factor of 3.8, about the midpoint 200,200.
        float[][] steps = new float[11][];
        for (int i = 0; i <= 10; i++) {
            steps[i] = new float[] {150 - 14 * i, 200, 250 + 14 * i, 200};
        }
        twoFingers(steps);
        assertTrue(view.getChangedScale() > 2f);
        float[] focus = {200, 200};
        // The draw matrix maps canvas points to the view, so the focus point must stay where the
        // fingers centred.
        view.getDrawMatrix().mapPoints(focus);
        assertEquals(200f, focus[0], 1f);
        assertEquals(200f, focus[1], 1f);
        // The gesture itself must not draw anything.
        assertEquals(0, Color.alpha(layerPixels().getPixel(150, 200)));

        dot(Color.RED, 100, 100);
        // After the zoom, view point 100,100 maps back to a different canvas point, and the dot
        // must land there and not at canvas 100,100.
        int[] under = toCanvas(100, 100);
        assertEquals(Color.RED, layerPixels().getPixel(under[0], under[1]));
        assertEquals(0, Color.alpha(layerPixels().getPixel(100, 100)));
        // The frame captured right after the stroke, named withMiniMap, must differ from the frame
        // two idle seconds later.
        Bitmap withMiniMap = screen();
        assertEquals(Color.RED, withMiniMap.getPixel(100, 100));
        TestSupport.idle(2000);
        assertFalse(withMiniMap.sameAs(screen()));
    }

    @Test
    public void twoFingersTurnTheCanvasOnlyWhenRotationIsOn() {
        dot(Color.RED, 100, 200);
        // Eleven steps turn the finger pair about 200,200, at radius 50, from 0 to π/2: a quarter
        // turn.
        float[][] steps = new float[11][];
        for (int i = 0; i <= 10; i++) {
            double angle = Math.PI * i / 20;
            steps[i] = new float[] {(float) (200 - 50 * Math.cos(angle)), (float) (200 - 50 * Math.sin(angle)),
                    (float) (200 + 50 * Math.cos(angle)), (float) (200 + 50 * Math.sin(angle))};
        }
        twoFingers(steps);
        // Rotation is off from the base class settings, so the same gesture leaves the angle at 0.
        assertEquals(0f, view.getAngle(), 0f);

        SettingEnvironment.IS_CANVAS_ROTATION = true;
        twoFingers(steps);
        // With rotation on, the gesture must turn the canvas about 90 degrees in either direction.
        assertEquals(90f, Math.abs(view.getAngle()), 3f);
        Bitmap screen = screen();
        assertEquals(Color.WHITE, screen.getPixel(100, 200));
        // The dot at 100,200 moves to 200,100 or 200,300, depending on the direction of the turn.
        assertTrue(screen.getPixel(200, 100) == Color.RED || screen.getPixel(200, 300) == Color.RED);

        // Restoring the screen size resets the angle and brings the dot back to its place.
        view.restoreScreenSize();
        assertEquals(0f, view.getAngle(), 0f);
        assertEquals(Color.RED, screen().getPixel(100, 200));
    }

    /**
     * Sends one pointer with the given tool type. The last pair is sent as ACTION_UP, so callers
     * repeat the last point to get a move there.
     */
    private void stylus(int toolType, float... xy) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = toolType;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair is UP and the pairs between are MOVE. With
            // only one pair, no UP is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            coords[0].x = xy[i];
            coords[0].y = xy[i + 1];
            coords[0].pressure = 1;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 1, properties, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void penOnlyModeIgnoresFingersAndTheStylusEraserTipErases() {
        // In pen-only mode the finger stroke at y 100 must draw nothing, while the stylus stroke
        // at y 200 draws.
        view.setPenOnly(true);
        view.getCurrentBrush().setThickness(10);
        stroke(100, 100, 300, 100);
        stylus(MotionEvent.TOOL_TYPE_STYLUS, 100, 200, 200, 200, 300, 200, 300, 200);
        settle();
        assertEquals(0, Color.alpha(layerPixels().getPixel(200, 100)));
        assertEquals(Color.BLACK, layerPixels().getPixel(200, 200));

        // The stylus eraser tip erases along x 200 but must leave the ball pen as the current
        // brush.
        stylus(MotionEvent.TOOL_TYPE_ERASER, 200, 150, 200, 200, 200, 250, 200, 250);
        settle();
        assertEquals(0, Color.alpha(layerPixels().getPixel(200, 200)));
        assertEquals(0, Color.alpha(layerPixels().getPixel(200, 240)));
        // x 150 lies 50 pixels from the erased line, so the pen stroke stays there.
        assertEquals(Color.BLACK, layerPixels().getPixel(150, 200));
        assertEquals(Palette.BRUSH_TYPE.TYPE_BALLPEN, view.getCurrentBrush().getBrushType());
        // A single undo restores the erased pixel, so the whole erase was one undo entry.
        view.undo();
        settle();
        assertEquals(Color.BLACK, layerPixels().getPixel(200, 200));
    }
}
