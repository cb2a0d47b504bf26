/*
 * Previews a stroke of the brush bitmap on a light gray background. PathUtil supplies a flat array
 * of x, y pairs along a sample path, and each pair stamps the bitmap once. The paint brush draws
 * it at a fixed size of mThickness, while the pencil draws scaled, randomly rotated copies whose
 * thickness and alpha ramp in and out. setBrushType must be called before a bitmap is drawn, since
 * onDraw switches on mBrushType.
 */
package com.miratia.drawingboard.menu.brushcreator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.Random;

public class BrushPreView extends View {
    private final Paint mDrawPaint = new Paint();
    private Bitmap mBitmap;
    private int mThickness;
    private Palette.BRUSH_TYPE mBrushType;
    private Rect mRect;

    public BrushPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.LTGRAY);

        if (mBitmap != null && !mBitmap.isRecycled() && mRect != null) {
            Palette.DRAW_MODE drawMode = Palette.DRAW_MODE.DRAW_NORMAL;
            int spacing = 8;

            // The paint brush passes a scaling of 1 and the pencil passes mThickness / 10; other
            // brush types draw only the background.
            switch (mBrushType) {
                case TYPE_PAINT_BRUSH:
                    final float scaling = 1.0f;
                    float[] points = PathUtil.generatePointsForPreView(canvas, drawMode, scaling, spacing, getContext());
                    drawPaintPoints(canvas, points);
                    break;
                case TYPE_PENCIL:
                    points = PathUtil.generatePointsForPreView(canvas, drawMode, mThickness / 10f, spacing, getContext());
                    drawPencilPoints(canvas, points);
                    break;
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // The bitmap width becomes the thickness only while no thickness is set, so after
        // setBrushType the brush's maximum thickness is kept.
        if (mRect == null) {
            setThickness(bitmap.getWidth());
        }
        invalidate();
    }

    public void setBrushType(Palette.BRUSH_TYPE brushType) {
        mBrushType = brushType;
        setThickness(Palette.getInstance(getContext()).selectBrush(mBrushType).getMaxThickness());
        invalidate();
    }

    private void setThickness(int thickness) {
        mThickness = thickness;
        // A square at the origin that drawPaintPoints moves onto each point.
        mRect = new Rect(0, 0, mThickness, mThickness);
    }

    private void drawPencilPoints(@NonNull Canvas canvas, float[] points) {
        // Thickness and alpha ramp up over the first steps and down over the last ones
        final int THICKNESS_AMPLITUDE = 12;
        // Over the first 12 points (24 array entries), thickness grows from 65% of mThickness to
        // all of it, and alpha grows from 76.5 to 76.5 + 12 × 14.875 = 255. The last 12 points
        // step back down, and the points between keep the full values.
        final float minThickness = 0.65f * mThickness;
        float thickness = minThickness;
        float alpha = 76.5f;
        float deltaThickness = (mThickness - minThickness) / THICKNESS_AMPLITUDE;
        float deltaAlpha = 14.875f;
        // Scales the bitmap to mThickness wide; thicknessRatio then shrinks it further for the
        // ramp. Both scalings are about the bitmap's center, as is the random rotation.
        final float ratio = (float) mThickness / mBitmap.getWidth();
        final float centerX = mBitmap.getWidth() / 2.0f;
        final float centerY = mBitmap.getHeight() / 2.0f;
        final Matrix matrix = new Matrix();
        final Random random = new Random();

        for (int i = 0; i < points.length; i += 2) {
            mDrawPaint.setStrokeWidth(thickness);
            mDrawPaint.setAlpha(alpha > 255 ? 255 : Math.round(alpha));

            matrix.reset();
            matrix.postScale(ratio, ratio, centerX, centerY);
            final float thicknessRatio = thickness / mThickness;
            matrix.postScale(thicknessRatio, thicknessRatio, centerX, centerY);
            matrix.postRotate(random.nextInt(360), centerX, centerY);
            matrix.postTranslate(points[i], points[i + 1]);

            if (i < THICKNESS_AMPLITUDE * 2) {
                canvas.drawBitmap(mBitmap, matrix, mDrawPaint);
                thickness += deltaThickness;
                alpha += deltaAlpha;
            } else if (i < points.length - THICKNESS_AMPLITUDE * 2) {
                canvas.drawBitmap(mBitmap, matrix, mDrawPaint);
            } else {
                canvas.drawBitmap(mBitmap, matrix, mDrawPaint);
                thickness -= deltaThickness;
                alpha -= deltaAlpha;
            }
        }
    }

    private void drawPaintPoints(@NonNull Canvas canvas, float[] points) {
        for (int i = 0; i < points.length; i += 2) {
            // Centers the rect on the point: a point at (100, 50) with thickness 20 gives left 90,
            // top 40.
            mRect.offsetTo(Math.round(points[i] - mThickness / 2f), Math.round(points[i + 1] - mThickness / 2f));
            canvas.drawBitmap(mBitmap, null, mRect, mDrawPaint);
        }
    }
}
