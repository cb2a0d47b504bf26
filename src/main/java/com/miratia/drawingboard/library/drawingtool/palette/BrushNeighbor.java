/*
 * Draws a "neighbor" brush stroke with two sub-pens chosen by mSelectedPenIdx. Sub-pen 0 joins the
 * touch points into a polyline and also links each point to the point five before it. Sub-pen 1
 * draws the stroke itself and adds translucent, shortened lines from the newest point to nearby
 * earlier points. While the finger moves, the stroke is drawn in steps onto the alpha canvas, or
 * onto the main canvas in eraser mode. On touch up it is committed with mAlpha and returned as a
 * StackItem for history. draw() repeats each piece for the symmetry cursor and keeps
 * mBoundsToInvalidate and mBoundsToAddHistory up to date.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedNeighborPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathListV2;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class BrushNeighbor extends AbstractBrush {

    /**
     * Icons for the two sub-pens. The array length is also the upper limit used when a sub-pen
     * index is clamped.
     */
    private static final int[] sSubPenResIds = new int[]{
            R.drawable.ic_neighbor_sub1,
            R.drawable.ic_neighbor_sub2
    };

    /**
     * Raw touch points of the current stroke in the order they arrived. It is cleared on touch
     * down and on a second pointer, and grows by one point on each move and on touch up.
     */
    private final ArrayList<PointF> mPointArrayList = new ArrayList<PointF>();
    private final RectF mTempRectF = new RectF();
    private int mSelectedPenIdx = 0;
    /**
     * Index of the last point that got a link to the point five before it. Incremental drawing for
     * sub-pen 0 restarts from here, so each move redraws only the recent tail.
     */
    private int mLastPointIndex;

    /**
     * Measures the growing stroke path so that sub-pen 1 can cut out only the part added since the
     * last event.
     */
    protected PathMeasure mPathMeasure;
    protected SavedPathV2 mSegmentPath;
    /**
     * Path length already drawn for sub-pen 1. The next segment starts at this distance.
     */
    protected float mStartD;

    private final int MAX_THICKNESS, MIN_THICKNESS;

    protected BrushNeighbor(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_NEIGHBOR);

        // The largest thickness also scales the neighbor-line distance threshold in
        // drawNeighborType2.
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y12));
        MIN_THICKNESS = 1;

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setColor(mColor);

        // A new brush starts at the thinnest stroke, 1.
        setThickness(Math.round(MIN_THICKNESS));

        mPathMeasure = new PathMeasure();
        mSegmentPath = new SavedPathV2();
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    /**
     * 设置选择的子类型
     * @param position int
     * **/
    @Override
    public void setSelectSubPenIndex(int position) {
        // Picking a built-in sub-pen drops any custom brush selection. An index outside 0..1 is
        // clamped, so -3 becomes 0 and 5 becomes 1.
        mCustomBrushFilePath = null;
        mCustomBrushPosition = -1;
        if (position < 0) {
            position = 0;
        } else if (position >= sSubPenResIds.length) {
            position = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = position;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        canvas.drawPoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f, mDrawPaint);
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
    public int getSubPenText() {
        return R.string.sub_type;
    }

    @Override
    public boolean isDrawTempCanvasWithAlpha() {
        return true;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void setAlpha(int alpha) {
        // mAlpha is applied later, either through saveLayerAlpha in the preview or by setAlpha
        // while compositing. Keeping the paint at 255 makes overlapping segments on the alpha
        // canvas not darken each other.
        mAlpha = alpha;
        // 透明度在绘制时单独应用，画笔本身保持不透明
        mDrawPaint.setAlpha(255);
    }

    @Override
    public void setColor(int color) {
        mColor = color;
        mDrawPaint.setColor(mColor);
    }

    @Override
    public void drawPreview(Canvas canvas, float thicknessRatio) {
        // 非橡皮擦模式下清除混合模式
        if (!isEraserMode()) {
            mDrawPaint.setXfermode(null);
        }

        // Reads a stored SavedNeighborPath sample from the asset file. Any failure is only
        // printed, so the preview is then left blank, and the stream is closed in finally.
        ObjectInputStream ois = null;
        try {
            Matrix matrix = new Matrix();
            // The sample was recorded for a 992 x 200 area and is scaled to the actual preview
            // canvas size.
            matrix.postScale(canvas.getWidth() / 992f, canvas.getHeight() / 200f);

            AssetManager assets = mContext.getAssets();
            ois = new ObjectInputStream(assets.open("neighbor_preview.data"));
            SavedNeighborPath neighborPath = (SavedNeighborPath) ois.readObject();
            if (mSelectedPenIdx == 0) {
                // Sub-pen 0 rebuilds its link pattern from the sample's flat x,y point list
                // instead of using the stored path directly.
                SavedPathV2 savedPath = generatePreViewNeighborPath(neighborPath.getPointList());
                savedPath.transform(matrix);

                // In eraser mode the path is drawn straight with the eraser paint, with no alpha
                // layer.
                if (isEraserMode()) {
                    canvas.drawPath(savedPath, mDrawPaint);
                    return;
                }

                // The path is drawn at full paint alpha into a layer, and restoreToCount merges
                // the whole layer at mAlpha. Overlapping lines therefore keep one even opacity.
                int saveCount;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    saveCount = canvas.saveLayerAlpha(
                            0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
                } else {
                    saveCount = canvas.saveLayerAlpha(
                            0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha,
                            Canvas.ALL_SAVE_FLAG);
                }
                canvas.drawPath(savedPath, mDrawPaint);
                canvas.restoreToCount(saveCount);
            } else {
                // Sub-pen 1 restores the stored path data and scales it the same way before
                // drawing the path and its neighbor lines.
                neighborPath.restoreData();
                neighborPath.transform(matrix);

                if (isEraserMode()) {
                    drawPreviewNeighborType2(canvas, neighborPath);
                    return;
                }

                int saveCount;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    saveCount = canvas.saveLayerAlpha(
                            0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha);
                } else {
                    saveCount = canvas.saveLayerAlpha(
                            0, 0, canvas.getWidth(), canvas.getHeight(), mAlpha,
                            Canvas.ALL_SAVE_FLAG);
                }
                drawPreviewNeighborType2(canvas, neighborPath);
                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas,
                                       BitmapCanvas alphaCanvas, float x, float y) {
        // Starts a new stroke with a single point and resets both incremental cursors, so the
        // first move draws from the start.
        mPointArrayList.clear();
        mPointArrayList.add(new PointF(x, y));
        mLastPointIndex = 0;

        // 非橡皮擦模式下清除混合模式
        if (!isEraserMode()) {
            // A SRC_ATOP xfermode left on the paint by an earlier committed stroke is cleared
            // here.
            mDrawPaint.setXfermode(null);
        }

        mStartD = 0;

        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas alphaCanvas,
                                       SavedPathV2 currentPath, float sx, float sy, float ex, float ey) {
        // In any mode other than DRAW_NORMAL this brush draws nothing and reports no change.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // Normal strokes are drawn onto the separate alpha canvas so that mAlpha can be applied
        // once when the stroke is committed. Eraser strokes act on the main canvas directly.
        BitmapCanvas usedCanvas = isEraserMode() ? canvas : alphaCanvas;
        mPointArrayList.add(new PointF(ex, ey));

        if (mSelectedPenIdx == 0) {
            // Type 0 builds only the part from mLastPointIndex onward, so the cost of each move
            // stays small on long strokes.
            SavedPathV2 savedPath = generateNeighborPath(0);
            savedPath.computeBounds(mTempRectF, true);
            draw(usedCanvas, savedPath, mTempRectF, mBoundsPadding, 0, false);
        } else {
            // getSegment from mStartD to the current length extracts only the newly added piece.
            // For example, after 120 of 150 px have been drawn, only the last 30 px are drawn now.
            mPathMeasure.setPath(currentPath, false);
            final float pathLength = mPathMeasure.getLength();
            mSegmentPath.reset();
            mPathMeasure.getSegment(mStartD, pathLength, mSegmentPath, true);
            mStartD = pathLength;

            if (!mSegmentPath.isEmpty()) {
                mSegmentPath.computeBounds(mTempRectF, true);
                draw(usedCanvas, mSegmentPath, mTempRectF, mBoundsPadding, 0, false);

                // The area touched by each move is collected, so that touch up can crop the whole
                // stroke out of the bitmap.
                mBoundsToAddHistory.union(mBoundsToInvalidate);
            }
        }

        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas alphaCanvas,
                                       SavedPathV2 currentPath, SavedPathV2 remainingPath,
                                       float sx, float sy, float ex, float ey,
                                       boolean isUndo, boolean isXferModeSrcAtop) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        final BitmapCanvas usedCanvas = isEraserMode() ? canvas : alphaCanvas;
        mPointArrayList.add(new PointF(ex, ey));

        // Sub-pen 0 is committed as a path list, except in eraser mode. Sub-pen 1 is always
        // committed as a cropped bitmap.
        if (mSelectedPenIdx == 0) {
            if (isEraserMode()) {
                // Eraser mode with sub-pen 0 draws the last tail with type 0, then saves the
                // erased region of the main canvas as a bitmap.
                SavedPathV2 savedPath = generateNeighborPath(0);
                savedPath.computeBounds(mTempRectF, true);
                draw(canvas, savedPath, mTempRectF, mBoundsPadding, 0, false);

                // mBoundsToAddHistory and the canvas size are passed to PathUtil.computeBounds
                // before the rectangle is used to crop the canvas bitmap.
                PathUtil.computeBounds(mBoundsToAddHistory, 0, canvas.getWidth(), canvas.getHeight());

                Bitmap bitmap = Bitmap.createBitmap(canvas.getBitmap(),
                        mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                        mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
                // The cropped pixels are handed to JniBitmapHolder first, so the temporary bitmap
                // can be recycled right away.
                final JniBitmapHolder bitmapCompressed = new JniBitmapHolder(bitmap);
                bitmap.recycle();

                mBoundsToInvalidate.set(mBoundsToAddHistory);

                return new StackItemBitmapHolder(mContext, bitmapCompressed, mBoundsToAddHistory,
                        mThickness, mColor, mAlpha, isEraserMode(), isXferModeSrcAtop, mBrushType);
            } else {
                // Type 1 rebuilds the whole stroke from the first point, because the step-by-step
                // preview on the alpha canvas is wiped next.
                SavedPathV2 savedPath = generateNeighborPath(1);

                mDrawPaint.setXfermode(null);
                alphaCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                savedPath.computeBounds(mTempRectF, true);
                // A stroke whose bounds have zero size, such as a tap that never moved, returns no
                // history item.
                if ((mTempRectF.left == mTempRectF.right)
                        && (mTempRectF.top == mTempRectF.bottom)) {
                    return null;
                }

                // The full path is redrawn on the main canvas at mAlpha. draw() with type 1
                // returns a StackItemPathListV2 holding the path copies. The paint goes back to
                // 255 afterwards for later drawing on the alpha canvas.
                mDrawPaint.setAlpha(mAlpha);
                StackItem stackItem = draw(canvas, savedPath, mTempRectF, mBoundsPadding, 1, isXferModeSrcAtop);
                mDrawPaint.setAlpha(255);

                return stackItem;
            }
        } else {
            {
                // The last piece of the stroke is drawn exactly as in onTouchMoveBrush, so that
                // the cropped area below includes it.
                mPathMeasure.setPath(currentPath, false);
                final float pathLength = mPathMeasure.getLength();
                mSegmentPath.reset();
                mPathMeasure.getSegment(mStartD, pathLength, mSegmentPath, true);
                mStartD = pathLength;

                if (!mSegmentPath.isEmpty()) {
                    mSegmentPath.computeBounds(mTempRectF, true);
                    draw(usedCanvas, mSegmentPath, mTempRectF, mBoundsPadding, 0, false);

                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                }
            }

            // Crops the collected stroke area from the canvas the stroke was drawn on.
            // Bitmap.createBitmap throws if this rectangle lies outside the bitmap.
            final Bitmap bitmap = Bitmap.createBitmap(
                    isEraserMode() ? canvas.getBitmap() : alphaCanvas.getBitmap(),
                    mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                    mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

            final JniBitmapHolder bitmapCompressed = new JniBitmapHolder(bitmap);

            // For normal strokes, the alpha-canvas pixels are copied onto the main canvas at
            // mAlpha, using SRC_ATOP when requested. The alpha canvas is then cleared for the next
            // stroke.
            if (!isEraserMode()) {
                if (isXferModeSrcAtop) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }
                mDrawPaint.setAlpha(mAlpha);
                canvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
                mDrawPaint.setAlpha(255);
                alphaCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }

            bitmap.recycle();

            mBoundsToInvalidate.set(mBoundsToAddHistory);

            return new StackItemBitmapHolder(mContext, bitmapCompressed, mBoundsToAddHistory,
                    mThickness, mColor, mAlpha, isEraserMode(), isXferModeSrcAtop, mBrushType);
        }
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas alphaCanvas, SavedPathV2 currentPath, float sx, float sy, float ex, float ey) {
        // A second pointer drops the collected points, so the neighbor links restart from the next
        // recorded point.
        if (mPointArrayList != null) {
            mPointArrayList.clear();
        }
    }

    /** 绘制
     * @param canvas BitmapCanvas
     * @param currentPath SavedPathV2
     * @param rect RectF
     * @param boundsPadding int
     * @param type int 0:move, 1:up
     * @param xferModeSrcAtop boolean
     * **/
    protected StackItem draw(BitmapCanvas canvas, SavedPathV2 currentPath, RectF rect, int boundsPadding, int type, boolean xferModeSrcAtop) {
        // The path bounds grow by boundsPadding on each side. For example, rect 10.4..20.6 with
        // padding 3 gives 7..24.
        int left = Math.round(rect.left) - boundsPadding;
        int top = Math.round(rect.top) - boundsPadding;
        int right = Math.round(rect.right) + boundsPadding;
        int bottom = Math.round(rect.bottom) + boundsPadding;
        mBoundsToInvalidate.set(left, top, right, bottom);

        SymmetricalCursor cursor = isSupportSymmetric()
                ? (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY)
                : null;
        // Number of copies to draw: with no symmetry cursor, times is 0 and the loop runs once.
        // With 3 center lines it runs 6 times in rotate mode, each turn 180/3 = 60 degrees. In
        // mirror mode it runs 3 times, each adding the copy and its mirror before turning 360/3 =
        // 120 degrees.
        final int centerLineCount = cursor != null ? cursor.getLineCount() : 0;
        final boolean cursorRotateMode = cursor != null && cursor.isRotateMode();
        final int times = cursor != null ? (cursorRotateMode ? 2 : 1) * centerLineCount - 1 : 0;
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }
        RectF boundFRect = new RectF();
        //type = 0 or 1的情况，需要绘制多条路径时使用
        ArrayList<Path> arrayPath = new ArrayList<Path>();
        for (int i = 0; ; i++) {
            canvas.save();
            canvas.concat(mTmpMatrix);

            if (type == 0 || type == 1) {
                if (mSelectedPenIdx == 0) {
                    //使用copy后的数据
                    SavedPathV2 savedPath = new SavedPathV2(currentPath);
                    savedPath.transform(mTmpMatrix);
                    arrayPath.add(savedPath);
                } else {
                    // Sub-pen 1 copies carry the stroke points so that drawNeighborType2 can draw
                    // links from them. The same transform is applied to the points.
                    SavedNeighborPath linePath = new SavedNeighborPath(currentPath);
                    linePath.setPointList(mPointArrayList);
                    linePath.transform(mTmpMatrix);
                    arrayPath.add(linePath);
                }
            }

            if (cursor != null) {
                float[] centerPoint = cursor.getCenterPoints();
                if (cursorRotateMode) {
                    // 旋转中心线
                    mTmpMatrix.postRotate(180f / centerLineCount, centerPoint[0], centerPoint[1]);
                    // The padded bounds of the original piece are mapped through the matrix of the
                    // next turn, so the invalidate area also covers the rotated copies.
                    boundFRect.set(left, top, right, bottom);
                } else {
                    boundFRect.set(left, top, right, bottom);
                    RectF symBound = new RectF(boundFRect);
                    Matrix symMatrix = new Matrix();
                    // The mirror is a horizontal flip about the center followed by a rotation of
                    // twice the cursor angle. The result is a reflection across the cursor's axis.
                    // preConcat then applies the current turn before the reflection.
                    symMatrix.postScale(-1, 1, centerPoint[0], centerPoint[1]);
                    symMatrix.postRotate(2 * cursor.getRotateAngle(), centerPoint[0], centerPoint[1]);
                    symMatrix.mapRect(symBound);
                    boundFRect.union(symBound);
                    symMatrix.preConcat(mTmpMatrix);
                    if (type == 0 || type == 1) {
                        if (mSelectedPenIdx == 0) {
                            //使用copy后的数据
                            SavedPathV2 savedPath = new SavedPathV2(currentPath);
                            savedPath.transform(symMatrix);
                            arrayPath.add(savedPath);
                        } else {
                            SavedNeighborPath linePath = new SavedNeighborPath(currentPath);
                            linePath.setPointList(mPointArrayList);
                            linePath.transform(symMatrix);
                            arrayPath.add(linePath);
                        }
                    }
                    // 旋转中心线
                    mTmpMatrix.postRotate(360f / centerLineCount, centerPoint[0], centerPoint[1]);
                }
                mTmpMatrix.mapRect(boundFRect);
            }
            canvas.restore();

            // Each turn adds its mapped bounds to the invalidate area. An empty boundFRect, as
            // when there is no cursor, leaves it unchanged.
            mBoundsToInvalidate.union(Math.round(boundFRect.left), Math.round(boundFRect.top),
                    Math.round(boundFRect.right), Math.round(boundFRect.bottom));
            if (i >= times) {
                break;
            }
        }

        if (!arrayPath.isEmpty()) {
            if (mSelectedPenIdx == 0) {
                //所有路径合并后一次绘制
                Path path = new Path();
                for (Path p : arrayPath) {
                    path.addPath(p);
                }

                // With eraser mode and type 1 nothing is drawn here. Eraser touch up calls this
                // method with type 0.
                if (!isEraserMode() || type == 0) {
                    if (!isEraserMode() && xferModeSrcAtop) {
                        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        canvas.drawPath(path, mDrawPaint);
                        mDrawPaint.setXfermode(null);
                    } else {
                        canvas.drawPath(path, mDrawPaint);
                    }
                }

                if (isEraserMode()) {
                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                } else {
                    if (type == 1) {
                        // Only a normal commit, type 1, returns a history item. In that case the
                        // history bounds become exactly the final invalidate area.
                        mBoundsToAddHistory.set(mBoundsToInvalidate);
                        return new StackItemPathListV2(mContext, arrayPath, mBoundsToAddHistory,
                                mThickness, mColor, mAlpha, isEraserMode(), xferModeSrcAtop, mBrushType);
                    }
                }
            } else {
                if (!isEraserMode() && xferModeSrcAtop) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    drawNeighborType2(canvas, arrayPath);
                    mDrawPaint.setXfermode(null);
                } else {
                    drawNeighborType2(canvas, arrayPath);
                }

                // For sub-pen 1, mBoundsToInvalidate is passed to PathUtil.computeBounds with the
                // canvas size, after the neighbor lines have enlarged it.
                PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
            }
        }

        return null;
    }

    /** 依次连接各点，并将每个点与其前第5个点相连**/
    private SavedPathV2 generateNeighborPath(int type) {
        // Type 0 continues from mLastPointIndex for move drawing. Type 1 starts from point 0 for
        // the final commit.
        SavedPathV2 d = new SavedPathV2();
        int startIdx = type == 0 ? mLastPointIndex : 0;
        d.moveTo(mPointArrayList.get(startIdx).x, mPointArrayList.get(startIdx).y);
        for (int i = startIdx + 1; i < mPointArrayList.size(); i++) {
            PointF pointF = mPointArrayList.get(i);
            d.lineTo(pointF.x, pointF.y);

            // Each point from index 5 on also gets a separate line from the point five before it.
            // For points p0..p7, the links are p0-p5, p1-p6 and p2-p7.
            if (i >= 5) {
                PointF pf5 = mPointArrayList.get(i - 5);
                d.moveTo(pf5.x, pf5.y);
                d.lineTo(pointF.x, pointF.y);

                if (type == 0) {
                    // mLastPointIndex moves only when a link was added. Until six points exist,
                    // each move therefore redraws the polyline from the first point.
                    mLastPointIndex = i;
                }
            }
        }
        return d;
    }

    /** 依次连接各点，并将每个点与其前第5个点相连 - 预览**/
    private SavedPathV2 generatePreViewNeighborPath(float[] points) {
        SavedPathV2 d = new SavedPathV2();
        // The points come as a flat array, x at even and y at odd indices. The loop stops before
        // the last pair, so the final point is not joined.
        d.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length - 2; i += 2) {
            d.lineTo(points[i], points[i + 1]);

            if (i >= 10) {
                // Index i-10 is the x of the pair five points earlier, which mirrors the
                // every-fifth-point link in generateNeighborPath.
                d.moveTo(points[i - 10], points[i - 9]);
                d.lineTo(points[i], points[i + 1]);
            }
        }
        return d;
    }

    /**
     * 绘制路径，并在最后一点与距离较近的各点之间绘制半透明连线
     * **/
    private void drawNeighborType2(Canvas canvas, ArrayList<Path> arrayPath) {
        final float minRatio = 0.2f;
        final float thicknessRatio = 0.3f;
        // threshold is compared with the squared distance. With MAX_THICKNESS 12 it is 7200, so
        // points closer than about 84.9 px get a link.
        final int threshold = MAX_THICKNESS * 600;

        for (Path path : arrayPath) {
            // Every path is drawn as a stroke. Only SavedNeighborPath copies carry points and get
            // neighbor links.
            canvas.drawPath(path, mDrawPaint);
            if (!(path instanceof SavedNeighborPath)) {
                continue;
            }

            float[] points = ((SavedNeighborPath) path).getPointList();
            if ((points == null) || (points.length <= 1)) {
                // A copy without points ends the loop, so later copies in the list also get no
                // links.
                break;
            }

            int saveInt = mDrawPaint.getAlpha();
            // Neighbor links use 30% of the current paint alpha. At 255, round(76.5) gives 77.
            mDrawPaint.setAlpha(Math.round(saveInt * thicknessRatio));

            int pointLen = points.length;
            // The last x,y pair is the newest point, and links are drawn from it to every earlier
            // point.
            float mPre = points[pointLen - 2];
            float nPre = points[pointLen - 1];
            for (int i = 0; i < pointLen - 2; i += 2) {
                float x = points[i];
                float y = points[i + 1];

                float p = mPre - x;
                float q = nPre - y;
                if (p * p + q * q < threshold) {
                    // Each link is shortened by 20% of its length at both ends, so only the middle
                    // 60% is drawn. For example, from (100,0) to (0,0) the drawn line runs from
                    // (80,0) to (20,0).
                    float xStart = mPre - p * minRatio;
                    float yStart = nPre - q * minRatio;
                    float xEnd = x + p * minRatio;
                    float yEnd = y + q * minRatio;
                    canvas.drawLine(xStart, yStart, xEnd, yEnd, mDrawPaint);

                    //update dirty region
                    int left = Math.round(Math.min(xStart, xEnd));
                    int top = Math.round(Math.min(yStart, yEnd));
                    int right = Math.round(left + Math.abs(xStart - xEnd));
                    int bottom = Math.round(top + Math.abs(yStart - yEnd));
                    mBoundsToInvalidate.union(left - mBoundsPadding, top - mBoundsPadding,
                            right + mBoundsPadding, bottom + mBoundsPadding);
                }
            }
            // Restores the paint alpha before the next copy, so the 30% factor is not applied
            // twice.
            mDrawPaint.setAlpha(saveInt);
        }
    }

    /**
     * 绘制预览路径，并在距离较近的各点之间绘制半透明连线
     * **/
    private void drawPreviewNeighborType2(Canvas canvas, Path path) {
        // The same distance and shortening rules as drawNeighborType2 apply. Here, though, every
        // pair of earlier points is tested, which costs time proportional to the square of the
        // point count.
        final float minRatio = 0.2f;
        final float thicknessRatio = 0.3f;
        final int threshold = MAX_THICKNESS * 600;

        canvas.drawPath(path, mDrawPaint);
        if (!(path instanceof SavedNeighborPath)) {
            return;
        }

        float[] points = ((SavedNeighborPath) path).getPointList();
        if ((points == null) || (points.length <= 1)) {
            return;
        }

        int saveInt = mDrawPaint.getAlpha();
        mDrawPaint.setAlpha(Math.round(saveInt * thicknessRatio));

        int pointLen = points.length;
        // The last x,y pair is left out as i. Each point i is compared only with points before it,
        // so each pair is drawn once.
        for (int i = 0; i < pointLen - 2; i += 2) {
            float x1 = points[i];
            float y1 = points[i + 1];
            for (int j = 0; j < i; j += 2) {
                float x2 = points[j];
                float y2 = points[j + 1];

                float p = x2 - x1;
                float q = y2 - y1;
                if (p * p + q * q < threshold) {
                    float xStart = x1 + p * minRatio;
                    float yStart = y1 + q * minRatio;
                    float xEnd = x2 - p * minRatio;
                    float yEnd = y2 - q * minRatio;

                    canvas.drawLine(xStart, yStart, xEnd, yEnd, mDrawPaint);
                }
            }
        }
        // Restores the alpha saved before the links were drawn.
        mDrawPaint.setAlpha(saveInt);
    }

}
