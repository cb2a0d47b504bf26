/*
 * Ball-pen brush that draws each stroke twice: first a wider pass in the outline colour, then the
 * normal-width pass in the body colour on top, so the stroke shows a border of mThicknessOutline
 * on each side. The overriding draw collects one transformed copy of the path for each symmetry
 * copy and merges them into one Path. It then paints all outlines before any body, so crossing
 * copies do not cover each other's fill with border. Touch moves repaint the whole stroke on a
 * cleared temp canvas, while committed strokes become path-list history items. Outline colour and
 * thickness are saved and restored with the other palette properties.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathListV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPentoolPathList;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;

public class BrushBallPenOutLine extends BrushBallPen {

    //region Field
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * Outline width added on each side of the body stroke; the outline pass is mThickness + 2 ×
     * this value wide.
     */
    private int mThicknessOutline;
    /**
     * Defaults to black; restoreProperties also treats black as meaning nothing was stored.
     */
    private int mColorOutline = Color.BLACK;
    //endregion

    //region Constructor
    protected BrushBallPenOutLine(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_BALLPEN_OUTLINE);
        //region Variable Initialization
        //값 범위에 대한 변수 초기화
        MAX_THICKNESS=Math.round(context.getResources().getDimension(R.dimen.y200));
        // Thickness range comes from dimension resources, with the minimum kept at least 1; the
        // start thickness below sits one third up the range, so MIN 5 and MAX 200 give round(5 +
        // 195 / 3) = 70.
        MIN_THICKNESS=Math.max(Math.round(context.getResources().getDimension(R.dimen.y5)),1);
        //Thickness 초기 설정
        setThickness(Math.round(MIN_THICKNESS + (MAX_THICKNESS - MIN_THICKNESS)/3.0f));
        // Body colour starts as white, set through setColor so the paint alpha is applied too.
        setColor(Color.WHITE);
        // Outline starts at twice the minimum thickness, for example 10 when MIN is 5.
        mThicknessOutline = MIN_THICKNESS*2;
        //endregion
    }
    //endregion

    //region Override Methods

    @Override
    public void saveProperties() {
        // Outline settings are stored alongside the inherited ball-pen properties.
        super.saveProperties();
        mPaletteSharedPref.saveBallPenOutlineColor(mColorOutline);
        mPaletteSharedPref.saveBallPenOutlineThickness(mThicknessOutline);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // A stored value equal to the default black cannot be told apart from no value, so black
        // is skipped and the current outline colour is kept.
        int outlineColor = mPaletteSharedPref.readBallPenOutlineColor(Color.BLACK);
        if(outlineColor != Color.BLACK){setColorOutline(outlineColor);}
        // The -1 default marks a missing thickness; any other stored value is rounded to an int
        // before being applied.
        float outlineThickness = mPaletteSharedPref.readBallPenOutlineThickness(-1.0f);
        if(outlineThickness != -1.0f){setThicknessOutline(Math.round(outlineThickness));}
    }

    @Override
    public int getMaxThickness() {
        return MAX_THICKNESS;
    }

    @Override
    public int getMinThickness() {
        return MIN_THICKNESS;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        float left = canvas.getWidth() / 2.0f;
        float top = canvas.getHeight() / 2.0f;
        // The outline colour's own alpha is replaced by the brush alpha; for mAlpha 128 the colour
        // becomes 0x80 followed by the outline RGB.
        mDrawPaint.setColor((mColorOutline & 0x00ffffff) | (mAlpha << 24));
        mDrawPaint.setStrokeWidth(mThickness + mThicknessOutline * 2);
        canvas.drawPoint(left, top, mDrawPaint);
        // setColor puts back the body colour and alpha on the shared paint before the smaller body
        // dot is drawn over the outline dot.
        setColor(mColor);
        mDrawPaint.setStrokeWidth(mThickness);
        canvas.drawPoint(left, top, mDrawPaint);
    }

    @Override
    protected float getThicknessForPreviewPencilSize() {
        // The preview size is the full outlined width, body plus both borders.
        return mThickness + mThicknessOutline * 2;
    }



    @Override
    public void drawPreview(Canvas canvas, float ratio) {
        Path p = PathUtil.generatePathForPreView(canvas, getDrawMode(),
                8.0f, mContext);
        if (p != null) {
            mDrawPaint.setColor((mColorOutline&0x00ffffff)|(mAlpha<<24));
            // Only the outline part is scaled by ratio; the body keeps its real thickness.
            mDrawPaint.setStrokeWidth(mThickness + mThicknessOutline * ratio * 2);
            canvas.drawPath(p, mDrawPaint);
            setColor(mColor);
            mDrawPaint.setStrokeWidth(mThickness);
            canvas.drawPath(p, mDrawPaint);
        }
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public boolean isEnableEraser() {
        // The eraser is switched off for this brush.
        return false;
    }

    @Override
    public boolean isDrawTempCanvasWithAlpha() {
        // The temp canvas is not drawn with brush alpha for this brush.
        return false;
    }

    //endregion

    //region Protected Methods
    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathNormal, float touchX, float touchY, float lastX, float lastY) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        // mStartD marks how far along the path has already been handled; only the new stretch from
        // there to the current length is cut out.
        mPathMeasure.setPath(savedPathNormal, false);
        final float len = mPathMeasure.getLength();
        mSegmentPath.reset();
        mPathMeasure.getSegment(mStartD, len, mSegmentPath, true);
        // Advancing mStartD makes the next move measure only what was added after this one.
        mStartD = len;
        if (!mSegmentPath.isEmpty()) {
            mSegmentPath.computeBounds(mSegmentBounds, true);
            BitmapCanvas cv = tempCanvas;
            if (isEraserMode()) {//지우개 모드일때 직접 Canvas에 그리기
                cv = canvas;
            }
            // The temp canvas is always cleared because the whole path, not just the new segment,
            // is repainted next.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The full path is repainted so outline and body stay layered across the whole stroke,
            // but the dirty bounds come from the new segment only; type 0 records no history.
            draw(cv, savedPathNormal, mSegmentBounds, mBoundsPadding, 0, true, false);
        }
        return true;
    }

    //ArrayList<SavedPathV2>로 path들을 기록해두고 나중에 StackItemPathListV2 객체를 생성한다.
    @Override
    protected StackItem draw(BitmapCanvas bitmapCanvas, Path path, RectF path_bound, int padding, int type, boolean drawImmediate, boolean isPenToolOverlay) {
        // Bounds are widened by the outline width as well as the padding, because the outline pass
        // reaches that far past the path.
        int left = (int) (path_bound.left - (mThicknessOutline + padding));
        int top = (int) (path_bound.top - (mThicknessOutline + padding));
        int right = (int) (path_bound.right + padding + mThicknessOutline);
        int bottom = (int) (path_bound.bottom + padding + mThicknessOutline);
        mBoundsToInvalidate.set(left, top, right, bottom);

        SymmetricalCursor symmetricalCursor = null;
        // Symmetry applies only when isSupportSymmetric allows it; otherwise one copy is drawn.
        if(isSupportSymmetric()){
            symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        }
        int lineCount = 0;
        int count = 0;
        boolean isRotateMode = true;
        if (symmetricalCursor != null) {
            lineCount = symmetricalCursor.getLineCount();
            isRotateMode = symmetricalCursor.isRotateMode();
            // Same copy count as the fill brush: 2 × lineCount rotations in rotate mode, or
            // lineCount rotations each with a mirror in mirror mode; lineCount 0 in rotate mode
            // gives count -1 and the loop does not run.
            if (isRotateMode) {
                count = 2 * lineCount;
            } else {
                count = lineCount;
            }
            count -= 1;
        }
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        RectF invalidateRectF = new RectF();
        // Collects every transformed copy so that all outlines can be painted in a single pass
        // before all bodies.
        ArrayList paths = new ArrayList<>();
        for (int i = 0; i <= count; ++i) {
            bitmapCanvas.save();
            bitmapCanvas.concat(mTmpMatrix);
            // Type 0 also builds SavedPathV2 copies, since the preview needs the merged path even
            // though no history item is returned.
            if (type == 0 || type == 1) {
                SavedPathV2 path_hist = new SavedPathV2((SavedPathV2) path);
                path_hist.transform(mTmpMatrix);
                paths.add(path_hist);
            } else if (type == 2) {
                PenToolSavedPath path_hist = new PenToolSavedPath((PenToolSavedPath) path);
                path_hist.transform(mTmpMatrix);
                paths.add(path_hist);
            }

            if (symmetricalCursor != null) {
                float[] centers = symmetricalCursor.getCenterPoints();
                if (isRotateMode) {//내부에서 회전현상
                    mTmpMatrix.postRotate(180f / lineCount, centers[0], centers[1]);
                    invalidateRectF.set(left, top, right, bottom);
                } else {//대칭선을 따라서 대칭현상
                    invalidateRectF.set(left, top, right, bottom);
                    RectF copyRectF = new RectF(invalidateRectF);
                    //대칭선을 따라서 대칭현상
                    Matrix tmpMatrix = new Matrix();
                    // Mirror across the line through the centre at the cursor angle; preConcat
                    // then applies the current rotation before the mirror when the path copy is
                    // transformed.
                    tmpMatrix.postScale(-1, 1, centers[0], centers[1]);
                    tmpMatrix.postRotate(2 * symmetricalCursor.getRotateAngle(),
                            centers[0], centers[1]);
                    tmpMatrix.mapRect(copyRectF);
                    invalidateRectF.union(copyRectF);
                    tmpMatrix.preConcat(mTmpMatrix);

                    if (type == 0 || type == 1) {
                        SavedPathV2 path_hist = new SavedPathV2((SavedPathV2) path);
                        path_hist.transform(tmpMatrix);
                        paths.add(path_hist);
                    } else if (type == 2) {
                        PenToolSavedPath path_hist = new PenToolSavedPath((PenToolSavedPath) path);
                        path_hist.transform(tmpMatrix);
                        paths.add(path_hist);
                    }
                    // After the mirrored copy, the base rotation advances a full 360/lineCount
                    // step.
                    mTmpMatrix.postRotate(360f / lineCount, centers[0], centers[1]);
                }
                mTmpMatrix.mapRect(invalidateRectF);
            }
            bitmapCanvas.restore();
            mBoundsToInvalidate.union((int) invalidateRectF.left, (int) invalidateRectF.top, (int) invalidateRectF.right,
                    (int) invalidateRectF.bottom);
        }
        // An empty list, from a loop that did not run or an unknown type, returns null before
        // anything is painted.
        if(paths.isEmpty()){return null;}
        // Merging the copies into one Path lets each pass be a single draw, so the outline of one
        // copy never lands over the body of another.
        Path tmpPath = new Path();
        for(Path addedPath : (ArrayList<Path>) paths){
            tmpPath.addPath(addedPath);
        }
        //테두리그리기
        mDrawPaint.setColor((mColorOutline & 0x00ffffff) | (mAlpha << 24));
        // Outline pass at mThickness + 2 × mThicknessOutline, using the outline RGB with the brush
        // alpha.
        mDrawPaint.setStrokeWidth(mThickness + mThicknessOutline * 2);
        // With overlay, both passes use SRC_ATOP so they only paint over existing pixels; the
        // xfermode is cleared afterwards on the shared paint.
        if (isPenToolOverlay) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            bitmapCanvas.drawPath(tmpPath, mDrawPaint);
            setColor(mColor);
            mDrawPaint.setStrokeWidth(mThickness);
            bitmapCanvas.drawPath(tmpPath, mDrawPaint);
            mDrawPaint.setXfermode(null);
        }else {
            bitmapCanvas.drawPath(tmpPath, mDrawPaint);
            setColor(mColor);
            mDrawPaint.setStrokeWidth(mThickness);
            bitmapCanvas.drawPath(tmpPath, mDrawPaint);
        }
        // Only types 1 and 2 build history items, and both set mBoundsToAddHistory to the area
        // just invalidated; type 0 falls through to null.
        if (type == 1) {
            mBoundsToAddHistory.set(mBoundsToInvalidate);
            return new StackItemPathListV2(mContext, paths, mBoundsToAddHistory,
                    mThickness, mColor, mAlpha, isEraserMode(),
                    isPenToolOverlay, mColorOutline, mThicknessOutline, mBrushType);
        } else if(type == 2){
            mBoundsToAddHistory.set(mBoundsToInvalidate);
            return new StackItemPentoolPathList(mContext, paths, mBoundsToAddHistory,
                    mThickness, mColor, mAlpha, isEraserMode(),
                    isPenToolOverlay, mColorOutline, mThicknessOutline, mBrushType);
        }
        return null;
    }
    //endregion

    //region Public Methods
    @Override
    public void setAlpha(int alpha) {
        // Changes only the paint alpha and keeps its RGB, and the stored alpha is reused whenever
        // setColor or the outline colour is applied.
        mAlpha = alpha;
        mDrawPaint.setAlpha(alpha);
    }

    @Override
    public void setColor(int color) {
        // The colour's own alpha is overridden by mAlpha, which lets draw restore the body paint
        // after the outline pass with one call.
        mColor = color;
        mDrawPaint.setColor(color);
        mDrawPaint.setAlpha(mAlpha);
    }

    public void setColorOutline(int color){
        // Stored as given; the outline alpha is taken from mAlpha when drawing, not from this
        // colour.
        mColorOutline = color;
    }

    public void setThicknessOutline(int thicknessOutline){
        // Stored as given, with no clamping to the range reported below.
        mThicknessOutline = thicknessOutline;
    }

    public int getColorOutline(){return mColorOutline ;}

    public int getThicknessOutline(){return mThicknessOutline;}

    /**
     * Lower end of the outline range: one third of the minimum thickness, at least 1, so MIN 5
     * gives round(1.67) = 2.
     */
    public int getThicknessOutlineMin(){ return Math.max(Math.round(MIN_THICKNESS / 3.0f), 1);}

    /**
     * Upper end of the outline range: 70% of the maximum thickness, so MAX 200 gives 140.
     */
    public int getThicknessOutlineMax(){ return Math.round(MAX_THICKNESS * 0.7f);}

    //endregion
}
