/*
 * Draws a brush stroke as a filled path, painting the whole interior of the touch path rather than
 * a line along it. Move events repaint the growing path as a preview on the temporary canvas. In
 * eraser mode the path is painted straight onto the main canvas. On touch up the final path is
 * committed to the main canvas and returned as a history item. The private draw routine repeats
 * each path for every copy the symmetry cursor asks for, in rotate or mirror mode. It also widens
 * mBoundsToInvalidate to cover every copy, and it is shared by the touch and pen-tool paths.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPentoolPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemSet;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

public class BrushBallPenFill extends AbstractBrush {

    //region Constructor
    protected BrushBallPenFill(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_BALLPEN_FILL);
        // FILL style paints the closed interior of the path; round cap and join only matter if the
        // style is later switched to a stroke.
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setColor(mColor);
    }
    //endregion

    //region Override Methods
    @Override
    public int getMaxThickness() {
        // Both thickness limits are 0 because a filled area has no stroke width to choose.
        return 0;
    }

    @Override
    public int getMinThickness() {
        return 0;
    }

    /**
     * Left empty, so this brush shows no single-point pencil preview.
     */
    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    @Override
    public void drawPreview(Canvas canvas, float ratio) {
        // The preview sample path is drawn with the fill paint; the ratio argument is not used
        // here.
        Path p = PathUtil.generatePathForPreView(canvas, getDrawMode(),
                8.0f, mContext);
        if (p != null) {
            canvas.drawPath(p, mDrawPaint);
        }
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isSupportChangeThickness() {
        // Matches the zero thickness range above, so thickness controls should not apply to this
        // brush.
        return false;
    }

    @Override
    public void release() {

    }
    //endregion

    //region Protected Methods


    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float touchX, float touchY) {
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float touchX, float touchY, float lastX, float lastY) {
        // Shape modes get no live preview here; returning false leaves the move unhandled by this
        // brush.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        // Bounds are computed from the full path each time, so the dirty area grows with the whole
        // shape, not just the newest segment.
        RectF bound = new RectF();
        savedPath.computeBounds(bound, true);
        BitmapCanvas cv = tempCanvas;
        // The eraser paints straight onto the main canvas, so its effect shows at once and the
        // temp canvas is left as it is.
        if (isEraserMode()) {
            cv = canvas;
        } else {
            // The temp canvas is wiped first because the whole path is repainted each move;
            // without the clear, earlier fill previews would pile up.
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        // Type 0 draws without building history items, so draw returns null here and the result is
        // ignored.
        draw(cv, savedPath, bound, 0, false);
        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float touchX, float touchY, float lastX, float lastY) {

    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathNormal, SavedPathV2 savedPathFigure, float touchX, float touchY, float lastX, float lastY, boolean isPenToolLearning, boolean isPenToolOverlay) {
        SavedPathV2 savedPath = null;
        // Normal mode commits the freehand path and the three figure modes commit the shape path;
        // any other mode leaves savedPath null and nothing is recorded.
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                savedPath = savedPathNormal;
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                savedPath = savedPathFigure;
                break;
            default:
                break;
        }
        if (savedPath != null) {
            //목본위에 그려진 그림자(Preview)를 지우기 위하여 temp에 그려진 내용을 지운다.
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            RectF bound = new RectF();
            // The check below goes on only when the bounds have size on at least one axis; a path
            // whose bounds shrink to one point, such as a tap with no movement, returns null.
            savedPath.computeBounds(bound, true);
            //paint를 지웠을때에는 추가할 객체를 만들지 않고 그 대신에 bitmap을 기록한다.
            if (bound.left != bound.right ||
                    bound.top != bound.bottom) {
                if (isEraserMode()) {
                    // In eraser mode the erasing was already painted onto the canvas during the
                    // move, so history keeps a pixel snapshot of the mBoundsToAddHistory area
                    // instead of a path; Bitmap.createBitmap throws if that area runs outside the
                    // canvas bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(canvas.getBitmap(),
                            mBoundsToAddHistory.left,
                            mBoundsToAddHistory.top,
                            mBoundsToAddHistory.width(),
                            mBoundsToAddHistory.height());
                    JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
                    // The local bitmap is recycled right after being wrapped, so the holder must
                    // not depend on it afterwards.
                    bitmap.recycle();
                    return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness,
                            mColor, mAlpha, isEraserMode(), isPenToolOverlay, mBrushType);
                } else {
                    // Type 1 paints onto the main canvas and builds one StackItemPathV2 per
                    // symmetric copy.
                    StackItemSet stackItemSet = draw(canvas, savedPath, bound, 1, isPenToolOverlay);
                    // History bounds grow to include the area just painted, and the invalidate
                    // rect is then set to the same union, so the redraw covers everything the item
                    // records.
                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                    stackItemSet.setBound(mBoundsToAddHistory);
                    mBoundsToInvalidate.set(mBoundsToAddHistory);
                    return stackItemSet;
                }
            }
        }
        // Reached for unhandled draw modes and for paths whose bounds have no size, so no history
        // item is added.
        return null;
    }
    //endregion

    //region PenToolSavedPath Only
    @Override
    public StackItem drawPenTool(BitmapCanvas bitmapCanvas, BitmapCanvas tempCanvas, PenToolSavedPath penToolSavedPath, boolean isPenToolOverlay) {
        RectF bounds = new RectF();
        penToolSavedPath.computeBounds(bounds, true);
        // Type 2 records each copy as a StackItemPentoolPath instead of a StackItemPathV2.
        StackItemSet stackItemSet = draw(bitmapCanvas, penToolSavedPath, bounds, 2, isPenToolOverlay);
        // Unlike touch up, history bounds are replaced, not unioned, with the area just painted.
        mBoundsToAddHistory.set(mBoundsToInvalidate);
        stackItemSet.setBound(mBoundsToAddHistory);
        return stackItemSet;
    }

    /**
     * Ignores the request, so the mode stays whatever the base class already holds.
     */
    @Override
    public void setDrawMode(Palette.DRAW_MODE drawMode) {

    }
    //endregion

    //region Private Methods
    private StackItemSet draw(BitmapCanvas bitmapCanvas, Path path, RectF path_bound, int type, boolean isPenToolOverlay) {
        // type selects the output: 0 only paints and returns null, 1 records SavedPathV2 copies, 2
        // records PenToolSavedPath copies; casting the path to the wrong class for its type
        // throws.
        StackItemSet stackItemSet = null;
        if (type != 0) {
            stackItemSet = new StackItemSet();
        }
        // Bounds are padded by mBoundsPadding and cast to int; the cast truncates toward zero, so
        // a fractional edge such as 10.7 becomes 10 before padding.
        int padding = mBoundsPadding;
        int left = (int) path_bound.left - padding;
        int top = (int) path_bound.top - padding;
        int right = (int) path_bound.right + padding;
        int bottom = (int) path_bound.bottom + padding;
        mBoundsToInvalidate.set(left, top, right, bottom);

        // With no symmetry cursor, count stays 0 and the loop below runs once with an identity
        // matrix.
        SymmetricalCursor symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        int lineCount = 0;
        int count = 0;
        boolean isRotateMode = true;
        if (symmetricalCursor != null) {
            lineCount = symmetricalCursor.getLineCount();
            isRotateMode = symmetricalCursor.isRotateMode();
            if (isRotateMode) {
                // Rotate mode makes 2 × lineCount copies at 180/lineCount degree steps; for
                // lineCount 3 that is 6 copies, 60 degrees apart, which together go once around
                // the circle.
                count = 2 * lineCount;
            } else {
                // Mirror mode runs lineCount times, and each pass also draws a mirrored copy, so
                // lineCount 4 gives 8 copies at 90 degree steps.
                count = lineCount;
            }
            count -= 1;
        }

        // The matrix field is reused between calls and reset to identity here, so each call starts
        // from an untransformed first copy.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        RectF invalidateRectF = new RectF();
        // Each pass draws the path under the current mTmpMatrix, then advances that matrix for the
        // next copy.
        for (int i = 0; i <= count; i++) {
            bitmapCanvas.save();
            bitmapCanvas.concat(mTmpMatrix);
            // SRC_ATOP paints only where the destination already has pixels; the xfermode is
            // cleared right after, so later draws with the shared paint are not affected.
            if (!isEraserMode() && isPenToolOverlay) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                bitmapCanvas.drawPath(path, mDrawPaint);
                mDrawPaint.setXfermode(null);
            } else {
                bitmapCanvas.drawPath(path, mDrawPaint);
            }

            // Each history copy clones the path and bakes the current matrix into it, so the
            // stored items need no canvas transform when replayed.
            if (type == 1) {
                SavedPathV2 path_hist = new SavedPathV2((SavedPathV2) path);
                path_hist.transform(mTmpMatrix);
                StackItemPathV2 stackItemPathV2 = new StackItemPathV2(mContext, path_hist, mBoundsToAddHistory,
                        mThickness, mColor, mAlpha, isEraserMode(), isPenToolOverlay, mBrushType);
                stackItemSet.addStackItem(stackItemPathV2);
            } else if (type == 2) {
                PenToolSavedPath path_hist = new PenToolSavedPath((PenToolSavedPath) path);
                path_hist.transform(mTmpMatrix);
                StackItemPentoolPath stackItemPathV2 = new StackItemPentoolPath(mContext, path_hist,
                        mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(),
                        isPenToolOverlay, mBrushType);
                stackItemSet.addStackItem(stackItemPathV2);
            }

            if (symmetricalCursor != null) {
                float[] orgArray = symmetricalCursor.getCenterPoints();
                if (isRotateMode) {//내부에서 회전 현상
                    // Rotate mode advances by 180/lineCount degrees about the cursor centre; the
                    // padded bounds are then mapped through the advanced matrix below.
                    mTmpMatrix.postRotate(180f / lineCount, orgArray[0], orgArray[1]);
                    invalidateRectF.set(left, top, right, bottom);
                } else {//대칭 대응선을 따라서 대칭현상
                    invalidateRectF.set(left, top, right, bottom);
                    RectF copyRectF = new RectF(invalidateRectF);

                    Matrix tmpMatrix = new Matrix();
                    // Scaling x by -1 about the centre and then rotating by twice the cursor angle
                    // reflects across the line through the centre at that angle.
                    tmpMatrix.postScale(-1, 1, orgArray[0], orgArray[1]);
                    tmpMatrix.postRotate(2 * symmetricalCursor.getRotateAngle(),
                            orgArray[0], orgArray[1]);
                    bitmapCanvas.save();
                    bitmapCanvas.concat(tmpMatrix);
                    if (!isEraserMode() && isPenToolOverlay) {
                        mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                        bitmapCanvas.drawPath(path, mDrawPaint);
                        mDrawPaint.setXfermode(null);
                    } else {
                        bitmapCanvas.drawPath(path, mDrawPaint);
                    }
                    bitmapCanvas.restore();

                    tmpMatrix.mapRect(copyRectF);
                    invalidateRectF.union(copyRectF);

                    tmpMatrix.preConcat(mTmpMatrix);
                    if (type == 1) {
                        SavedPathV2 path_hist = new SavedPathV2((SavedPathV2) path);
                        path_hist.transform(tmpMatrix);
                        StackItemPathV2 stackItemPathV2 = new StackItemPathV2(mContext, path_hist, mBoundsToAddHistory,
                                mThickness, mColor, mAlpha, isEraserMode(), isPenToolOverlay, mBrushType);
                        stackItemSet.addStackItem(stackItemPathV2);
                    } else if (type == 2) {
                        PenToolSavedPath path_hist = new PenToolSavedPath((PenToolSavedPath) path);
                        path_hist.transform(tmpMatrix);
                        StackItemPentoolPath stackItemPathV2 = new StackItemPentoolPath(mContext, path_hist,
                                mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(),
                                isPenToolOverlay, mBrushType);
                        stackItemSet.addStackItem(stackItemPathV2);
                    }
                    // After the mirrored copy, the base matrix turns by a full 360/lineCount step
                    // to the next mirror pair.
                    mTmpMatrix.postRotate(360f / lineCount, orgArray[0], orgArray[1]);
                }
                // Without a symmetry cursor invalidateRectF stays empty, and Rect.union with an
                // empty rectangle leaves mBoundsToInvalidate as it was.
                mTmpMatrix.mapRect(invalidateRectF);
            }
            bitmapCanvas.restore();
            mBoundsToInvalidate.union((int) invalidateRectF.left, (int) invalidateRectF.top, (int) invalidateRectF.right,
                    (int) invalidateRectF.bottom);
        }
        return stackItemSet;
    }
    //endregion
}
