/*
 * Replays a pen-tool stroke built from several path segments, optionally with an outline.
 * innerDraw merges the segments into one Path, applies alpha lock and any whole-canvas flip, then
 * strokes the merged path once. In outline mode it strokes twice: first wider in the outline
 * colour, then at normal width in the item colour on top. Only the second constructor turns
 * outline mode on.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

public class StackItemPentoolPathList extends StackItem {
    private static final long serialVersionUID = -9172554529759451666L;

    /**
     * Stored by reference as passed to the constructor. Only clone copies the segments.
     */
    private ArrayList<PenToolSavedPath> pathList;

    /**
     * Outline settings. With the defaults the first constructor leaves the outline off.
     */
    private boolean isOutlineMode;
    private int colorOutline = Color.BLACK;
    private float thicknessOutline = 0;

    public StackItemPentoolPathList(Context context, ArrayList pathList, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, boolean alphaLock, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, alphaLock, brushType);
        this.pathList = pathList;
    }

    public StackItemPentoolPathList(Context context, ArrayList pathList, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, boolean alphaLock, int colorOutline, float thicknessOutline, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, alphaLock, brushType);
        this.pathList = pathList;

        isOutlineMode = true;
        this.colorOutline = colorOutline;
        this.thicknessOutline = thicknessOutline;
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (pathList == null) {
            return;
        }
        // One merged path is stroked in a single call, so overlapping segments do not stack
        // translucency.
        Path path = new Path();
        for (Path item : pathList) {
            path.addPath(item);
        }

        if (mIsAlphaLock) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }

        int count = -1;
        if (flipHorizontally || flipVertically) {
            count = canvas.save();

            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);
        }
        if (isOutlineMode) {
            // Keeps the outline's RGB and takes the item's alpha, e.g. outline 0xFF112233 with
            // alpha 0x80 gives 0x80112233.
            mPaint.setColor((colorOutline & 0x00FFFFFF) | (mAlpha << 24));
            // The wide pass extends thicknessOutline beyond each edge of the main stroke.
            // Thickness 10 with outline 3 gives a 16-wide pass, leaving 3 px of outline per side.
            mPaint.setStrokeWidth(mThickness + thicknessOutline * 2);
            canvas.drawPath(path, mPaint);

            mPaint.setColor(mColor);
            // setColor also replaces the alpha, so the item alpha is applied again. The width
            // returns to normal so the second pass covers only the centre.
            mPaint.setAlpha(mAlpha);
            mPaint.setStrokeWidth(mThickness);
        }
        canvas.drawPath(path, mPaint);
        if (count > 0) {
            canvas.restore();
        }
    }

    @Override
    public void release(boolean revert) {}

    @Override
    public void draw(BitmapCanvas canvas) {
        if (canvas == null) {
            return;
        }
        innerDraw(canvas, -1, -1);
    }

    @Override
    public void draw(BitmapCanvas canvas, int saveWidth, int saveHeight, int targetWidth, int targetHeight) {
        if (canvas == null) {
            return;
        }

        canvas.save();
        canvas.translate(saveWidth, saveHeight);
        innerDraw(canvas, targetWidth, targetHeight);
        canvas.restore();
    }

    @Override
    public void restoreState(boolean revert, Context context) {
        super.restoreState(revert, context);

        // Each segment rebuilds its own data, and null entries are skipped.
        for (PenToolSavedPath path: pathList) {
            if (path != null) {
                path.restoreData();
            }
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemPentoolPathList item = (StackItemPentoolPathList) super.clone();
        // Copying each segment keeps the clone's paths independent of this item's.
        if (pathList != null) {
            item.pathList = new ArrayList<PenToolSavedPath>();

            for (PenToolSavedPath path : pathList) {
                item.pathList.add(new PenToolSavedPath(path));
            }
        }
        return item;
    }
}
