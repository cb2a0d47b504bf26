/*
 * Implements a pencil brush that draws by stamping a colour-tinted texture tip, with a random
 * rotation, at every point of a stroke. The tip is rebuilt whenever the colour, thickness or
 * sub-pen changes. Each freehand stroke fades in: touch down sets width and alpha to 65% and 30%
 * of their targets, two 80 ms animators raise them during moves, and touch up tapers them back
 * down. Move segments are held back by one step so the last one can join the taper. Each draw
 * renders points into an offscreen bitmap sized to the dirty bounds, then stamps it onto the temp
 * canvas, or erases it from the main canvas, once per symmetry copy. Touch up also snapshots the
 * changed region into an undo item.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * The class listens to both of its own animators through one onAnimationUpdate, which tells the
 * width and alpha animators apart by identity.
 */
public class BrushPencil extends AbstractBrush implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Starting width factor for normal strokes and figure lines, e.g. thickness 30 starts at 19.5
     * px.
     */
    public static final float INIT_THICKNESS_RATE = 0.65f;
    /**
     * Starting alpha factor, applied only to normal strokes, e.g. alpha 255 starts at 76.5, which
     * setAlpha truncates to 76.
     */
    public static final float INIT_ALPHA_RATE = 0.3f;
    /**
     * Compared against a float index that steps by 2 over x,y pairs, so it covers the first and
     * last 12 points, which matches the 12f divisor used for the ramp steps.
     */
    public static final int PADDING_POINT_COUNT = 24;
    /**
     * Tip textures offered as sub-pens; mSelectedPenIdx indexes this array and is clamped to its
     * bounds.
     */
    private static final int[] sSubPenResIds = new int[]{
                                                    R.drawable.pencil_brush1,
                                                    R.drawable.pencil_brush2,
                                                    R.drawable.pencil_brush3,
                                                    R.drawable.pencil_brush4,
                                                    R.drawable.pencil_brush5,
                                                    R.drawable.pencil_brush6,
                                                    R.drawable.pencil_brush8,
                                                    R.drawable.pencil_brush9,
                                                    R.drawable.pencil_brush10,
                                                    R.drawable.pencil_brush12
                                                    };
    /**
     * Supplies the 0–359 degree rotation given to each stamp, so repeated stamps do not show a
     * visible pattern.
     */
    private final Random mRandom = new Random();
    /**
     * Reused for every stamp and reset before each use, so no transform carries over from the
     * previous point.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Holds at most one pending move segment during a stroke; it is drawn on the next move or
     * merged into the taper on touch up.
     */
    private final ArrayList<PointsInfo> mPointArrayList = new ArrayList<>();
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    /**
     * Square tip of side mThickness, tinted with mColor; stamps scale it by width / mThickness, so
     * its size must track the thickness.
     */
    private Bitmap mPencilBitmap;
    private int mSelectedPenIdx = 0;
    private ValueAnimator mValueAnimator;
    /**
     * Live ramp target for width, written by the animator and read by drawMovePathPoint.
     */
    private float mCurrentStrokeWidth;
    private float mCurrentAlpha;
    private ValueAnimator mAlphaValueAnimator;

    /**
     * MIN_THICKNESS is kept at 1 px or more. The initial thickness is a third of the maximum, e.g.
     * a maximum of 80 gives round(26.67) = 27. The paint is set up before setThickness, because
     * setThickness builds the tip from mColor.
     */
    protected BrushPencil(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_PENCIL);

        Resources res = context.getResources();

        MAX_THICKNESS = Math.round(res.getDimension(R.dimen.y80));
        MIN_THICKNESS = Math.max(Math.round(res.getDimension(R.dimen.y3)), 1);

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);

        setThickness(Math.round((float) MAX_THICKNESS / 3));
    }

    @Override
    public int getSubPenText() {
        return R.string.sub_type;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    /**
     * Values out of range are clamped, e.g. -3 becomes 0 and 12 becomes 9. The custom brush fields
     * are cleared before the rebuild because updatePencilBitmap tries the custom brush first and
     * falls back to the resource at mSelectedPenIdx only when that returns null.
     */
    @Override
    public void setSelectSubPenIndex(int index) {
        mCustomBrushFilePath = null;
        mCustomBrushPosition = -1;
        if (index < 0) {
            index = 0;
        } else if (index >= sSubPenResIds.length) {
            index = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = index;
        updatePencilBitmap();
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
    public boolean isSupportLazyDrawing() {
        return true;
    }

    @Override
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    /**
     * Erasing is applied in draw(), where the finished offscreen bitmap is composited with
     * DST_OUT, so the stroke paint itself keeps no transfer mode.
     */
    @Override
    public void setEraserMode(boolean flag) {
        super.setEraserMode(flag);
        mDrawPaint.setXfermode(null);
    }

    /**
     * The colour is baked into the tip bitmap, so the tip must be rebuilt for a new colour to
     * show.
     */
    @Override
    public void setColor(int color) {
        super.setColor(color);
        updatePencilBitmap();
    }

    /**
     * mBoundsPadding is half the diagonal of the square tip, so a tip rotated to any angle stays
     * inside the padded bounds, e.g. thickness 20 gives sqrt(100 + 100) = 14.14, stored as 14. The
     * tip bitmap is rebuilt at the new size.
     */
    @Override
    public void setThickness(int thickness) {
        mThickness = thickness;
        mDrawPaint.setStrokeWidth(mThickness);

        double pow = Math.pow((mThickness * 0.5), 2);
        mBoundsPadding = (int) Math.sqrt(pow + pow);

        updatePencilBitmap();
    }

    @Override
    public boolean isSupportCustomBrush() {
        return true;
    }

    /**
     * The preview is stamped directly onto the given canvas, so the eraser's DST_OUT is set on the
     * paint here rather than in draw(). Point spacing is the unit distance scaled to the preview,
     * and a null point array draws nothing.
     */
    @Override
    public void drawPreview(Canvas canvas, float scale) {
        if (isEraserMode()) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            mDrawPaint.setXfermode(null);
        }

        float[] ptA = PathUtil.generatePointsForPreView(canvas, getDrawMode(), (getUnitDistance() * scale), 8, mContext);
        if (ptA != null) {
             drawTotalPathPointsPreView(canvas, ptA, scale);
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }


    /**
     * Resets the ramp to its starting width and alpha and drops any segment left from an earlier
     * stroke. Returning false means nothing was drawn yet.
     */
    @Override
    protected boolean onTouchDownBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, float x, float y) {
        mCurrentStrokeWidth = mThickness * INIT_THICKNESS_RATE;
        mCurrentAlpha = mAlpha * INIT_ALPHA_RATE;
        mPointArrayList.clear();
        mDrawPaint.setStrokeWidth(mCurrentStrokeWidth);
        mDrawPaint.setAlpha((int) mCurrentAlpha);
        mDrawPaint.setXfermode(null);
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float x, float y, float dx, float dy) {
        // Only freehand strokes draw while moving; figure modes are rendered once, on touch up.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            // The null checks start each animator once per stroke. Both run linearly from the
            // starting value to the full value over 80 ms, and touch up or a second pointer
            // cancels and clears them.
            if (mValueAnimator == null) {
                mValueAnimator = ValueAnimator.ofFloat(mCurrentStrokeWidth, mThickness);
                mValueAnimator.setInterpolator(new LinearInterpolator());
                mValueAnimator.addUpdateListener(this);
                mValueAnimator.setDuration(80);
                mValueAnimator.start();
            }
            if (mAlphaValueAnimator == null) {
                mAlphaValueAnimator = ValueAnimator.ofFloat(mCurrentAlpha, mAlpha);
                mAlphaValueAnimator.setInterpolator(new LinearInterpolator());
                mAlphaValueAnimator.addUpdateListener(this);
                mAlphaValueAnimator.setDuration(80);
                mAlphaValueAnimator.start();
            }
            // The first segment is only queued. From then on, each move draws the segment queued
            // before it and queues the new one, so one segment is always held back for the taper
            // on touch up.
            if (mPointArrayList.size() < 1) {
                mPointArrayList.add(new PointsInfo(points, mBoundsToInvalidate));
            } else {
                PointsInfo removedInfo = mPointArrayList.remove(0);
                mPointArrayList.add(new PointsInfo(points, mBoundsToInvalidate));
                // The bounds to redraw are those saved with the older segment, not those of the
                // segment just read. draw() then widens them for symmetry copies, and the result
                // is added to the history region.
                mBoundsToInvalidate.set(removedInfo.bounds);
                draw(mainCanvas, tempCanvas, mBoundsToInvalidate, removedInfo, null, null, 0);
                mBoundsToAddHistory.union(mBoundsToInvalidate);
            }
            return true;
        }
        return true;
    }

    /**
     * For freehand strokes, cancels the animators so they stop changing the ramp values, then
     * draws the held-back segment plus the last points as one tapered batch. Figure modes instead
     * clear the temp canvas and draw the figure path. The history region is then cut into a bitmap
     * for the undo item and merged onto the main canvas.
     */
    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, SavedPathV2 figurePath,
                                       float sx, float sy, float ex, float ey, boolean involveBorder, boolean needToClip) {

        SavedPathV2 targetPath;
        switch (getDrawMode()) {
            case DRAW_NORMAL:
                if (mValueAnimator != null) {
                    mValueAnimator.cancel();
                    mValueAnimator = null;
                }

                if (mAlphaValueAnimator != null) {
                    mAlphaValueAnimator.cancel();
                    mAlphaValueAnimator = null;
                }
                float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
                // Joins the bounds of the queued segment with those of the final points, so the
                // single tapered draw covers both.
                for (PointsInfo pointsInfo : mPointArrayList) {
                    mBoundsToInvalidate.union(pointsInfo.bounds);
                }
                if (points != null && points.length > 1) {
                    mPointArrayList.add(new PointsInfo(points, null));
                }
                // Flattens the queued segment and the final points, in that order, into one x,y
                // list, so the taper starts from where the last move segment stopped.
                ArrayList<Float> ptL = new ArrayList<>();
                for (PointsInfo pointsInfo : mPointArrayList) {
                    float[] points2 = pointsInfo.points;
                    for (float p : points2) {
                        ptL.add(p);
                    }
                }
                mPointArrayList.clear();
                targetPath = null;
                draw(mainCanvas, tempCanvas, mBoundsToInvalidate, null, ptL, null, 1);
                break;

            case DRAW_FIGURE_LINE:
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:
                targetPath = figurePath;
                break;

            default:
                targetPath = null;
                break;
        }

        if (targetPath != null) {
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // A null point array ends the stroke with no undo item and leaves the main canvas
            // unchanged.
            float[] pArr = getPointsFromPath(targetPath, 0, mBoundsToInvalidate);
            if (pArr == null) {
                return null;
            }
            draw(mainCanvas, tempCanvas, mBoundsToInvalidate, null, null, pArr, 3);
        }

        mBoundsToAddHistory.union(mBoundsToInvalidate);
        // An eraser stroke was already applied to the main canvas, so the snapshot is taken from
        // there. Otherwise the stroke lives only on the temp canvas until it is merged below.
        Bitmap bmp = Bitmap.createBitmap(isEraserMode() ? mainCanvas.getBitmap() : tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        JniBitmapHolder outBitmapHolder = new JniBitmapHolder(bmp);

        // Alpha is set to 255 because each stamp already carries its own alpha. With needToClip,
        // SRC_ATOP keeps the stroke only where the main canvas already has pixels, and that mode
        // stays on the paint until a later call resets it.
        if (!isEraserMode()) {
            if (needToClip) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }
            mDrawPaint.setAlpha(255);
            mainCanvas.drawBitmap(bmp, null, mBoundsToAddHistory, mDrawPaint);
        }
        // bmp is recycled only after the holder has been built from it and it has been drawn to
        // the main canvas.
        bmp.recycle();
        mBoundsToInvalidate.set(mBoundsToAddHistory);

        return new StackItemBitmapHolder(mContext, outBitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), needToClip, mBrushType);
    }

    /**
     * A second pointer abandons the freehand ramp: both animators are stopped and the pending
     * segment is dropped without being drawn.
     */
    @Override
    protected void onTouchPointerDown(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, SavedPathV2 savedPath, float sx, float sy, float ex, float ey) {
        if (this.mValueAnimator != null) {
            this.mValueAnimator.cancel();
            this.mValueAnimator = null;
        }
        if (this.mAlphaValueAnimator != null) {
            this.mAlphaValueAnimator.cancel();
            this.mAlphaValueAnimator = null;
        }
        if (this.mPointArrayList != null) {
            this.mPointArrayList.clear();
        }
    }

    /**
     * Draws a whole pen-tool path in one pass with the full fade in and fade out, snapshots the
     * result, merges it like touch up does, and resets the clip mode afterwards. It returns null
     * when the path gives no points. The history region is set rather than widened, so it covers
     * only this path.
     */
    @Override
    public StackItem drawPenTool(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, PenToolSavedPath savedPath, boolean needToClip) {
        mDrawPaint.setXfermode(null);
        mDistanceOffset = 0;

        float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        if (points != null) {
            draw(mainCanvas, tempCanvas, mBoundsToInvalidate, null, null, points, 2);
            mBoundsToAddHistory.set(mBoundsToInvalidate);
            Bitmap bmp = Bitmap.createBitmap(isEraserMode() ? mainCanvas.getBitmap() : tempCanvas.getBitmap(), mBoundsToAddHistory.left,
                    mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());

            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if (!isEraserMode()) {
                if (needToClip) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }
                mDrawPaint.setAlpha(255);
                mainCanvas.drawBitmap(bmp, null, mBoundsToAddHistory, mDrawPaint);
                if (needToClip) {
                    mDrawPaint.setXfermode(null);
                }
            }
            JniBitmapHolder outBitmapHolder = new JniBitmapHolder(bmp);
            bmp.recycle();
            return new StackItemBitmapHolder(mContext, outBitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), needToClip, mBrushType);
        }
        return null;
    }

    /**
     * A tenth of the thickness, e.g. thickness 30 gives 3 px between preview stamps.
     */
    @Override
    protected float getUnitDistance() {
        return mThickness / 10f;
    }

    @Override
    public void release() {
        if (mPencilBitmap != null && !mPencilBitmap.isRecycled()) {
            mPencilBitmap.recycle();
            mPencilBitmap = null;
        }
    }

    /**
     * Both animators were built with ofFloat, so getAnimatedValue returns a Float for each.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (mValueAnimator == animation) {
            mCurrentStrokeWidth = (float) mValueAnimator.getAnimatedValue();
        } else if (mAlphaValueAnimator == animation){
            mCurrentAlpha = (Float) mAlphaValueAnimator.getAnimatedValue();
        }
    }

    // 绘制移动过程中的点
    private void drawMovePathPoint(Canvas canvas, PointsInfo pointsInfo, float startX, float startY) {
        // The ramp continues from the paint's width and alpha, which hold the values reached at
        // the end of the previous segment, toward the latest animated values, spread evenly over
        // this segment's points. E.g. width 19.5 to 30 over 7 points steps 1.5 px per stamp.
        float[] pointsAr = pointsInfo.points;

        int pointCount = pointsAr.length / 2;
        if (pointCount != 0 && mPencilBitmap != null) {
            float widthGap = mDrawPaint.getStrokeWidth();
            float widthStep = (mCurrentStrokeWidth - widthGap) / pointCount;
            float alphaGap = mDrawPaint.getAlpha();
            float alphaStep = (mCurrentAlpha - alphaGap) / pointCount;

            float bitmapXRatio = mPencilBitmap.getWidth() / 2f;
            float bitmapYRatio = mPencilBitmap.getHeight() / 2f;
            for (int i = 0; i < pointsAr.length; i += 2) {
                mDrawPaint.setAlpha(Math.round(alphaGap));
                float xRatio = widthGap / mThickness;
                mMatrix.reset();
                // Scales about the tip's centre, rotates randomly, then translates so the tip's
                // centre lands on the point, given relative to the offscreen bitmap whose origin
                // is at startX, startY.
                mMatrix.postScale(xRatio, xRatio, bitmapXRatio, bitmapYRatio);
                mMatrix.postRotate(mRandom.nextInt(360), bitmapXRatio, bitmapYRatio);
                mMatrix.postTranslate(pointsAr[i] - mThickness / 2f - startX, pointsAr[i + 1] - mThickness / 2f - startY);
                if (isEraserMode()) {
                    mDrawPaint.setXfermode(null);
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                } else {
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                }
                widthGap += widthStep;
                alphaGap += alphaStep;
            }
            // Leaves the reached width and alpha on the paint, so the next segment or the touch-up
            // taper starts from them.
            mDrawPaint.setAlpha(Math.round(alphaGap));
            mDrawPaint.setStrokeWidth(widthGap);
        }
    }

    // 绘制抬起过程中的点
    private void drawUpPathPoints(Canvas canvas, ArrayList<Float> pointArrayList, float startX, float startY) {
        // Tapers from the paint's current width and alpha down toward the starting values, one
        // step per point. E.g. width 30 with thickness 30 over 7 points steps (30 - 19.5) / 7 =
        // 1.5, giving 30, 28.5, ... 21.
        int pointCount = pointArrayList.size() / 2;
        if (pointCount != 0) {
            float widthStep = (mDrawPaint.getStrokeWidth() - (mThickness * INIT_THICKNESS_RATE)) / pointCount;
            float widthGap = mDrawPaint.getStrokeWidth();
            float alphaStep = (mDrawPaint.getAlpha() - (mAlpha * INIT_ALPHA_RATE)) / pointCount;
            float alphaGap = mDrawPaint.getAlpha();

            float bitmapXRatio = mPencilBitmap.getWidth() / 2f;
            float bitmapYRatio = mPencilBitmap.getHeight() / 2f;
            for (int i = 0; i < pointArrayList.size(); i += 2) {
                mDrawPaint.setAlpha(Math.round(alphaGap));
                float xRatio = widthGap / mThickness;
                mMatrix.reset();
                mMatrix.postScale(xRatio, xRatio, bitmapXRatio, bitmapYRatio);
                mMatrix.postRotate(mRandom.nextInt(360), bitmapXRatio, bitmapYRatio);
                mMatrix.postTranslate(pointArrayList.get(i) - mThickness / 2f - startX, pointArrayList.get(i + 1) - mThickness / 2f - startY);
                if (isEraserMode()) {
                    mDrawPaint.setXfermode(null);
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                } else {
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                }
                widthGap -= widthStep;
                alphaGap -= alphaStep;
            }
        }
    }

    // 绘制整个路径的点
    private void drawTotalPathPointsPreView(Canvas canvas, float[] pointsAr, float scale) {
        // Draws the preview at `scale`: the stamp size is mThickness * scale, and xRatio reduces
        // to scale times curWidth / mThickness, because the tip bitmap is mThickness px wide.
        // Normal and line previews start at 65% width, and only normal mode starts at reduced
        // alpha.
        if (mPencilBitmap != null) {
            float preSize = (mThickness * scale);
            float curWidth = preSize * ((getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL || getDrawMode() == Palette.DRAW_MODE.DRAW_FIGURE_LINE) ? INIT_THICKNESS_RATE : 1);
            float widthStep = (preSize - curWidth) / 12f;
            float curAlpha = mAlpha * ((getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL) ? INIT_ALPHA_RATE : 1);
            float alphaStep = (mAlpha - curAlpha) / 12f;

            float bitmapDIR = preSize / 2f;
            int totalPointCount = pointsAr.length;
            for (int i = 0; i < totalPointCount; i += 2) {
                mDrawPaint.setStrokeWidth(curWidth);
                // The alpha ramp can exceed 255, so it is capped before the cast.
                mDrawPaint.setAlpha((int) (curAlpha > 0xFF ? 0xFF : curAlpha));
                float xRatio = curWidth / preSize * scale;

                float left = Math.round(pointsAr[i] - bitmapDIR);
                float top = Math.round(pointsAr[i + 1] - bitmapDIR);
                mMatrix.reset();
                mMatrix.postScale(xRatio, xRatio);
                mMatrix.postTranslate(left, top);
                // Here the translation comes before the rotation, so the rotation pivots on the
                // stamp's centre in canvas coordinates.
                mMatrix.postRotate(mRandom.nextInt(360), left + bitmapDIR, top + bitmapDIR);
                // i counts floats, so the first 12 points grow by one step each, the middle points
                // keep the full size, and the last 12 shrink. With fewer than 24 points, the
                // growing branch is checked first and no shrinking happens.
                if (i < PADDING_POINT_COUNT) {
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                    curWidth += widthStep;
                    curAlpha += alphaStep;
                } else if (i < (pointsAr.length - PADDING_POINT_COUNT)) {
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                } else {
                    canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                    curWidth -= widthStep;
                    curAlpha -= alphaStep;
                }
            }
        }
    }

    // 绘制整个路径的点
    private void drawTotalPathPoints(Canvas canvas, float[] pointsAr, float startX, float startY) {
        // Same fade in and fade out as the preview, at real size and relative to the offscreen
        // origin. E.g. thickness 30 in normal mode starts at 19.5 and adds 0.875 per point,
        // reaching 30 after 12 points. Rect and oval start at full width and alpha, so both steps
        // are 0.
        float curWidth = mThickness * ((getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL || getDrawMode() == Palette.DRAW_MODE.DRAW_FIGURE_LINE) ? INIT_THICKNESS_RATE : 1);
        float widthStep = (mThickness - curWidth) / 12f;
        float curAlpha = mAlpha * ((getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL) ? INIT_ALPHA_RATE : 1);
        float alphaStep = (mAlpha - curAlpha) / 12f;

        float bitmapXRatio = mPencilBitmap.getWidth() / 2f;
        float bitmapYRatio = mPencilBitmap.getHeight() / 2f;
        int totalPointCount = pointsAr.length;
        for (int i = 0; i < totalPointCount; i += 2) {
            mDrawPaint.setStrokeWidth(curWidth);
            mDrawPaint.setAlpha(curAlpha > 0xFF ? 0xFF : (int) curAlpha);
            float xRatio = curWidth / mThickness;
            mMatrix.reset();
            mMatrix.postScale(xRatio, xRatio, bitmapXRatio, bitmapYRatio);
            mMatrix.postRotate(mRandom.nextInt(360), bitmapXRatio, bitmapYRatio);
            mMatrix.postTranslate(pointsAr[i] - mThickness / 2f - startX, pointsAr[i + 1] - mThickness / 2f - startY);
            if (i < PADDING_POINT_COUNT) {
                canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                curWidth += widthStep;
                curAlpha += alphaStep;
            } else if (i < (pointsAr.length - PADDING_POINT_COUNT)) {
                canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
            } else {
                canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
                curWidth -= widthStep;
                curAlpha -= alphaStep;
            }
        }
    }

    // 绘制画形点
    private void drawFigurePathPoint(Canvas canvas, float[] pointsAr, float startX, float startY) {
        // 找到它是线 还是画形
        if (getDrawMode() == Palette.DRAW_MODE.DRAW_FIGURE_LINE) {
            // Lines get the fading ramp. Other figures are stamped at full thickness and alpha
            // with no scaling, because the tip bitmap is already mThickness px wide.
            drawTotalPathPoints(canvas, pointsAr, startX, startY);
        } else {
            if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
                mDrawPaint.setStrokeWidth(mThickness);
                mDrawPaint.setAlpha(mAlpha);
            }

            for (int i = 0; i < pointsAr.length; i += 2) {
                mMatrix.reset();
                mMatrix.postRotate(mRandom.nextInt(360), mPencilBitmap.getWidth() / 2f, mPencilBitmap.getHeight() / 2f);
                mMatrix.postTranslate(pointsAr[i] - mThickness / 2f - startX, pointsAr[i + 1] - mThickness / 2f - startY);
                if (isEraserMode()) {
                    mDrawPaint.setXfermode(null);
                }

                canvas.drawBitmap(mPencilBitmap, mMatrix, mDrawPaint);
            }
        }
    }

    /**
     * Fills a thickness-sized square with mColor, then draws the tip texture over it with DST_IN,
     * so the colour is kept only where the texture has alpha. The result is a solid-colour tip
     * shaped by the texture.
     */
    private void updatePencilBitmap() {
        if (mPencilBitmap != null && !mPencilBitmap.isRecycled()) {
            mPencilBitmap.recycle();
        }
        mPencilBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(mPencilBitmap);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF rectF = new RectF(0, 0, mThickness, mThickness);

        paint.setColor(mColor);
        bitmapCanvas.drawRect(rectF, paint);

        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(porterDuffXfermode);

        Bitmap brushBitmap;
        // The resource is decoded at no less than 4 px, then drawn stretched into the square with
        // bitmap filtering.
        int size = Math.max(mThickness, 4);
        brushBitmap = getCustomBrushDrawableFromFile();
        if (brushBitmap == null) {
            brushBitmap = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(), sSubPenResIds[mSelectedPenIdx], size, size);
        }

        bitmapCanvas.drawBitmap(brushBitmap, null, rectF, paint);
        brushBitmap.recycle();
    }

    /**
     * drawingType chooses the renderer: 0 for a move segment, 1 for the touch-up taper, 2 for a
     * whole path, 3 for a figure; any other value draws nothing. Points are rendered into a bitmap
     * sized to the bounds and then composited once for each symmetry pass. Empty bounds return
     * early.
     */
    private void draw(BitmapCanvas mainCanvas, BitmapCanvas tempCanvas, Rect bounds, PointsInfo pointsInfo, ArrayList<Float> pointArrayList,
                      float[] pathPoints, int drawingType) {
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        int startX = bounds.left;
        int startY = bounds.top;
        int endX = bounds.right;
        int endY = bounds.bottom;

        SymmetricalCursor cursor = (SymmetricalCursor) (CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY));
        int symmetricalCount = 0;
        int matrixCount = 0;
        boolean isRotateMode = false;
        if (cursor != null) {
            symmetricalCount = cursor.getLineCount();
            isRotateMode = cursor.isRotateMode();
            // Rotate mode makes 2 * lineCount passes, turning 180 / lineCount degrees each, e.g. 4
            // lines give 8 passes 45° apart. Mirror mode makes lineCount passes turning 360 /
            // lineCount, each drawing the copy plus its reflection. With no symmetry cursor,
            // matrixCount is 0 and a single pass runs.
            matrixCount = (isRotateMode ? 2 : 1) * symmetricalCount - 1;
        }

        RectF drawBounds = new RectF();
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = null;
            // The stroke is rendered once and then stamped for every symmetry copy
            for (int i = 0; ; i++) {
                // mTmpMatrix is concatenated onto the target canvases, so each pass reuses the
                // same offscreen bitmap in a new rotated position.
                tempCanvas.save();
                tempCanvas.concat(mTmpMatrix);
                if (isEraserMode()) {
                    mainCanvas.save();
                    mainCanvas.concat(mTmpMatrix);
                }

                // The points are rendered only on the first pass, so the random rotations and ramp
                // state are applied once and every symmetry copy is identical.
                if (bitmapCanvas == null) {
                    bitmapCanvas = new Canvas(bitmap);
                    switch (drawingType) {
                        case 0:
                            drawMovePathPoint(bitmapCanvas, pointsInfo, startX, startY);
                            break;
                        case 1:
                            drawUpPathPoints(bitmapCanvas, pointArrayList, startX, startY);
                            break;
                        case 2:
                            drawTotalPathPoints(bitmapCanvas, pathPoints, startX, startY);
                            break;
                        case 3:
                            drawFigurePathPoint(bitmapCanvas, pathPoints, startX, startY);
                            break;
                        default:
                            return;
                    }
                }
                // The bitmap already holds per-stamp alpha, so it is composited at 255. The
                // paint's alpha is then restored, because the move renderer leaves its ramp value
                // there.
                int alpha = mDrawPaint.getAlpha();
                mDrawPaint.setAlpha(255);
                if (isEraserMode()) {
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    mainCanvas.drawBitmap(bitmap, startX, startY, mDrawPaint);
                    mDrawPaint.setXfermode(null);
                } else {
                    tempCanvas.drawBitmap(bitmap, startX, startY, mDrawPaint);
                }
                mDrawPaint.setAlpha(alpha);

                if (cursor != null) {
                    float[] centerPoints = cursor.getCenterPoints();
                    if (isRotateMode) {
                        mTmpMatrix.postRotate(180f / symmetricalCount, centerPoints[0], centerPoints[1]);
                        drawBounds.set(startX, startY, endX, endY);
                    } else {
                        drawBounds.set(startX, startY, endX, endY);

                        RectF mappedSrcRect = new RectF(drawBounds);
                        Matrix mirrorMatrix = new Matrix();
                        // Flipping horizontally about the centre and then rotating by twice the
                        // axis angle reflects the stroke across the symmetry axis. preTranslate
                        // places the bitmap at its bounds origin before that reflection.
                        mirrorMatrix.postScale(-1, 1, centerPoints[0], centerPoints[1]);
                        mirrorMatrix.postRotate(cursor.getRotateAngle() * 2, centerPoints[0], centerPoints[1]);

                        mirrorMatrix.mapRect(mappedSrcRect);
                        drawBounds.union(mappedSrcRect);

                        mirrorMatrix.preTranslate(startX, startY);

                        alpha = mDrawPaint.getAlpha();
                        mDrawPaint.setAlpha(255);
                        if (isEraserMode()) {
                            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            mainCanvas.drawBitmap(bitmap, mirrorMatrix, mDrawPaint);
                            mDrawPaint.setXfermode(null);
                        } else {
                            tempCanvas.drawBitmap(bitmap, mirrorMatrix, mDrawPaint);
                        }
                        mDrawPaint.setAlpha(alpha);

                        mTmpMatrix.postRotate(360f / symmetricalCount, centerPoints[0], centerPoints[1]);
                    }
                    // drawBounds is mapped through mTmpMatrix after the matrix has been advanced
                    // for the next pass.
                    mTmpMatrix.mapRect(drawBounds);
                }
                tempCanvas.restore();
                if (isEraserMode()) {
                    mainCanvas.restore();
                }
                mBoundsToInvalidate.union(Math.round(drawBounds.left), Math.round(drawBounds.top),
                        Math.round(drawBounds.right), Math.round(drawBounds.bottom));

                // The loop has no condition of its own and stops after the pass with index
                // matrixCount.
                if (i >= matrixCount) {
                    break;
                }
            }
            PathUtil.computeBounds(mBoundsToInvalidate, 0, tempCanvas.getWidth(), tempCanvas.getHeight());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
