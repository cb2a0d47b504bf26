/*
 * Records a stroke made of several paths, such as a dash-pen stroke, and draws them all at once as
 * one combined path with the item's paint. The dash settings are kept as serialized fields, so
 * that restoreState can restore each path and put the dash effect back onto the paint from the
 * Palette's dash-pen brush. Clones get their own copies of every path. No bitmap or file is held,
 * so release does nothing.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.palette.BrushDashPen;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

/**
 * Path 목록을 그리는 Item (DashPenBrush 등)
 */
public class StackItemDashPathList extends StackItem {

    private static final long serialVersionUID = 5067000491000770279L;
    /**
     * Final dash settings, read again only in restoreState to rebuild the paint's dash effect.
     */
    private final int dashMode;
    private final float dashLength;
    private final float dashDistance;
    private final boolean isChangedLength;
    private final boolean isChangedDistance;
    /**
     * Serialized list of paths; each entry is drawn as a Path and restored with restoreData.
     */
    private ArrayList<SavedPathV2> pathList;

    public StackItemDashPathList(Context context, ArrayList list,
                                 Rect bounds, float thickness,
                                 int color, int alpha,
                                 boolean isEraseMode, boolean isLockAlpha,
                                 int dashMode, float dashLength, float dashDistance,
                                 boolean isChangedLength, boolean isChangedDistance,
                                 Palette.BRUSH_TYPE brushType) {
        super(context, bounds, thickness, color, alpha, isEraseMode, isLockAlpha, brushType);

        // The given list is stored as passed, not copied, so changes made by the caller later show
        // up here.
        pathList = list;
        this.dashMode = dashMode;
        this.dashLength = dashLength;
        this.dashDistance = dashDistance;
        this.isChangedLength = isChangedLength;
        this.isChangedDistance = isChangedDistance;
    }

    private void innerDraw(BitmapCanvas canvas, int width, int height) {

        if (pathList == null) {
            return;
        }

        // Merging into one Path draws the stroke in a single call, so the overlaps between
        // segments are not painted twice.
        Path sourcePath = new Path();
        for (Path path : pathList) {
            sourcePath.addPath(path);
        }

        // The eraser uses clear mode; otherwise alpha lock uses src-atop, and the xfermode is
        // reset so an earlier mode does not remain on the paint.
        if (mIsEraserMode) {
            mPaint.setXfermode(mXfermodeClear);
        } else if (mIsAlphaLock) {
            mPaint.setXfermode(mXfermodeSrcATop);
        } else {
            mPaint.setXfermode(null);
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

        // The mirror scale, if set, applies to the whole combined path.
        canvas.drawPath(sourcePath, mPaint);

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

    /**
     * Holds no native bitmap or files, so there is nothing to free.
     */
    @Override
    public void release(boolean isRegisteredStack) {
        // do nothing.
    }

    @Override
    public void restoreState(boolean isAutoSave, Context context) {
        super.restoreState(isAutoSave, context);

        // Null entries are skipped; a null list would throw here.
        for (SavedPathV2 path : pathList) {
            if (path != null) {
                path.restoreData();
            }
        }

        // Only the dash-pen brush type gets the dash effect back, sized from the stored thickness
        // and that brush's minimum thickness.
        if (mBrushType == Palette.BRUSH_TYPE.TYPE_DASH_PEN) {
            Palette palette = Palette.getInstance(context);
            BrushDashPen dpb = (BrushDashPen) palette.getBrush(mBrushType);
            BrushDashPen.setupDash(dashMode, dashLength, dashDistance, mThickness, dpb.getMinThickness(), isChangedLength, isChangedDistance, mPaint);
        }
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        StackItemDashPathList result = (StackItemDashPathList) super.clone();

        if (pathList != null) {
            // Each path is copied through the copy constructor, so editing the copy leaves the
            // original stroke unchanged.
            result.pathList = new ArrayList<>();
            for (SavedPathV2 path : pathList) {

                result.pathList.add(new SavedPathV2(path));
            }
        }

        return result;
    }
}
