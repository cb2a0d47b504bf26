/*
 * Replays a pen-tool dash stroke made of several saved path segments. The segments are merged into
 * one Path and stroked with the inherited paint after an optional whole-canvas flip. The dash
 * settings are kept only so restoreState can configure the paint's dash again for a dash-pen item,
 * so restoreState should run before a restored item is drawn.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.BrushDashPen;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

public class StackItemPentoolDashPathList extends StackItem {
    private static final long serialVersionUID = 7803066190071194599L;

    /**
     * Kept as passed in, not copied. Only clone builds independent copies of the segments.
     */
    private ArrayList<PenToolSavedPath> pathList;
    /**
     * Dash settings captured at creation. Only restoreState reads them, handing them to
     * BrushDashPen.setupDash along with the paint.
     */
    private final int dashMode;
    private final float dashLength;
    private final float dashDistance;
    private final boolean isChangedLength;
    private final boolean isChangedDistance;

    public StackItemPentoolDashPathList(Context context, ArrayList pathList, Rect bounds, float thickness, int color, int alpha, boolean eraserMode, boolean alphaLock, int dashMode, float dashLength, float dashDistance, boolean isChangedLength, boolean isChangedDistance, Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, eraserMode, alphaLock, brushType);

        this.pathList = pathList;

        this.dashMode = dashMode;
        this.dashLength = dashLength;
        this.dashDistance = dashDistance;

        this.isChangedLength = isChangedLength;
        this.isChangedDistance = isChangedDistance;
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {
        if (canvas == null || pathList == null) {
            return;
        }
        // Merging into one path strokes every segment in a single draw call, so a translucent
        // stroke does not build up extra opacity where segments overlap.
        Path path = new Path();
        for (Path item : pathList) {
            path.addPath(item);
        }

        // Only alpha lock sets a transfer mode here, limiting paint to pixels the layer already
        // holds.
        if (mIsAlphaLock) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        int count = -1;
        if (flipHorizontally || flipVertically) {
            count = canvas.save();
            // Without a target size the flip pivots on the canvas centre, e.g. width 800 mirrors
            // x=100 to x=700.
            if (width == -1) {
                width = canvas.getWidth();
                height = canvas.getHeight();
            }
            float sx = flipHorizontally ? -1.0f : 1.0f;
            float sy = flipVertically ? -1.0f : 1.0f;
            canvas.scale(sx, sy, width / 2.0f, height / 2.0f);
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

        // 대쉬펜 설정
        if (mBrushType == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
            // The minimum thickness comes from the Palette instance for this context, so the
            // palette must be reachable whenever a dash-pen item is restored.
            BrushDashPen brushDashPen = (BrushDashPen) Palette.getInstance(context).getBrush(mBrushType);
            BrushDashPen.setupDash(dashMode, dashLength, dashDistance, mThickness,brushDashPen.getMinThickness(), isChangedLength, isChangedDistance, mPaint);
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Copies each segment so the clone can be released or restored without touching this
        // item's paths. A null list stays null in the clone.
        StackItemPentoolDashPathList item = (StackItemPentoolDashPathList) super.clone();
        if (pathList != null) {
            item.pathList = new ArrayList<PenToolSavedPath>();

            for (PenToolSavedPath path : pathList) {
                item.pathList.add(new PenToolSavedPath(path));
            }
        }
        return item;
    }
}
