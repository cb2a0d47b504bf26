/*
 * Replays a placed block of text from the undo stack. It stores the lines, position, scale,
 * rotation, style and flip flags. The paint and matrix are transient and rebuilt by
 * initPaintAndMatric, both at construction and in restoreState, so restoreState must run after
 * deserialization and before drawing or getBounds. Both draw overloads wrap the static drawText in
 * an alpha layer. drawText applies the whole-canvas flip, the item matrix, centring and the text's
 * own flip, then draws each line, with an optional stroke pass under the fill.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.io.Serializable;
import java.util.ArrayList;

public class StackItemText extends StackItem {
    private static final long serialVersionUID = 7202639687942414691L;

    private ArrayList<TextInfo> mTextInfoList;

    /**
     * Placement: (mTransX, mTransY) is where the block's centre lands. mScale scales the block and
     * mAngle rotates it, in degrees, about that point.
     */
    private final float mAngle;
    private final float mTransX;
    private final float mTransY;
    private final float mScale;

    private int mTextStyle;
    private boolean mIsStrokeMode;
    private float mStrokeWidth;
    private int mStrokeColor;

    /**
     * The text's own mirror about the block centre, separate from the inherited whole-canvas
     * flipHorizontally and flipVertically.
     */
    private final boolean mIsFlipHorizontally;
    private final boolean mIsFlipVertically;

    /**
     * Not serialized, so initPaintAndMatric must rebuild these before they are used.
     */
    private transient TextPaint mTextPaint;
    private transient Matrix mMatrix;

    public StackItemText(Context context, Rect bounds, ArrayList<TextInfo> textInfoList, int textStyle, float thickness, int color, int alpha,
                         boolean isStrokeMode, float strokeWidth, int strokeColor, float angle, float dx, float dy, float scale,
                         boolean flipHorizontally, boolean flipVertically) {
        super(context, bounds, thickness, color, alpha, false, false, Palette.BRUSH_TYPE.TYPE_NONE);

        mTextInfoList = textInfoList;

        mAngle = angle;
        mTransX = dx;
        mTransY = dy;
        mScale = scale;
        mTextStyle = textStyle;
        mIsStrokeMode = isStrokeMode;
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;

        mIsFlipHorizontally = flipHorizontally;
        mIsFlipVertically = flipVertically;

        initPaintAndMatric();
    }

    @Override
    public void release(boolean revert) {}

    @Override
    public Rect getBounds() {
        // 중앙을 기준으로 그리기 때문에 중앙을 원점으로 옮김.
        RectF rf = new RectF(mBounds.left, mBounds.top, mBounds.right, mBounds.bottom);
        rf.offset(-rf.width() / 2, -rf.height() / 2);
        // Example: bounds 0,0,200,100 become -100,-50,100,50, and with scale 1, angle 0 and
        // translation (300,200) they map to 200,150,400,250 before padding each side. For a
        // rotated block, mapRect yields the axis-aligned box around it.
        mMatrix.mapRect(rf);

        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.dp_4);
        return new Rect(Math.round(rf.left) - padding, Math.round(rf.top) - padding,Math.round(rf.right) + padding, Math.round(rf.bottom) + padding);
    }

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null) {
            return;
        }
        // The item alpha fades the stroke and the fill together, on top of the colours' own.
        canvas.saveLayerAlpha(null, mAlpha);
        drawText(canvas, mMatrix, mTextInfoList, mBounds, mTextPaint, mIsStrokeMode, mStrokeWidth, mStrokeColor, mColor, mIsFlipHorizontally, mIsFlipVertically, flipHorizontally, flipVertically, -1, -1);
        canvas.restore();
    }

    @Override
    public void draw(BitmapCanvas canvas, int saveWidth, int saveHeight, int targetWidth, int targetHeight) {
        if (canvas == null) {
            return;
        }
        canvas.saveLayerAlpha(null, mAlpha);
        // The offset is applied inside the layer, so the single restore removes both.
        canvas.translate(saveWidth, saveHeight);
        drawText(canvas, mMatrix, mTextInfoList, mBounds, mTextPaint, mIsStrokeMode, mStrokeWidth, mStrokeColor, mColor, mIsFlipHorizontally, mIsFlipVertically, flipHorizontally, flipVertically, targetWidth, targetHeight);
        canvas.restore();
    }

    public static void drawText(Canvas canvas, Matrix matrix, ArrayList<TextInfo> textInfoList, Rect bounds, TextPaint textPaint, boolean isStrokeMode, float strokeWidth, int strokeColor, int color,
                                 boolean isFlipHorizontally, boolean isFlipVertically, boolean flipHorizontally, boolean flipVertically, int width, int height) {
        // With any of these missing, nothing is drawn and the canvas is left unchanged.
        if (matrix == null || textInfoList == null || bounds == null) {
            return;
        }

        int count = -1;
        if (flipHorizontally || flipVertically) {
            count = canvas.save();

            // Without a target size the whole-canvas flip pivots on the canvas centre.
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }

            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);
        }

        // transform
        canvas.save();
        canvas.concat(matrix);
        // After the matrix, shifting by half the size centres the local box (0,0)-(width,height)
        // on the matrix origin, matching getBounds.
        canvas.translate(-bounds.width() / 2f, -bounds.height() / 2f);

        // flip
         if (isFlipHorizontally || isFlipVertically) {
             Matrix flipMatrix = new Matrix();
             float sx = isFlipHorizontally ? -1.0f : 1.0f;
             float sy = isFlipVertically ? -1.0f : 1.0f;
             // The pivot at the box centre mirrors the text in place rather than moving it.
             flipMatrix.postScale(sx, sy, bounds.width() / 2f, bounds.height() / 2f);
             canvas.concat(flipMatrix);
         }

        // The paint is shared between calls and may be left in stroke style, so fill is set first.
        textPaint.setStyle(Paint.Style.FILL);
        for (TextInfo textInfo : textInfoList) {
            if (isStrokeMode) {
                // The stroke pass is drawn first so the fill covers its inner half. The shadow
                // radius is one fifth of the stroke width, e.g. 10 gives 2.
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setStrokeJoin(Paint.Join.ROUND);
                textPaint.setStrokeWidth(strokeWidth);
                textPaint.setColor(strokeColor);
                textPaint.setShadowLayer(strokeWidth / 5, 0, 0, Color.BLACK);
                canvas.drawText(textInfo.getText(), textInfo.getX(), textInfo.getY(), textPaint);

                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(color);
                // Clearing the shadow keeps it off the fill pass and off later lines' fills.
                textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
            }

            textPaint.setColor(color);
            canvas.drawText(textInfo.getText(), textInfo.getX(), textInfo.getY(), textPaint);
        }
        canvas.restore();
        // Undoes the outer flip save only when one was made.
        if (count > 0) {
            canvas.restore();
        }
    }

    @Override
    public synchronized void restoreState(boolean revert, Context context) {
        super.restoreState(revert, context);

        // text, matric 복원
        initPaintAndMatric();
    }

    private void initPaintAndMatric() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        // mTextStyle is a Typeface style constant, and the text size comes from mThickness. Centre
        // alignment makes each line's x its horizontal centre.
        Typeface typeface = Typeface.create(Typeface.DEFAULT, mTextStyle);
        mTextPaint.setTypeface(typeface);
        mTextPaint.setTextSize(mThickness);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mMatrix = new Matrix();
        // Order matters: scale, then move, then rotate about the new position. With scale 2,
        // translation (100,50) and angle 90, local (1,0) goes to (2,0), then (102,50), then
        // (100,52).
        mMatrix.postScale(mScale, mScale);
        mMatrix.postTranslate(mTransX, mTransY);
        mMatrix.postRotate(mAngle, mTransX, mTransY);
    }

    /**
     * One line of text with its position in the block's local coordinates. y is the baseline and x
     * the line's centre, since the paint is centre-aligned. The setters let a position change
     * after creation.
     */
    public static class TextInfo implements Serializable {
        private static final long serialVersionUID = -1676277456826670966L;

        private String text;
        private float x;
        private float y;

        public TextInfo(String text, float x, float y) {
            this.text = text;
            this.x = x;
            this.y = y;
        }

        public String getText() {
            return text;
        }
        public float getX() {
            return x;
        }
        public float getY() {
            return y;
        }

        public void setX(float x) {
            this.x = x;
        }
        public void setY(float y) {
            this.y = y;
        }
    }
}
