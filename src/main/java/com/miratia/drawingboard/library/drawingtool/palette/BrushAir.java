/*
 * Implements an airbrush that sprays a growing, blurred dot wherever the finger lingers during a
 * stroke, then commits the result to the layer on touch up. Each move that has travelled more than
 * two thirds of the thickness since the last stamp starts a ValueAnimator that widens the dot from
 * the thickness to three times it, redrawing it through draw() on every frame. The previous
 * animator is stopped by a main-looper Handler after a delay tied to how fast the finger moved.
 * draw() stamps the dot into the temp canvas, or cuts it out of the layer in eraser mode, once for
 * each symmetry copy. Touch down must come first to reset the previous point and time; touch up
 * crops the accumulated mBoundsToAddHistory region into an undo StackItem.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.animation.DecelerateInterpolator;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.CursorManager;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.SymmetricalCursor;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.ArrayList;

/**
 * Air Brush implementation.
 */
public class BrushAir extends AbstractBrush {

    /**
     * Length of each dot's growth animation in ms, and also the cap on how long a superseded
     * animator keeps growing.
     */
    private static final int ANIMATION_DURATION = 700;

    /**
     * Largest paint alpha the brush ever uses: the user alpha of 0 to 255 is scaled into 0 to 100,
     * so overlapping stamps build up gradually.
     */
    private static final float MAX_ALPHA = 100f;

    /**
     * Time of touch down or of the last stamp; the gap to the next stamp sets how long the old dot
     * keeps growing.
     */
    private long mPrevTime;
    /**
     * Position of the last stamp in this stroke, with -1 on both axes meaning none yet; a real
     * stamp at exactly (-1, -1) is also read as none.
     */
    private float mPrevX;
    private float mPrevY;

    /**
     * Animator of the newest dot, still growing; it is stopped on touch up or handed to mHandler
     * once the next dot starts.
     */
    private ValueAnimator mPrevValueAnimator;
    /**
     * Superseded animators waiting for their delayed stop message, kept so that touch up can
     * cancel them all at once.
     */
    private final ArrayList<ValueAnimator> mPendingAnimatorList = new ArrayList<>();

