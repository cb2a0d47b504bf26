/*
 * Checks how the view's layer operations change the selected layer and the composite shown in the
 * real canvas. Tests draw dots, add a layer on top with addLayerOnTop, and then remove, move,
 * merge, flip, hide, fade or alpha-lock layers. They compare composite pixels, which include the
 * work's background colour, with the pixels of each layer's own bitmap.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Layers of a work as the layer menu changes them, composed into the real canvas. */
public class CanvasLayerTest extends CanvasTestBase {

    private Layer addLayerOnTop() {
        // Index 0 is the top. A frame is drawn so the view composes the new layer, and layer()
        // then returns the newly selected layer.
        view.addLayer(new Layer("top"), 0);
        screen();
        return layer();
    }

    @Test
    public void anAddedLayerIsSelectedAndComposedAboveTheOthers() {
        dot(Color.RED, 200, 200);
        Layer bottom = layer();
        Layer top = addLayerOnTop();
        assertNotSame(bottom, top);
        assertEquals(2, work.getLayerList().size());

        dot(Color.BLUE, 200, 200);
        // The blue dot on the top layer covers the red dot below it, while each layer's own bitmap
        // keeps only its own dot.
        assertEquals(Color.BLUE, composite(200, 200));
        assertEquals(Color.RED, bottom.getDrawingBitmap().getPixel(200, 200));
        assertEquals(0, Color.alpha(top.getDrawingBitmap().getPixel(100, 100)));
    }

    @Test
    public void aDeletedLayerLeavesTheComposite() {
        dot(Color.RED, 200, 200);
        Layer bottom = layer();
        Layer top = addLayerOnTop();
        dot(Color.BLUE, 100, 100);
        assertEquals(Color.BLUE, composite(100, 100));

        view.removeLayer(top);
        // Removing the selected top layer leaves the bottom layer selected.
        assertSame(bottom, layer());
        // With the top layer gone, 100,100 shows the white background.
        assertEquals(Color.WHITE, composite(100, 100));
        assertEquals(Color.RED, composite(200, 200));
    }

    @Test
    public void aMovedLayerChangesWhichIsOnTop() {
        dot(Color.RED, 200, 200);
        addLayerOnTop();
        dot(Color.BLUE, 200, 200);

        // Moving index 0 to 1 puts the blue layer under the red one, and moving it back restores
        // blue on top.
        view.moveLayer(0, 1);
        assertEquals(Color.RED, composite(200, 200));
        view.moveLayer(1, 0);
        assertEquals(Color.BLUE, composite(200, 200));
    }

    @Test
    public void mergingKeepsBothPicturesOnTheLowerLayer() {
        dot(Color.RED, 200, 200);
        Layer bottom = layer();
        Layer top = addLayerOnTop();
        dot(Color.BLUE, 100, 100);
        // The top layer is set to half opacity so the merge must carry that opacity into the lower
        // layer's pixels.
        top.setAlpha(128);

        // The merge draws the top layer into the bottom one, and the top layer is then removed,
        // leaving a single layer.
        assertTrue(bottom.merge(activity, top));
        view.removeLayer(top);
        assertEquals(1, work.getLayerList().size());
        assertEquals(Color.RED, bottom.getDrawingBitmap().getPixel(200, 200));
        // The blue pixel lands on the bottom layer with the top layer's alpha of about 128.
        assertEquals(128, Color.alpha(bottom.getDrawingBitmap().getPixel(100, 100)), 2);
        int blended = composite(100, 100);
        // Half-opaque blue over white gives red of about 127 and full blue.
        assertEquals(127, Color.red(blended), 2);
        assertEquals(255, Color.blue(blended));
        // After the undo, the bottom layer's own red dot must still show.
        view.undo();
        settle();
        assertEquals(Color.RED, composite(200, 200));
    }

    @Test
    public void flippingMirrorsTheSelectedLayer() {
        dot(Color.RED, 100, 100);
        // A horizontal flip on a 400-wide layer moves x 100 to 300. The vertical flip then moves y
        // 100 to 300.
        view.flipCurrentLayer(true);
        assertEquals(Color.RED, composite(300, 100));
        assertEquals(Color.WHITE, composite(100, 100));
        view.flipCurrentLayer(false);
        assertEquals(Color.RED, composite(300, 300));
        assertEquals(Color.WHITE, composite(300, 100));
    }

    @Test
    public void aHiddenLayerIsNotComposedAndRefusesDrawing() {
        dot(Color.RED, 200, 200);
        layer().setVisible(false);
        // The canvas is invalidated so the composite is rebuilt without the hidden layer.
        view.invalidatePaintCanvas();
        assertEquals(Color.WHITE, composite(200, 200));

        stroke(100, 300, 300, 300);
        settle();
        // The stroke is refused: the undo stack keeps only the dot, and the hidden-layer toast
        // shows.
        assertEquals(1, layer().getUndoStack().size());
        assertEquals(activity.getString(R.string.fail_to_draw_hidden_layer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layerOpacityBlendsItWithWhatIsBelow() {
        dot(Color.BLACK, 200, 200);
        // Black at half opacity over white gives red of about 127. The layer's own pixel stays
        // black, so opacity is applied only when composing.
        layer().setAlpha(128);
        view.changedLayerInformation();
        int pixel = composite(200, 200);
        assertEquals(127, Color.red(pixel), 2);
        assertEquals(Color.BLACK, layerPixels().getPixel(200, 200));
    }

    @Test
    public void alphaLockPaintsOnlyOverExistingPixels() {
        dot(Color.RED, 200, 200);
        // With alpha lock on, paint may change only pixels that already have alpha. The dot spans
        // about x 175 to 225, so x 120 must stay transparent.
        layer().setAlphaLock(true);
        view.changedLayerInformation();
        select(Palette.BRUSH_TYPE.TYPE_BALLPEN).setColor(Color.BLUE);
        stroke(100, 200, 300, 200);
        settle();
        assertEquals(Color.BLUE, layerPixels().getPixel(200, 200));
        assertEquals(0, Color.alpha(layerPixels().getPixel(120, 200)));
        assertEquals(Color.WHITE, composite(120, 200));
    }

    @Test
    public void theBackgroundColourFillsTheComposite() {
        dot(Color.RED, 200, 200);
        // The background colour shows wherever no layer has pixels.
        view.setWorkItemBackgroundColor(Color.GREEN);
        assertEquals(Color.GREEN, composite(50, 50));
        assertEquals(Color.RED, composite(200, 200));

        view.setWorkItemBackgroundColor(Color.TRANSPARENT);
        assertEquals(0, Color.alpha(composite(50, 50)));
        // With a transparent background the composite is clear there, yet the screen still shows
        // something opaque.
        assertTrue(Color.alpha(screen().getPixel(50, 50)) > 0);
    }
}
