/*
 * Checks that saved drawing history survives and redraws correctly. Two path types are written and
 * read back through Java object streams and compared by bounds, and two stack items are drawn
 * straight onto a 100 by 100 bitmap canvas whose pixels are then read. The setUp method resets the
 * shared singletons and builds a Robolectric activity to act as the items' context, and tearDown
 * resets the singletons again so no state passes between tests.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.miratia.drawingboard.TestSupport;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Stack;

/** History items as a saved work keeps and redraws them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryItemTest {
    private Activity mActivity;
    private BitmapCanvas mCanvas;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every pixel the draw tests read lies inside this 100 by 100 ARGB bitmap.
        mCanvas = new BitmapCanvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void aRestoredPathMovesOnlyTheSegmentsAddedBeforeEachTransform() throws Exception {
        Matrix matrix = new Matrix();
        matrix.setTranslate(50, 50);
        // Both path types go through the same steps, so each one's restored form is checked
        // against its own live form.
        for (Path path : new Path[]{new SavedPathV2(), new PenToolSavedPath()}) {
            path.moveTo(0, 0);
            path.lineTo(10, 0);
            // The translate moves only the two points already added, so (0,0)-(10,0) becomes
            // (50,50)-(60,50), while the later lineTo to (60,80) stays put; the expected bounds
            // are therefore 50..60 across by 50..80 down.
            path.transform(matrix);
            path.lineTo(60, 80);
            // restoreData is called on the deserialized object before its bounds are read.
            Path restored = roundTrip(path);
            if (restored instanceof SavedPathV2) {
                ((SavedPathV2) restored).restoreData();
            } else {
                ((PenToolSavedPath) restored).restoreData();
            }
            assertEquals(bounds(path), bounds(restored));
        }
    }

    private static Path roundTrip(Path path) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is held only in memory, and writeObject throws if the path type cannot be
        // serialized.
        new ObjectOutputStream(bytes).writeObject(path);
        return (Path) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private static RectF bounds(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void aPenToolItemWithAlphaLockPaintsItsColour() {
        Stack<PathToolPoint> points = new Stack<>();
        points.push(new PathToolPoint(new PathToolPoint.AnchorPoint(10, 50)));
        points.push(new PathToolPoint(new PathToolPoint.AnchorPoint(90, 50)));
        // The two anchors lie at y 50 from x 10 to 90 with thickness 10 and alpha 255, so (50,50)
        // sits midway on the segment and must come out exactly red.
        new StackItemPathToolPoint(mActivity, points, new Rect(0, 0, 100, 100), 10, Color.RED, 255, true,
                Palette.BRUSH_TYPE.TYPE_BALLPEN).draw(mCanvas);

        assertEquals(Color.RED, mCanvas.getBitmap().getPixel(50, 50));
    }

    @Test
    public void textIsDrawnAtTheItemsOpacity() {
        ArrayList<StackItemText.TextInfo> lines = new ArrayList<>();
        lines.add(new StackItemText.TextInfo("HH", 50, 60));
        new StackItemText(mActivity, new Rect(0, 0, 100, 100), lines, Typeface.BOLD, 60, Color.BLACK, 128,
                false, 0, Color.WHITE, 0, 50, 50, 1, false, false).draw(mCanvas);

        int alpha = 0;
        // Row 45 is scanned across the whole width and the highest alpha is kept, so where the
        // glyphs fall and their antialiased edges do not matter; the delta of 2 allows for
        // rounding of the 128 opacity.
        for (int x = 0; x < 100; x++) {
            alpha = Math.max(alpha, Color.alpha(mCanvas.getBitmap().getPixel(x, 45)));
        }
        assertEquals(128, alpha, 2);
    }
}