    /**
     * Each message carries one superseded animator, which is dropped from the pending list,
     * cancelled and stripped of its listeners so its dot stops growing.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ValueAnimator animator = (ValueAnimator) message.obj;
            mPendingAnimatorList.remove(animator);
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    };
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    protected BrushAir(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_AIR_BRUSH);
        // Starts at 100, so the paint alpha set below is round(100 * 100 / 255) = 39.
        mAlpha = Math.round(MAX_ALPHA);

        Resources resources = context.getResources();
        MAX_THICKNESS = Math.round(resources.getDimension(R.dimen.y60));
        // Clamped to at least 1 so a tiny dimension never yields a zero-width brush.
        MIN_THICKNESS = Math.max(Math.round(resources.getDimension(R.dimen.y10)), 1);
        setThickness(Math.round(resources.getDimension(R.dimen.y30)));

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);

        mDrawPaint.setColor(mColor);
        mDrawPaint.setAlpha(Math.round(mAlpha * MAX_ALPHA / 255f));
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
        // Scales 0..255 into 0..MAX_ALPHA: alpha 255 gives 100, and alpha 128 gives round(50.2) =
        // 50.
        mDrawPaint.setAlpha(Math.round(mAlpha * MAX_ALPHA / 255f));
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        setAlpha(mAlpha); // to change mDrawPaint color
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public void setDrawMode(Palette.DRAW_MODE drawMode) {
        // Not supported mode
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public void drawPreview(Canvas canvas, float maxStrokeWidth) {
        // The blur radius is a third of the width, the same ratio the animator uses on every
        // frame.
        mDrawPaint.setMaskFilter(new BlurMaskFilter(mThickness / 3f, BlurMaskFilter.Blur.NORMAL));
        float[] prevPoints = PathUtil.generatePointsForPreView(canvas, getDrawMode(), getUnitDistance(), 8f, mContext);
        if (prevPoints != null) {
            canvas.drawPoints(prevPoints, mDrawPaint);
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        mDrawPaint.setMaskFilter(new BlurMaskFilter(mThickness / 3f, BlurMaskFilter.Blur.NORMAL));
        canvas.drawPoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f, mDrawPaint);
    }

    @Override
    protected float getThicknessForPreviewPencilSize() {
        // The largest width the animation reaches, 3 × thickness, plus a third of the thickness;
        // thickness 30 gives 90 + 10 = 100.
        return mThickness * 3 + mThickness / 3f;
    }

    @Override
    public void release() {
        mPendingAnimatorList.clear();
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float downX, float downY) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }
        // Reset to the no-previous-stamp marker so that the first move always stamps, whatever its
        // distance.
        mPrevX = -1;
        mPrevY = -1;
        mPrevTime = System.currentTimeMillis();
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, SavedPathV2 lastPathV2,
                                       float startX, float startY, float endX, float endY) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // Returns true after every move, even when updateAirBrush skipped the stamp because the
        // finger moved too little.
        updateAirBrush(layerCanvas, tempCanvas, endX, endY, true);

        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas layerCanvas, BitmapCanvas tempCanvas, SavedPathV2 beforePathV2,
                                       SavedPathV2 currentPathV2, float startX, float startY, float endX, float endY,
                                       boolean isAnimate, boolean createDivideLine) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        // Stops every growing dot first, so no frame draws into the canvases while they are copied
        // and cleared below.
        updateAirBrush(layerCanvas, tempCanvas, endX, endY, false);

        // In eraser mode the stroke lives in the layer itself, because draw() cuts it there
        // directly; otherwise it lives in the temp canvas. Only the region touched by any frame is
        // copied.
        Bitmap finishBitmap = Bitmap.createBitmap(isEraserMode() ? layerCanvas.getBitmap() : tempCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(finishBitmap);

        // Drops the last frame's blur so the commit below draws the bitmap without blurring it
        // again.
        mDrawPaint.setMaskFilter(null);

        if (!isEraserMode()) {
            if (createDivideLine) {
                // SRC_ATOP keeps the stroke only where the layer already has pixels.
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            int alpha = mDrawPaint.getAlpha();
            // The copied pixels already carry the brush alpha, so they are drawn at full opacity
            // to avoid applying it twice.
            mDrawPaint.setAlpha(255);
            layerCanvas.drawBitmap(finishBitmap, null, mBoundsToAddHistory, mDrawPaint);
            mDrawPaint.setXfermode(null);
            mDrawPaint.setAlpha(alpha);

            // Clears the temp canvas once its stroke is merged, ready for the next stroke.
            tempCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        finishBitmap.recycle();

        mBoundsToInvalidate.set(mBoundsToAddHistory);

        return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), createDivideLine, mBrushType);
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 savedPathV2, float p1x, float p1y, float p2x, float p2y) {
        // A second finger ends the spray: with action false only the animators are cancelled, and
        // the point is not used.
        updateAirBrush(canvas, tempCanvas, p2x, p2y, false);
    }

    private void updateAirBrush(final BitmapCanvas layerCanvas,
                                final BitmapCanvas tempCanvas,
                                final float x,
                                final float y, boolean action) {
        if (action) {
            // With no previous stamp the distance test is skipped.
            if ((mPrevX != -1 || mPrevY != -1)) {
                double distance = Math.sqrt((mPrevX - x) * (mPrevX - x) + (mPrevY - y) * (mPrevY - y));
                boolean invisible = distance > mThickness * 2 / 3f;//距离大于笔宽的3分之2时才画然后再等待动画生成
                if (!invisible) {
                    // No new stamp, and the current dot keeps growing; with thickness 30 the
                    // finger must move more than 20 pixels.
                    return;
                }
            }

            mPrevX = x;
            mPrevY = y;

            if (mPrevValueAnimator != null) {
                // The old dot keeps growing five times as long as the finger took to get here,
                // capped at ANIMATION_DURATION: 40 ms gives 200 ms, while 200 ms would give 1000
                // and is cut to 700.
                long duration = 5 * (System.currentTimeMillis() - mPrevTime);
                if (duration > ANIMATION_DURATION) {
                    duration = ANIMATION_DURATION;
                }
                Message message = new Message();
                message.obj = mPrevValueAnimator;
                mHandler.sendMessageDelayed(message, duration);
                // Tracked so touch up can cancel it before the delayed message arrives.
                mPendingAnimatorList.add(mPrevValueAnimator);
            }
            mPrevTime = System.currentTimeMillis();

            // Each dot grows from the thickness to three times it; the decelerate interpolator
            // puts most of the growth early.
            mPrevValueAnimator = ValueAnimator.ofFloat(mThickness, mThickness * 3);
            mPrevValueAnimator.setInterpolator(new DecelerateInterpolator());
            mPrevValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (float) valueAnimator.getAnimatedValue();
                    // The blur radius stays a third of the current width, so the blur and the size
                    // grow together.
                    mDrawPaint.setMaskFilter(new BlurMaskFilter(value / 3f, BlurMaskFilter.Blur.NORMAL));
                    mDrawPaint.setStrokeWidth(value);

                    // Bounds around a dot of the current width at this stamp's point; draw() then
                    // widens them to cover the symmetry copies.
                    PathUtil.computeBoundsWithoutCanvas(mBoundsToInvalidate, Math.round(value), Math.round(x),
                            Math.round(y));
                    draw(layerCanvas, tempCanvas, mBoundsToInvalidate, x, y);

                    // Collects every frame's region so that touch up can crop exactly the painted
                    // area.
                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                    tempCanvas.invalidate();
                }
            });
            mPrevValueAnimator.setDuration(ANIMATION_DURATION);
            mPrevValueAnimator.start();
        } else {
            if (mPrevValueAnimator != null) {
                // Detaching the listener as well as cancelling ensures no further frame draws for
                // this dot.
                mPrevValueAnimator.cancel();
                mPrevValueAnimator.removeAllUpdateListeners();
                mPrevValueAnimator = null;
            }
            // Pending animators are cancelled too, so no dot keeps growing after the stroke ends;
            // their delayed messages still arrive later and remove them from the list.
            for (ValueAnimator valueAnimator : mPendingAnimatorList) {
                valueAnimator.cancel();
                valueAnimator.removeAllUpdateListeners();
            }
        }
    }

    /**
     * Draws the point once into a bitmap the size of rect. It then copies that bitmap onto the
     * temp canvas, or cuts it out of the layer in eraser mode, once per symmetry position, and
     * grows mBoundsToInvalidate to cover the copies.
     */
    private void draw(BitmapCanvas canvas, BitmapCanvas tempCanvas, Rect rect, float offsetX, float offsetY) {
        // Bitmap.createBitmap would throw for a zero-sized rect, so such a frame is skipped.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }

        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        final SymmetricalCursor symmetricalCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        int symmetricalCount = 0;
        int lastSymmetricalIndex = 0;
        boolean isRotate = false;
        if (symmetricalCursor != null) { // 说明可以使用对称模式
            symmetricalCount = symmetricalCursor.getLineCount();
            isRotate = symmetricalCursor.isRotateMode();
            // Rotate mode turns by 180 / count per pass, so 2 × count passes make a full circle.
            // Mirror mode turns by 360 / count and adds a mirrored copy, so count passes suffice.
            // With count 4, rotate mode loops 8 times at 45° and mirror mode loops 4 times at 90°;
            // without a cursor the loop runs once.
            lastSymmetricalIndex = (isRotate ? 2 : 1) * symmetricalCount - 1;
        }

        RectF mTmpRectF = new RectF();

        // Reset so that the first pass draws untransformed.
        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = null;
            int symmetricalIndex = 0;
            do {
                tempCanvas.save();
                // Each pass draws under the rotation accumulated so far in mTmpMatrix.
                tempCanvas.concat(mTmpMatrix);

                if (isEraserMode()) {
                    canvas.save();
                    canvas.concat(mTmpMatrix);
                }
                // The dot is rasterised only on the first pass; later passes reuse the same
                // bitmap.
                if (tmpCanvas == null) {
                    tmpCanvas = new Canvas(bitmap);
                    // Offset by the rect's corner because the bitmap's origin sits at rect.left,
                    // rect.top.
                    tmpCanvas.drawPoint(offsetX - left, offsetY - top, mDrawPaint);
                }

                int alpha = mDrawPaint.getAlpha();
                // The bitmap already holds the brush alpha, so full alpha here avoids applying it
                // twice.
                mDrawPaint.setAlpha(255);

                if (isEraserMode()) {
                    // DST_OUT removes layer pixels in proportion to the dot's alpha.
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawBitmap(bitmap, left, top, mDrawPaint);
                    mDrawPaint.setXfermode(null);
                } else {
                    tempCanvas.drawBitmap(bitmap, left, top, mDrawPaint);
                }

                mDrawPaint.setAlpha(alpha);

                if (symmetricalCursor != null) {
                    float[] centerPoint = symmetricalCursor.getCenterPoints();
                    if (isRotate) {
                        // 旋转后矩形对应的四个点坐标
                        float angle = 180.0f / symmetricalCount;
                        mTmpMatrix.postRotate(angle, centerPoint[0], centerPoint[1]);
                        mTmpRectF.set(left, top, right, bottom);
                    } else {
                        float tempLeft = left;
                        float tempTop = top;
                        mTmpRectF.set(tempLeft, tempTop, right, bottom);
                        RectF rectF = new RectF(mTmpRectF);// 对称后的矩形坐标信息
                        Matrix tmpMatrix = new Matrix();
                        // Scaling by -1 and then rotating by twice the cursor angle forms a mirror
                        // across an axis through the centre, turned by that angle; the later
                        // preTranslate first moves the bitmap to the rect's corner.
                        tmpMatrix.postScale(-1, 1, centerPoint[0], centerPoint[1]);
                        tmpMatrix.postRotate(symmetricalCursor.getRotateAngle() * 2.0f, centerPoint[0], centerPoint[1]);

                        tmpMatrix.mapRect(rectF); // 对称后的矩形对应的点坐标
                        mTmpRectF.union(rectF);
                        // 合并得到总矩形坐标信息
                        tmpMatrix.preTranslate(tempLeft, tempTop);

                        int tmpAlpha = mDrawPaint.getAlpha();
                        mDrawPaint.setAlpha(255);

                        if (isEraserMode()) {
                            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            canvas.drawBitmap(bitmap, tmpMatrix, mDrawPaint);
                            mDrawPaint.setXfermode(null);
                        } else {
                            tempCanvas.drawBitmap(bitmap, tmpMatrix, mDrawPaint);
                        }

                        mDrawPaint.setAlpha(tmpAlpha);
                        float angle = 360.0f / symmetricalCount;
                        mTmpMatrix.postRotate(angle, centerPoint[0], centerPoint[1]);
                    }

                    // Maps the covered rect through the accumulated rotation before it is merged
                    // into the invalidation bounds.
                    mTmpMatrix.mapRect(mTmpRectF);
                }

                tempCanvas.restore();

                if (isEraserMode()) {
                    canvas.restore();
                }

                mBoundsToInvalidate.union(Math.round(mTmpRectF.left), Math.round(mTmpRectF.top), Math.round(mTmpRectF.right), Math.round(mTmpRectF.bottom));

                symmetricalIndex++;
            } while (symmetricalIndex <= lastSymmetricalIndex);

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
