/*
 * A colour-picker loupe drawn on the canvas: dragging moves it by the finger's relative motion,
 * each move samples the bitmap pixel under its centre, and lifting the finger can hand that colour
 * to the current brush before the pipette is hidden. touchDownEvent resets the reference point,
 * and touchMoveEvent clamps the centre to the view, maps it through the supplied Matrix into
 * bitmap coordinates and reads the pixel into mColor. draw shows that colour as a ring with a
 * crosshair. On each move, only the area covering the old and new loupe positions is invalidated.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;

public class ColorPipette extends AbstractCursor {
    /**
     * Hides AbstractCursor.mPaint: the loupe is drawn with this Paint, while super.draw uses the
     * inherited one.
     */
    private final Paint mPaint = new Paint();
    private final float mRadius;
    private final int mThickness2;
    private final int mThickness8;
    private final Rect mInvalidateRect = new Rect();
    /**
     * Last sampled ARGB colour; it stays 0 until a pixel has been read.
     */
    private int mColor;
    protected OnSelectColorFromColorPipetteListener mOnSelectColorFromColorPipetteListener;

    public ColorPipette(PaintCanvasView paintCanvasView) {
        super(paintCanvasView, CURSOR_TYPE.CURSOR_COLOR_PIPETTE);

        Resources r = mPaintCanvasView.getContext().getResources();
        mRadius = r.getDimensionPixelOffset(R.dimen.y120);
        mThickness2 = r.getDimensionPixelOffset(R.dimen.y4);
        mThickness8 = r.getDimensionPixelOffset(R.dimen.y16);

        // Half-width of the square the loupe covers: ring radius plus the widths of the coloured
        // ring and the outline.
        int distance = (int) (mRadius + mThickness8 + mThickness2);
        mInvalidateRect.set((int) (mCenterPosX - distance), (int) (mCenterPosY - distance),
                (int) (mCenterPosX + distance), (int) (mCenterPosY + distance));
    }

    @Override
    public void draw(Canvas canvas) {
        // ColorPipette never fills mCursorBtnList, so this returns without drawing any buttons.
        super.draw(canvas);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mThickness8);

        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        // Thick ring showing the sampled colour.
        canvas.drawCircle(mCenterPosX, mCenterPosY, mRadius, mPaint);

        mPaint.setStrokeWidth(mThickness2);
        mPaint.setColor(Color.BLACK);
        float r = mRadius + mThickness8;
        canvas.drawCircle(mCenterPosX, mCenterPosY, r, mPaint);
        // Crosshair arms run from the outer ring inward but stop mThickness8 short of the centre,
        // leaving the sampled point uncovered.
        canvas.drawLine(mCenterPosX - r, mCenterPosY, mCenterPosX - mThickness8, mCenterPosY, mPaint);
        canvas.drawLine(mCenterPosX + mThickness8, mCenterPosY, mCenterPosX + r, mCenterPosY, mPaint);
        canvas.drawLine(mCenterPosX, mCenterPosY - r, mCenterPosX, mCenterPosY - mThickness8, mPaint);
        canvas.drawLine(mCenterPosX, mCenterPosY + mThickness8, mCenterPosX, mCenterPosY + r, mPaint);

        mPaint.setStrokeWidth(mThickness2);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mCenterPosX, mCenterPosY, r + mThickness2, mPaint);
    }

    @Override
    public boolean touchDownEvent(float x, float y, Matrix m) {
        // Records the position and samples under the pipette. Movement is relative, so touching
        // down does not move the pipette.
        mTouchMoveX = x;
        mTouchMoveY = y;
        return touchMoveEvent(x, y, m);
    }

    @Override
    public boolean touchMoveEvent(float x, float y, Matrix m) {
        // Relative movement since the last event; the pipette moves by this delta, not to the
        // touch point.
        float ofX = x - mTouchMoveX;
        float ofY = y - mTouchMoveY;

        mTouchMoveX = x;
        mTouchMoveY = y;

        // Bounds before the move, kept so that the invalidated area also clears the old loupe.
        int distance = (int) (mRadius + mThickness8 + mThickness2);
        int left = (int) (mCenterPosX - distance);
        int right = (int) (mCenterPosX + distance);
        int top = (int) (mCenterPosY - distance);
        int bottom = (int) (mCenterPosY + distance);

        mCenterPosX += ofX;
        mCenterPosY += ofY;

        int w = mPaintCanvasView.getWidth();
        int h = mPaintCanvasView.getHeight();

        // Clamp the centre to [0, w-1] x [0, h-1] of the view.
        if (mCenterPosX < 0) {
            mCenterPosX = 0;
        }
        if (mCenterPosY < 0) {
            mCenterPosY = 0;
        }
        if (mCenterPosX >= w) {
            mCenterPosX = w - 1;
        }
        if (mCenterPosY >= h) {
            mCenterPosY = h - 1;
        }

        // Without a real canvas or bitmap, no colour is sampled and no redraw is requested.
        BitmapCanvas bitmapCanvas = mPaintCanvasView.getRealCanvas();
        if (bitmapCanvas != null) {
            Bitmap b = bitmapCanvas.getBitmap();
            if (b != null) {
                w = b.getWidth();
                h = b.getHeight();
                float[] xy = {mCenterPosX, mCenterPosY};
                // m converts view coordinates into bitmap coordinates; a point outside the bitmap
                // keeps the previous mColor.
                m.mapPoints(xy);
                float transX = xy[0];
                float transY = xy[1];
                if (transX >= 0 && transX < w && transY >= 0 && transY < h) {
                    mColor = b.getPixel((int) xy[0], (int) xy[1]);
                }
                // Union of the old and new bounds, padded by 5 px. Example: with distance 140 and
                // the centre moving from (500, 500) to (510, 500), left = min(360, 370) - 5 = 355
                // and right = max(640, 650) + 5 = 655.
                left = Math.min(left, (int) (mCenterPosX - distance)) - 5;
                right = Math.max(right, (int) (mCenterPosX + distance)) + 5;
                top = Math.min(top, (int) (mCenterPosY - distance)) - 5;
                bottom = Math.max(bottom, (int) (mCenterPosY + distance)) + 5;

                mInvalidateRect.set(left, top, right, bottom);
                mPaintCanvasView.invalidate(mInvalidateRect);
            }
        }

        return true;
    }

    @Override
    public boolean touchUpEvent(float x, float y, Matrix m, boolean isValid) {
        AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
        // The colour is applied only when isValid is false; in both cases the pipette is hidden
        // below.
        if (brush != null && !isValid) {
            brush.setColor(mColor);
            // Takes the top byte of the ARGB value, since >> binds tighter than &: 0x80FF0000
            // gives 0x80 = 128. If nothing was sampled, colour and alpha are both 0.
            brush.setAlpha(mColor >> 24 & 0xff);
            if (mOnSelectColorFromColorPipetteListener != null) {
                mOnSelectColorFromColorPipetteListener.onChangeColor();
            }
        }
        // Asks the view to hide this cursor type once the pick is finished.
        mPaintCanvasView.showCursor(mCursorType, false);
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean touchCancelEvent(float x, float y, Matrix m) {
        // Returning false leaves cancel, extra pointers and scaling unhandled by the pipette.
        return false;
    }

    @Override
    public boolean touchPointerDownEvent(int count, float x, float y, Matrix m) {
        return false;
    }

    @Override
    public boolean touchPointerUpEvent(float x, float y, Matrix m) {
        return false;
    }

    @Override
    public boolean touchScale(float x, float y, float scale) {
        return false;
    }

    public void setOnSelectColorFromColorPipetteListener(OnSelectColorFromColorPipetteListener listener) {
        mOnSelectColorFromColorPipetteListener = listener;
    }

    public interface OnSelectColorFromColorPipetteListener {
        void onChangeColor();
    }
}
