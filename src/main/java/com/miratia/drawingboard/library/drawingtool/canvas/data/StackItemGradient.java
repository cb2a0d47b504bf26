/*
 * Paints a linear or radial gradient over the item's bounds. Colours, stop positions and end
 * points are serialized, but the shader objects are transient and are rebuilt lazily in innerDraw
 * when missing, such as after deserialization or cloning. The optional mirror is applied around
 * the drawn rectangle. Nothing native is held, so release does nothing.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

/**
 * 그라데이션 스택을 위한 Item
 */
@Deprecated
public class StackItemGradient extends StackItem {

    private static final long serialVersionUID = 6097137194655044673L;

    /**
     * Transient shaders; whichever one the mode needs is built again in innerDraw when it is null.
     */
    private transient LinearGradient mLinearGradient;
    private transient RadialGradient mRadialGradient;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private int[] mColors;
    private float[] mPositions;

    private boolean mIsLinearMode;

    public StackItemGradient(Context context, int[] colors, float[] positions, PointF startXY,
                             PointF endXY, boolean isLinearMode, Rect bounds, Palette.BRUSH_TYPE brushType) {

        // Thickness 0, a transparent colour and full alpha, because the shader provides the
        // colour.
        super(context, bounds, 0, Color.TRANSPARENT, 255, false, false, brushType);

        // When either array is null, nothing else is set and innerDraw returns before drawing.
        if (colors != null && positions != null) {
            mColors = new int[colors.length];
            mPositions = new float[positions.length];
            System.arraycopy(colors, 0, mColors, 0, colors.length);
            System.arraycopy(positions, 0, mPositions, 0, positions.length);

            startX = startXY.x;
            startY = startXY.y;
            endX = endXY.x;
            endY = endXY.y;

            mIsLinearMode = isLinearMode;

            if (isLinearMode) {
                mLinearGradient = new LinearGradient(startX, startY, endX, endY, mColors, mPositions, Shader.TileMode.CLAMP);
                mPaint.setShader(mLinearGradient);
            } else {
                // The radius is the distance from the start to the end point; for (0, 0) to (3, 4)
                // it is 5. Only the first two colours are used, and the positions are ignored.
                float length = (float) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2));
                mRadialGradient = new RadialGradient(startX, startY, length, mColors[0], mColors[1], Shader.TileMode.CLAMP);
                mPaint.setShader(mRadialGradient);
            }
        }
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {

        if (mBounds == null) {
            return;
        }

        if (mColors == null || mPositions == null) {
            return;
        }

        // Rebuilds whichever shader is missing and puts it on the paint before drawing.
        if (mIsLinearMode) {
            if (mLinearGradient == null) {
                mLinearGradient = new LinearGradient(startX, startY, endX, endY, mColors, mPositions, Shader.TileMode.CLAMP);
                mPaint.setShader(mLinearGradient);
            }
        } else {
            if (mRadialGradient == null) {
                float length = (float) Math.sqrt(Math.pow(startX - endX, 2) + Math.pow(startY - endY, 2));
                mRadialGradient = new RadialGradient(startX, startY, length, mColors[0], mColors[1], Shader.TileMode.CLAMP);
                mPaint.setShader(mRadialGradient);
            }
        }
        int saveCount = -1;
        if (flipHorizontally || flipVertically) {
            saveCount = canvas.save();
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            canvas.scale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1, width / 2.f, height / 2.f);
        }

        // The gradient fills mBounds only; anything outside it stays as it was.
        canvas.drawRect(mBounds, mPaint);

        if (saveCount > 0) {
            canvas.restore();
        }
    }


    @Override
    public void draw(BitmapCanvas canvas) {

        if (canvas == null) {
            return;
        }

        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int deltaX, int deltaY, int width, int height) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        canvas.translate(deltaX, deltaY);
        innerDraw(canvas, width, height);
        canvas.restore();
    }

    @Override
    public void release(boolean isRegisteredStack) {
        // do nothing.
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemGradient result = (StackItemGradient) super.clone();

        // Dropping the shader references makes the copy build its own on its first draw.
        result.mLinearGradient = null;
        result.mRadialGradient = null;

        return result;
    }
}
