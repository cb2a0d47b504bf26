/*
 * Draws a neon stroke by painting each path twice with one shared Paint: first a wide, blurred
 * stroke in the brush color, then a narrower white highlight with less blur and lower alpha.
 * During a finger move, only normal draw mode paints; it clears the temporary canvas and redraws
 * the whole path there. On touch up, the chosen path is drawn onto the layer canvas and wrapped in
 * a StackItemSet for history, and pen-tool paths follow the same route with their own history item
 * type. Every thickness change rebuilds both blur filters, and mStartD carries the measured path
 * length from one move event to the next.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemNeonPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemNeonPentoolPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemSet;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

// 네온펜
public class BrushNeon extends AbstractBrush {
    private final int MAX_THICKNESS;
    /**
     * Both limits come from dimension resources in pixels; the minimum is clamped to at least 1 so
     * the thickness can never be zero.
     */
    private final int MIN_THICKNESS;
    private final PathMeasure mPathMeasure;
    private final Path mSegmentPath;
    private final RectF mSegmentBounds;
    private BlurMaskFilter mBgBlur, mHighlightBlur;
    /**
     * Path length that was already measured at the previous move event; touch down resets it to 0
     * and each move sets it to the full length.
     */
    private float mStartD;

    protected BrushNeon(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_NEON);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y60));
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y15)), 1);

        mColor = Color.GREEN;
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setColor(mColor);

        // The starting width is 1.3 times the minimum, e.g. a minimum of 15 gives round(19.5) =
        // 20; this call also goes through the override below, so the blur filters exist before any
        // drawing.
        setThickness(Math.round(MIN_THICKNESS * 1.3f));

        mPathMeasure = new PathMeasure();
        mSegmentPath = new Path();
        mSegmentBounds = new RectF();
    }

    /**
     * 블러 굵기 설정
     */
    private void setUpBlurMask() {
        // Blur radii scale with width, e.g. thickness 20 gives a background radius of 12 and a
        // highlight radius of about 3.3.
        mBgBlur = new BlurMaskFilter((float)mThickness * 3 / 5, BlurMaskFilter.Blur.NORMAL);
        mHighlightBlur = new BlurMaskFilter((float)mThickness / 6, BlurMaskFilter.Blur.NORMAL);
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
    public boolean isEnableEraser() {
        // Neither the eraser nor symmetric drawing is offered; draw() paints only one position.
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        return false;
    }

    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        // The filters hold a fixed radius, so they must be rebuilt after every width change or the
        // glow would keep the old size.
        setUpBlurMask();
    }

    @Override
    public void drawPreview(Canvas canvas, float touchUpX) {
        // 미리보기 모드를 위해 임의의 Path를 생성
        Path path = PathUtil.generatePathForPreView(canvas, getDrawMode(), 8.0f, mContext);
        // The helper can return no path, and then nothing is drawn.
        if(path != null) {
            drawNeon(canvas, path);
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        Path path = new Path();

        // A 0.1 px segment at the canvas center is enough for the round caps and blur to show a
        // dot of the real stroke size.
        float x = ((float)canvas.getWidth())/2;
        float y = ((float)canvas.getHeight())/2;

        path.moveTo(x, y);
        // 네온펜은 이렇게만 해줘도 이쁘게 표현됨
        path.lineTo(x + 0.1f, y + 0.1f);

        drawNeon(canvas, path);
    }

    @Override
    protected float getThicknessForPreviewPencilSize() {
        // Reports 1.6 times the width, e.g. 20 gives 32, because the blur spreads the glow past
        // the stroke width.
        return mThickness + mThickness * 0.6f;
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, float x, float y) {
        // Down 이벤트 무시하고, Move 이벤트에서 그림
        mStartD = 0f;
        // Returning false means nothing is drawn on touch down.
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, SavedPathV2 path, float x, float y, float prevX, float prevY) {
        // In the figure modes nothing is painted while moving; the shape is drawn only on touch
        // up.
        if(getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        mPathMeasure.setPath(path, false);

        float d = mPathMeasure.getLength();
        mSegmentPath.reset();
        // Only the newly added piece, from mStartD to the current length, is extracted, so the
        // invalidate bounds cover just the latest part of the stroke.
        mPathMeasure.getSegment(mStartD, d, mSegmentPath, true);
        mStartD = d;

        if (!mSegmentPath.isEmpty()) {
            mSegmentPath.computeBounds(mSegmentBounds, true);
            // The whole path is redrawn each time, so the canvas must be cleared first or
            // overlapping translucent passes would build up.
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Type 0 draws with no history item, so draw() returns null here.
            draw(tempCanvas, path, mSegmentBounds, 0, false);
        }
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, SavedPathV2 normalDrawPath, SavedPathV2 symmetricDrawPath, float touchDownX, float touchDownY, float touchUpX, float touchUpY, boolean recordHistory, boolean isClippedToLayer) {
        SavedPathV2 path;

        // Normal mode uses the finger path and the line, rect and oval modes use the figure path;
        // any other mode leaves path null, and the method then returns null.
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                // 직접 그렸을(!=도형그리기) 때
                path = normalDrawPath;
                break;
            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                path = symmetricDrawPath;
                break;
            default:
                path = null;
                break;
        }

        if (path != null) {
            // temp 캔버스 지우고, 그려진 Path의 bounds 를 구한 후 draw() 함수로 그림.
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // bound 사이즈가 0x0 이면 그리지 않음.
            if(bounds.left != bounds.right || bounds.top != bounds.bottom) {
                StackItemSet stackItemSet = draw(layerCanvas, path, bounds, 1, isClippedToLayer);

                // 그려진 영역(mBoundsToInvalidate)을 히스토리 bounds 에 합치고, 그 bounds 로 invalidate 영역을 맞춤
                mBoundsToAddHistory.union(mBoundsToInvalidate);
                stackItemSet.setBound(mBoundsToAddHistory);
                mBoundsToInvalidate.set(mBoundsToAddHistory);
                return stackItemSet;
            }
        }
        return null;
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, PenToolSavedPath path, boolean isClippedToLayer) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        StackItemSet stackItemSet = draw(layerCanvas, path, bounds, 2, isClippedToLayer);
        // Unlike touch up, the history bounds are replaced by the drawn area instead of being
        // merged with it.
        mBoundsToAddHistory.set(mBoundsToInvalidate);
        stackItemSet.setBound(mBoundsToAddHistory);
        return stackItemSet;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, SavedPathV2 normalDrawPath, float touchDownX, float touchDownY, float touchUpX, float touchUpY) {

    }

    private void drawNeon(Canvas canvas, Path neonPath) {
        // 하이라이트 알파값(mAlpha - 30)이 음수가 되지 않도록 최소 30으로 맞춤
        if(mAlpha < 30) {
            mAlpha = 30;
        }

        // 외부 네온 긋기
        mDrawPaint.setStrokeWidth(mThickness);
        mDrawPaint.setColor(mColor);
        mDrawPaint.setAlpha(mAlpha);
        mDrawPaint.setMaskFilter(mBgBlur);
        canvas.drawPath(neonPath, mDrawPaint);

        // 내부 하이라이트 그리기
        mDrawPaint.setStrokeWidth((float) mThickness / 3);
        mDrawPaint.setColor(Color.WHITE);
        // After the clamp above, an alpha of 30 gives a fully transparent highlight; the clamp
        // also writes 30 back into mAlpha, which history items then record.
        mDrawPaint.setAlpha(mAlpha - 30);
        mDrawPaint.setMaskFilter(mHighlightBlur);
        canvas.drawPath(neonPath, mDrawPaint);
    }

    /**
     * Type 0 is live drawing and returns null, type 1 records a SavedPathV2 and type 2 records a
     * PenToolSavedPath, so the path passed in must match its type.
     */
    private StackItemSet draw(BitmapCanvas canvas, Path path, RectF bounds, int type, boolean isClippedToLayer) {
        StackItemSet set = null;
        if (type != 0) {
            set = new StackItemSet();
        }

        // 네온펜, path는 실질적으로 선 길이는 동일하지만 thickness=굵기에 따라서 그려지는 길이가 다소 차이가 납니다.
        int left, top, right, bottom;
        // The margin grows with width to hold the blur, e.g. thickness 20 gives 36, so bounds
        // (100,100,200,150) become (64,64,236,186).
        float inset = mThickness * 1.7f + 2;
        left = Math.round(bounds.left - inset);
        top = Math.round(bounds.top - inset);
        right = Math.round(bounds.right + inset);
        bottom = Math.round(bounds.bottom + inset);
        mBoundsToInvalidate.set(left, top, right, bottom);

        // The matrix is reset to identity, so concat leaves drawing unchanged and each transformed
        // copy keeps the path's coordinates.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        RectF resBounds = new RectF();
        // 한 번만 그림 (대칭그리기 미지원)
        int numOfSymmetricalPositions = 1;
        for(int i=0 ; i<numOfSymmetricalPositions ; i++) {
            canvas.save();
            canvas.concat(mTmpMatrix);

            if(type == 1) {
                if(!isEraserMode() && isClippedToLayer) {
                    // SRC_ATOP keeps the neon only where the layer already has pixels; the
                    // xfermode is cleared afterwards so later draws with this paint are not
                    // clipped.
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    drawNeon(canvas, path);
                    mDrawPaint.setXfermode(null);
                } else {
                    drawNeon(canvas, path);
                }

                // The history item gets its own path object built from the drawn path, so it does
                // not share the live SavedPathV2.
                SavedPathV2 transformPath = new SavedPathV2((SavedPathV2)path);
                transformPath.transform(mTmpMatrix);
                set.addStackItem(new StackItemNeonPathV2(
                        mContext,
                        transformPath,
                        mBoundsToAddHistory,
                        mThickness,
                        mColor,
                        mAlpha,
                        isClippedToLayer,
                        mBrushType
                ));
            } else if(type == 2) {
                if(!isEraserMode() && isClippedToLayer) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    drawNeon(canvas, path);
                    mDrawPaint.setXfermode(null);
                } else {
                    drawNeon(canvas, path);
                }

                // Same recording as type 1, but for a path coming from the pen tool.
                PenToolSavedPath transformPath = new PenToolSavedPath((PenToolSavedPath)path);
                transformPath.transform(mTmpMatrix);

                set.addStackItem(
                        new StackItemNeonPentoolPath(
                                mContext,
                                transformPath,
                                mBoundsToAddHistory,
                                mThickness,
                                mColor,
                                mAlpha,
                                isClippedToLayer,
                                mBrushType
                        )
                );

            } else {
                drawNeon(canvas, path);
            }

            canvas.restore();

            mBoundsToInvalidate.union(
                    Math.round(resBounds.left),
                    Math.round(resBounds.top),
                    Math.round(resBounds.right),
                    Math.round(resBounds.bottom)
            );
        }

        // Stays null for type 0, because no set was created.
        return set;
    }

    @Override
    public void release() {

    }
}
