/*
 * A ball-pen brush that strokes paths with a round-capped, round-joined stroke paint. Its width
 * runs from 1 up to a maximum read from a dimension resource. In normal mode, each move cuts the
 * new piece of the path out by arc length with a PathMeasure: eraser strokes are applied piece by
 * piece to the main canvas, while ink strokes are redrawn whole on a cleared temp canvas. On touch
 * up the finished path, or the figure path in line, rectangle and oval modes, is drawn on the main
 * canvas and turned into an undo item; pen-tool paths take the same route through drawPenTool.
 * Board drawing goes through draw(), which repeats the path for symmetry and tracks the bounds to
 * invalidate and to keep in history.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathListV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPentoolPathList;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;

public class BrushBallPen extends AbstractBrush {

    /**
     * Upper bound of the thickness range, read once from a dimension resource and rounded to whole
     * pixels.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * Reused on every move and on touch up to measure the growing stroke and cut out the part not
     * yet drawn, so no new measuring objects are made per event.
     */
    protected final PathMeasure mPathMeasure = new PathMeasure();
    protected final SavedPathV2 mSegmentPath = new SavedPathV2();
    protected final RectF mSegmentBounds = new RectF();
    /**
     * Arc length of the stroke already handled; it is reset to 0 on touch down and set to the full
     * length after each cut, so the next cut takes only the new tail.
     */
    protected float mStartD;

    protected BrushBallPen(Context context, Palette.BRUSH_TYPE brushType) {
        super(context, brushType);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y90));
        MIN_THICKNESS = 1;
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setColor(mColor);
        // The brush starts at the minimum thickness of 1.
        setThickness(Math.round(MIN_THICKNESS));
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mDrawPaint.setAlpha(255);// 显示在UI只需要
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        mDrawPaint.setColor(color);
    }

    @Override
    public void drawPreview(Canvas canvas, float zoom) {
        Path path = PathUtil.generatePathForPreView(canvas, getDrawMode(), 8, mContext);
        if (path != null) {
            if (isEraserMode()) {
                canvas.drawPath(path, mDrawPaint);
            } else {
                int layerId;
                // Both branches open a layer over the whole canvas at mAlpha, so the opaque
                // preview path shows at the stored transparency once the layer is restored; the
                // overload without save flags exists only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layerId = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
                } else {
                    layerId = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha, Canvas.ALL_SAVE_FLAG);
                }
                canvas.drawPath(path, mDrawPaint);
                canvas.restoreToCount(layerId);
            }
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        // With the round cap, a single point is drawn as a dot as wide as the current stroke
        // width.
        canvas.drawPoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f, mDrawPaint);
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float x, float y) {
        mStartD = 0;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float toX, float toY) {
        // Figure modes draw nothing while moving; their path is used only on touch up.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        mPathMeasure.setPath(path, false);
        float endD = mPathMeasure.getLength();
        mSegmentPath.reset();
        // Example: if 40 px were handled and the path is now 55 px long, the piece from 40 to 55
        // is extracted and mStartD becomes 55.
        mPathMeasure.getSegment(mStartD, endD, mSegmentPath, true);
        mStartD = endD;
        if (!mSegmentPath.isEmpty()) {
            mSegmentPath.computeBounds(mSegmentBounds, true);

            BitmapCanvas dstCanvas = isEraserMode() ? canvas : tempCanvas;
            // In eraser mode only the new piece is applied to the main canvas, so earlier erasing
            // is not repeated; otherwise the temp canvas is cleared and the whole path redrawn
            // there, while the invalidated area still comes from the new piece's bounds plus
            // padding.
            if (isEraserMode()) {
                draw(dstCanvas, mSegmentPath, mSegmentBounds, mBoundsPadding, 0, true, false);
            } else {
                tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空
                draw(dstCanvas, path, mSegmentBounds, mBoundsPadding, 0, true, false);
            }
        }
        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float toX, float toY) {
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 pathForDraw, SavedPathV2 pathForHistory, float historyOffsetX, float historyOffsetY, float x, float y, boolean linearGradient, boolean dstAtopEnabled) {
        SavedPathV2 path = null;
        switch (getDrawMode()) {
            // An eraser stroke first applies the tail left since the last move, so the main canvas
            // holds the complete erase before the history item is made.
            case DRAW_NORMAL:
                path = pathForDraw;
                if (isEraserMode()) {
                    mPathMeasure.setPath(path, false);
                    float endD = mPathMeasure.getLength();
                    mSegmentPath.reset();
                    mPathMeasure.getSegment(mStartD, endD, mSegmentPath, true);
                    mStartD = endD;
                    if (!mSegmentPath.isEmpty()) {
                        mSegmentPath.computeBounds(mSegmentBounds, true);
                        draw(canvas, mSegmentPath, mSegmentBounds, mBoundsPadding, 0, true, false);
                    }
                }
                break;
            // Figure modes commit the figure path meant for history; any other mode leaves path
            // null and yields no item.
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                path = pathForHistory;
                break;
        }

        if (!isEraserMode()) {// 橡皮擦不需要清空mDrawPaint
            mDrawPaint.setXfermode(null);
        }
        if (path != null) {
            // The temp canvas is emptied on every commit, even when the path is then rejected.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清空
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // A tap without movement has bounds of zero width and zero height, so it returns null
            // without drawing or a history item.
            if (bounds.left != bounds.right || bounds.top != bounds.bottom) {// 横线、竖线的rect为空，但是可以draw，后面判断rect为空返回null
                if (isEraserMode()) {
                    // The undo item for erasing is a snapshot of the main canvas cropped to
                    // mBoundsToAddHistory, the area gathered by the eraser draws of this stroke.
                    Bitmap bitmap = Bitmap.createBitmap(canvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
                    JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(bitmap);
                    bitmap.recycle();
                    return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(), dstAtopEnabled, mBrushType);
                } else {
                    // The stored alpha is set only for this committed draw and the paint goes back
                    // to opaque afterwards, matching setAlpha.
                    mDrawPaint.setAlpha(mAlpha);
                    // figTyp 1 makes draw return a StackItemPathListV2; the draw flag is true on
                    // this branch because eraser mode was excluded.
                    StackItem stackItem = draw(canvas, path, bounds, mBoundsPadding, 1, getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL || !isEraserMode(), dstAtopEnabled);
                    mDrawPaint.setAlpha(255);
                    return stackItem;
                }
            }
        }
        return null;
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas tempCanvas, PenToolSavedPath path, boolean writeToCanvas) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        mDrawPaint.setAlpha(mAlpha);
        // figTyp 2 yields a StackItemPentoolPathList, and writeToCanvas is passed on as the
        // SRC_ATOP flag.
        StackItem stackItem = draw(canvas, path, bounds, mBoundsPadding, 2, true, writeToCanvas);
        mDrawPaint.setAlpha(255);
        return stackItem;
    }

    // figTyp: 0 = path without history, 1 = path with history item, 2 = pen tool path with history item
    protected StackItem draw(BitmapCanvas canvas, Path path, RectF bounds, int boundsPadding, int figTyp, boolean drawEnable, boolean srcAtop) {
        // Padded bounds rounded to whole pixels; they start the invalidate rectangle.
        int l = Math.round(bounds.left - boundsPadding);
        int t = Math.round(bounds.top - boundsPadding);
        int r = Math.round(bounds.right + boundsPadding);
        int b = Math.round(bounds.bottom + boundsPadding);
        mBoundsToInvalidate.set(l, t, r, b);

        SymmetricalCursor cursor;
        // With a symmetry cursor of n lines, rotate mode loops 2n times and mirror mode n times;
        // without one, maxLoop is 0 and the loop runs once. Example: 4 lines in rotate mode give
        // maxLoop 7, eight copies 45 degrees apart.
        if (isSupportSymmetric()) {
            cursor = ((SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY));
        } else {
            cursor = null;
        }
        int loopCount = 0;
        boolean isSymmetryModeRotate = false;
        int maxLoop = 0;
        if (cursor != null) {
            loopCount = cursor.getLineCount();
            isSymmetryModeRotate = cursor.isRotateMode();
            maxLoop = loopCount * (isSymmetryModeRotate ? 2 : 1) - 1;
        }
        // mTmpMatrix starts as identity, so the first copy is the path itself.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }
        RectF rectF = new RectF();
        ArrayList pathArrayList = new ArrayList<>();
        for (int i = 0; ; i++) {
            canvas.save();
            canvas.concat(mTmpMatrix);
            if (figTyp == 0 || figTyp == 1) {
                // Each pass adds a copy of the path under the current rotation.
                SavedPathV2 tempSavedPathV2 = new SavedPathV2((SavedPathV2) path);
                tempSavedPathV2.transform(mTmpMatrix);
                pathArrayList.add(tempSavedPathV2);
            } else if (figTyp == 2) {
                PenToolSavedPath tempPenToolSavedPath = new PenToolSavedPath((PenToolSavedPath) path);
                tempPenToolSavedPath.transform(mTmpMatrix);
                pathArrayList.add(tempPenToolSavedPath);
            }
            if (cursor != null) {
                float[] centerPoint = cursor.getCenterPoints();
                if (isSymmetryModeRotate) {
                    mTmpMatrix.postRotate(180f / loopCount, centerPoint[0], centerPoint[1]);
                    rectF.set(l, t, r, b);
                } else {
                    rectF.set(l, t, r, b);
                    RectF preRect = new RectF(rectF);
                    Matrix matrix = new Matrix();// 用于获取四边形、椭圆的镜像bound
                    // Mirror mode also adds a reflection: flipping x about the center and rotating
                    // by twice the cursor angle reflects across the line through the center at
                    // that angle, and preConcat applies it after the current rotation. The
                    // mirrored rect is unioned in so the bounds cover both.
                    matrix.postScale(-1, 1, centerPoint[0], centerPoint[1]);
                    matrix.postRotate(cursor.getRotateAngle() * 2, centerPoint[0], centerPoint[1]);
                    matrix.mapRect(preRect);
                    rectF.union(preRect);
                    matrix.preConcat(mTmpMatrix);// 合并变换的matrix
                    if (figTyp == 0 || figTyp == 1) {
                        SavedPathV2 tempSavedPathV2 = new SavedPathV2((SavedPathV2) path);
                        tempSavedPathV2.transform(matrix);
                        pathArrayList.add(tempSavedPathV2);
                    } else if (figTyp == 2) {
                        PenToolSavedPath tempPenToolSavedPath = new PenToolSavedPath((PenToolSavedPath) path);
                        tempPenToolSavedPath.transform(matrix);
                        pathArrayList.add(tempPenToolSavedPath);
                    }
                    // Example: 3 lines give rotations of 0, 120 and 240 degrees, each with its
                    // mirror, six paths in all.
                    mTmpMatrix.postRotate(360f / loopCount, centerPoint[0], centerPoint[1]);
                }
                // The rect is mapped after the matrix has advanced, so it bounds the next pass's
                // copies; the last pass maps a full turn back to the start, so the area of every
                // copy is covered.
                mTmpMatrix.mapRect(rectF);// 实时的图形bound
            }
            canvas.restore();
            // Without a cursor rectF stays empty, and Rect.union ignores an empty rectangle, so
            // only the first bounds remain.
            mBoundsToInvalidate.union(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));// 合并bound
            if (i >= maxLoop) {
                break;
            }
        }
        if (!pathArrayList.isEmpty()) {
            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
            // All copies are merged into one Path and drawn with one call.
            Path finalPath = new Path();
            for (Path path1 : (ArrayList<Path>) pathArrayList) {
                finalPath.addPath(path1);
            }
            if (drawEnable) {
                // SRC_ATOP keeps new ink only where the canvas already has pixels; the xfermode is
                // removed right after so later draws are unaffected.
                if (!isEraserMode() && srcAtop) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawPath(finalPath, mDrawPaint);
                    mDrawPaint.setXfermode(null);
                } else {
                    canvas.drawPath(finalPath, mDrawPaint);
                }
            }
            // History items get a copy of the final bounds and the list of every transformed path.
            if (figTyp == 1) {
                mBoundsToAddHistory.set(mBoundsToInvalidate);
                return new StackItemPathListV2(mContext, pathArrayList, mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(), srcAtop, mBrushType);
            } else if (figTyp == 2) {
                mBoundsToAddHistory.set(mBoundsToInvalidate);
                return new StackItemPentoolPathList(mContext, pathArrayList, mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(), srcAtop, mBrushType);
            } else {
                // figTyp 0 returns no item; in eraser mode the area is added to
                // mBoundsToAddHistory so touch up can snapshot everything this stroke erased.
                if (isEraserMode()) {
                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                }
            }
        }
        return null;
    }


    @Override
    public void release() {

    }


    @Override
    public boolean isDrawTempCanvasWithAlpha() {
        return true;
    }
}
