/*
 * Implements a calligraphy brush whose stroke width follows pointer velocity, drawing each gesture
 * onto an offscreen cache canvas and committing it to the main canvas on touch up. Each move
 * segment goes through draw(), which renders the points once into a temporary bitmap and stamps it
 * repeatedly to follow the symmetry cursor's rotate or mirror settings, widening
 * mBoundsToInvalidate while the callers add those bounds to mBoundsToAddHistory. Width is
 * interpolated from the clamped velocity between mMinThickness (30% of mThickness) and mThickness,
 * ramping from the width where the previous segment ended, which touch down resets. The pen-tool
 * path uses a fixed taper at both ends instead of velocity. Touch up and drawPenTool crop the
 * cache to the accumulated bounds, paste it, clear the cache and return a bitmap-backed stack
 * item.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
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

/**
 * 根据笔头移动速度改变粗细的书法画笔类。
 */
public class BrushCalligraphyVelocity extends AbstractBrush {

    /**
     * Upper bound for the user thickness, read from a dimension resource in the constructor; the
     * lower bound is fixed at 2 pixels.
     */
    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;

    /**
     * Velocities below this are clamped up to it in drawPoints, so the slowest strokes get
     * mMinThickness.
     */
    private static final int MIN_RESPONSIVENESS = 1000;
    /**
     * The internal level times 1000 is the velocity that maps to full thickness, so the default 9
     * reaches mThickness at 9000.
     */
    private int mResponsivenessLevel = 9; // 对外的等级为此值减2
    private static final int MIN_RESPONSIVENESS_LEVEL = 2;
    private static final int MAX_RESPONSIVENESS_LEVEL = 15;

    // In order to simulate the velocity of painting.
    private float mPrevThickness;
    /**
     * Thinnest width of a stroke, kept at 30% of mThickness by setThickness, used as the
     * slow-velocity width and as the start width of tapers.
     */
    private float mMinThickness;


    /**
     * 构造函数
     */
    protected BrushCalligraphyVelocity(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_CALLIGRAPHY_VELOCITY);
        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y150)); // 上限取自 y150 尺寸
        MIN_THICKNESS = 2;
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setColor(mColor);
        // Goes through the overridden setThickness so mMinThickness is derived from the initial
        // value as well.
        setThickness(Math.round(MAX_THICKNESS / 8.0f));// 初始化为最大笔头宽度的八分之一
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveCalligraphyResponsivenessLevel(getResponsivenessLevel());
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // -1 marks a missing stored level, leaving the field default in place.
        int responsivenessLevel = mPaletteSharedPref.readCalligraphyResponsivenessLevel(-1);
        if (responsivenessLevel != -1) {
            setResponsivenessLevel(responsivenessLevel);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void setDrawMode(Palette.DRAW_MODE drawMode) {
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
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        // Example: a thickness of 20 gives a minimum of 6, so velocity changes the width only
        // within 6 to 20.
        mMinThickness = mThickness * 0.3f;
    }

    @Override
    public void drawPreview(Canvas canvas, float dip) {
        float[] points = PathUtil.generatePointsForPreView(canvas, getDrawMode(), getUnitDistance() * dip, 8.0f, mContext);
        if (points != null) {
            int size = points.length / 2;
            if (size != 0) {
                // A quarter of the point pairs is used for the widening taper and another quarter
                // for the narrowing one.
                float midSize = size / 4.0f;
                float strokeWidth = mMinThickness;
                // Per-point width step; with mThickness 20, mMinThickness 6 and 80 pairs, midSize
                // is 20 and the step is 0.7.
                float averageSpacing = (mThickness - mMinThickness) / midSize;
                strokeWidth = strokeWidth + averageSpacing;

                // Alpha starts at a fifth of the brush alpha and ramps the same way as the width;
                // the clamp below keeps the overshoot of the last step within 255.
                float tempAlpha = mAlpha / 5.0f;
                float alphaAverageSpacing = (mAlpha - tempAlpha) / midSize;
                tempAlpha = tempAlpha + alphaAverageSpacing;

                for (int index = 0; index < points.length; index = index + 2) {
                    mDrawPaint.setStrokeWidth(strokeWidth);
                    mDrawPaint.setAlpha(Math.round(tempAlpha > 255 ? 255 : tempAlpha));
                    // points holds x,y pairs, so index below length/4 is the first quarter of the
                    // pairs.
                    if (index < points.length / 4) {
                        canvas.drawPoint(points[index], points[index + 1], mDrawPaint);
                        strokeWidth += averageSpacing;
                        tempAlpha += alphaAverageSpacing;
                    } else if (index < points.length * 3 / 4) { // 使中间有一段恒定粗细
                        canvas.drawPoint(points[index], points[index + 1], mDrawPaint);
                    } else {
                        canvas.drawPoint(points[index], points[index + 1], mDrawPaint);
                        strokeWidth -= averageSpacing;
                        tempAlpha -= alphaAverageSpacing;
                    }
                }
                // The preview changes the shared paint's alpha per point, so the brush alpha is
                // put back for later drawing.
                mDrawPaint.setAlpha(mAlpha);
            }
        }
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    public void drawPreviewPencil(Canvas canvas) {
        canvas.drawPoint(canvas.getWidth() / 2f, canvas.getHeight() / 2f, mDrawPaint);
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    protected float getUnitDistance() {
        return 1.0f;
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, float downX, float downY) {
        // Starts every stroke from the thinnest width so the first segment ramps up from
        // mMinThickness.
        mPrevThickness = mMinThickness;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2 savedPath, float downX, float downY, float moveX, float moveY) {
        // Only normal mode is drawn live; other modes return false without touching the canvases.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        // The same bounds rect is passed to draw, which returns at once if the rect is empty.
        float[] points = getPointsFromPath(savedPath, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            draw(cacheCanvas, mBoundsToInvalidate, points, false);
            // The union keeps the total area touched during the gesture, used on touch up to crop
            // the cache and build the stack item.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }
        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2 savedPath, float downX, float downY, float pointerDownX, float pointerDownY) {
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2 leafPath, SavedPathV2 fullPath, float downX, float downY, float upX, float upY, boolean isShakeRecognized, boolean isOutside) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        float[] points = getPointsFromPath(leafPath, mBoundsToInvalidate);
        if (points != null && points.length > 1) {
            draw(cacheCanvas, mBoundsToInvalidate, points, false);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        // The cache canvas holds only this gesture, so cropping it to the history bounds gives the
        // stroke's pixels for both the paste and the undo item.
        Bitmap bitmap = Bitmap.createBitmap(cacheCanvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        // The holder is built from the bitmap before it is recycled further down.
        JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);

        // 把缓存画布上的笔迹贴到主画布上
        if (isOutside) {
            // SRC_ATOP pastes the stroke only where the main canvas already has pixels.
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        int alpha = mDrawPaint.getAlpha();
        // The points were drawn with the brush alpha, which is already in the cached pixels; full
        // opacity here avoids applying it twice.
        mDrawPaint.setAlpha(255);
        canvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(alpha);
        mDrawPaint.setXfermode(null);
        // Clearing the cache readies it for the next gesture; the pixels already live in the main
        // canvas and the holder.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        bitmap.recycle();
        // The whole stroke area is redrawn after the paste, not just the last segment.
        mBoundsToInvalidate.set(mBoundsToAddHistory);
        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, false, isOutside, mBrushType);
    }

    @Override
    public boolean isNeedToVelocity() {
        return true;
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas cacheCanvas, PenToolSavedPath penPath, boolean isOutside) {
        // Reset before every pen-tool stroke, unlike the touch path.
        mDistanceOffset = 0f;// 每次新画前清零
        float[] points = getPointsFromPath(penPath, mBoundsToInvalidate);
        if (points == null) {
            return null;
        }
        // isPenTool selects the fixed taper in drawPointsPentool rather than the velocity width.
        draw(cacheCanvas, mBoundsToInvalidate, points, true);
        mBoundsToAddHistory.union(mBoundsToInvalidate);

        Bitmap bitmap = Bitmap.createBitmap(cacheCanvas.getBitmap(),
                mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
        if (isOutside) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }
        int alpha = mDrawPaint.getAlpha();
        mDrawPaint.setAlpha(255);
        canvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        mDrawPaint.setAlpha(alpha);
        mDrawPaint.setXfermode(null);
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The holder is created before bitmap.recycle on the next line, which frees the pixels it
        // is built from.
        JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
        bitmap.recycle();

        return new StackItemBitmapHolder(mContext, bitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), isOutside, mBrushType);
    }


    public int getResponsivenessLevel() {
        return mResponsivenessLevel - MIN_RESPONSIVENESS_LEVEL;  // 返回对外等级
    }

    public void setResponsivenessLevel(int level) {
        // Example: a stored external level of 7 gives an internal level of 9.
        mResponsivenessLevel = level + MIN_RESPONSIVENESS_LEVEL;  // 由对外等级换算
    }

    public int getMaxResponsivenessLevel() {
        // With internal levels from 2 to 15 the external range is 0 to 13.
        return MAX_RESPONSIVENESS_LEVEL - MIN_RESPONSIVENESS_LEVEL; // 返回对外等级最大值
    }

    private void drawPoints(Canvas canvas, float[] points, float dx, float dy) {
        if (points == null || points.length <= 1) {
            return;
        }
        final float minResponsiveness = MIN_RESPONSIVENESS;
        // The clamp changes mVelocity itself, so later readers of the field see the clamped value.
        final float maxResponsiveness = mResponsivenessLevel * 1000;
        if (mVelocity < minResponsiveness) {
            mVelocity = minResponsiveness;
        }
        if (mVelocity > maxResponsiveness) {
            mVelocity = maxResponsiveness;
        }
        // 按速度在最小与最大粗细之间线性插值
        float thickness = mMinThickness
                + (mThickness - mMinThickness)
                * (mVelocity - minResponsiveness)
                / (maxResponsiveness - minResponsiveness);
        float tempThickness = mPrevThickness;
        // Divides the width change by the number of pairs, so the segment ramps smoothly from the
        // previous end width toward the target instead of jumping.
        float width = (thickness - tempThickness) * 2 / points.length;
        for (int index = 0; index < points.length; index = index + 2) {
            mDrawPaint.setStrokeWidth(tempThickness);
            tempThickness = tempThickness + width;
            canvas.drawPoint(points[index] - dx, points[index + 1] - dy,
                    mDrawPaint);
        }
        // The next segment starts its ramp from this target width, making consecutive segments
        // join without a step.
        mPrevThickness = thickness;
    }

    private void drawPointsPentool(Canvas canvas, float[] points, float dx, float dy) {
        float strokeWidth = mMinThickness;
        float thicknessGap = mThickness - mMinThickness;
        // The taper covers a fixed 250 point pairs (500 array entries) at each end, whatever the
        // path length.
        float midSize = 500 * 0.5f;
        float averageSpacing = thicknessGap / midSize;
        // Width and alpha both start low; after 250 widening steps they reach mThickness and
        // mAlpha, because the step is the gap divided by 250.
        float tempAlpha = mAlpha / 5.0f;
        float alphaAverageSpacing = (mAlpha - tempAlpha) / midSize;
        for (int index = 0; index < points.length; index = index + 2) {
            mDrawPaint.setStrokeWidth(strokeWidth);
            mDrawPaint.setAlpha(Math.round(tempAlpha > 255 ? 255 : tempAlpha));
            // This branch is tested first, so on paths shorter than 1000 entries the widening
            // taper wins and the narrowing part is shortened or skipped.
            if (index < 500) {
                canvas.drawPoint(points[index] - dx, points[index + 1] - dy, mDrawPaint);
                strokeWidth += averageSpacing;
                tempAlpha += alphaAverageSpacing;
            } else if (index < points.length - 500) { // 使中间有一段恒定粗细
                canvas.drawPoint(points[index] - dx, points[index + 1] - dy, mDrawPaint);
            } else {
                canvas.drawPoint(points[index] - dx, points[index + 1] - dy, mDrawPaint);
                strokeWidth -= averageSpacing;
                tempAlpha -= alphaAverageSpacing;
            }
        }
    }

    /**
     * 绘画出真实路径。采用的也是离屏缓存机制
     */
    private void draw(BitmapCanvas canvas, Rect bounds, float[] points, boolean isPenTool) {
        // An empty rect would make the temporary bitmap creation below fail, so nothing is drawn.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        int left = bounds.left;
        int top = bounds.top;
        // These hold the right and bottom edges, used as such in the RectF.set calls below.
        int width = bounds.right;
        int height = bounds.bottom;

        // 处理轴对称的相关形参数据。
        final SymmetricalCursor cursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        final int count;
        final boolean isRotate;
        final int repeat;
        if (cursor != null) {
            count = cursor.getLineCount();
            isRotate = cursor.isRotateMode();
            // Extra stamps after the first: rotate mode uses 2·count copies 180/count degrees
            // apart, so count 4 gives 8 copies every 45 degrees; mirror mode uses count copies
            // 360/count apart, each with its mirror image.
            repeat = isRotate ? (count * 2 - 1) : (count - 1);
        } else {
            count = 0;
            isRotate = false;
            repeat = 0;
        }

        RectF dstRectSum = new RectF();
        if (mTmpMatrix == null) { // 为轴对称做的相关处理
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }
        Canvas tempCanvas = null;
        Bitmap bitmap = null;
        try {
            // The bitmap is sized to the bounds and points are drawn shifted by left and top, so
            // one render serves every stamp.
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
                    Bitmap.Config.ARGB_8888);
            int alpha = mDrawPaint.getAlpha();
            // The loop runs repeat + 1 times, breaking at the bottom once i reaches repeat.
            for (int i = 0; ; i++) {
                canvas.save();
                canvas.concat(mTmpMatrix);
                // Points are rendered only on the first pass; later passes reuse the bitmap under
                // a different matrix, so drawPoints advances mPrevThickness once per segment.
                if (tempCanvas == null) {
                    tempCanvas = new Canvas(bitmap);
                    if (isPenTool) {
                        drawPointsPentool(tempCanvas, points, left, top);
                    } else {
                        drawPoints(tempCanvas, points, left, top);
                    }
                }
                // As on touch up, the bitmap already carries the brush alpha, so it is stamped at
                // full opacity and the paint alpha is restored.
                mDrawPaint.setAlpha(255);
                canvas.drawBitmap(bitmap, left, top, mDrawPaint);
                mDrawPaint.setAlpha(alpha);

                if (cursor != null) {
                    float[] centerPoints = cursor.getCenterPoints();
                    // Without a cursor dstRectSum stays empty, and a union with an empty rect
                    // leaves mBoundsToInvalidate unchanged.
                    if (isRotate) {
                        // 顺时针旋转角度
                        mTmpMatrix.postRotate(180.0f / count, centerPoints[0],
                                centerPoints[1]);
                        dstRectSum.set(left, top, width, height);
                    } else {
                        dstRectSum.set(left, top, width, height);

                        // 镜像对称起点
                        RectF dstRect = new RectF(dstRectSum);
                        // Scaling x by -1 about the center and then rotating by twice the cursor
                        // angle reflects across the symmetry line at that angle.
                        Matrix matrix = new Matrix();
                        // 镜像对称轴线
                        matrix.postScale(-1, 1, centerPoints[0], centerPoints[1]);
                        // 顺时针旋转角度
                        matrix.postRotate(cursor.getRotateAngle() * 2,
                                centerPoints[0], centerPoints[1]);

                        canvas.save();
                        canvas.concat(matrix);
                        // 镜像后坐标系的终点
                        matrix.mapRect(dstRect);
                        // The mirrored copy's bounds join the source bounds so both are mapped by
                        // the rotation below.
                        dstRectSum.union(dstRect);

                        mDrawPaint.setAlpha(255);
                        canvas.drawBitmap(bitmap, left, top, mDrawPaint);
                        mDrawPaint.setAlpha(alpha);
                        canvas.restore();

                        mTmpMatrix
                                .postRotate(360.0f / count, centerPoints[0],
                                        centerPoints[1]);
                    }
                    // mTmpMatrix has already advanced to the next stamp's rotation; after the last
                    // advance it comes back to a full turn, the identity, whose area is already in
                    // bounds, so every stamp is covered.
                    mTmpMatrix.mapRect(dstRectSum);
                }

                // Undoes the save at the top of the loop so each stamp starts from the canvas's
                // own matrix.
                canvas.restore();

                mBoundsToInvalidate.union(Math.round(dstRectSum.left),
                        Math.round(dstRectSum.top),
                        Math.round(dstRectSum.right),
                        Math.round(dstRectSum.bottom));

                if (i >= repeat) {
                    break;
                }
            }
            // Called with the canvas size once all stamps have been added to the bounds.
            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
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
