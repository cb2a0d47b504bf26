/*
 * Paints a "galaxy" stroke by scattering randomly scaled and randomly faded copies of a small star
 * bitmap around each point of a path. updateStarBitmap builds that star from the chosen pattern,
 * the color and the star size, and it runs again whenever one of those values or the thickness
 * changes. During a stroke, each touch move takes points from the path. draw renders the stars
 * once into a temporary bitmap and stamps it onto the cache canvas under any symmetry transforms,
 * and mBoundsToAddHistory grows to cover the result. On touch up, and in drawPenTool, that area is
 * cropped from the cache, painted onto the main canvas at full alpha, the cache is cleared, and a
 * StackItemBitmapHolder is returned. Strokes are drawn only in DRAW_NORMAL mode.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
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

import java.util.Random;

public class BrushGalaxy extends AbstractBrush {

    /**
     * Pattern index 0 and index 1 are drawn in code by updateStarBitmap, so only the last entry is
     * actually rasterised from its drawable there.
     */
    private static final int[] sSubPenResIds = new int[]{
            R.drawable.starfirst_icon,
            R.drawable.starsecond_icon,
            R.drawable.starthird_icon};

    private final int MAX_THICKNESS;
    private final int MIN_THICKNESS;
    private final int MIN_STAR_SIZE;
    private final int MAX_STAR_SIZE;
    /**
     * Side length in pixels of the square star bitmap; it is derived from the star size level as
     * MIN_STAR_SIZE plus the level.
     */
    private int mStarSize;
    private final Random mRandom = new Random();

    /**
     * Rebuilt by updateStarBitmap, stamped by drawGalaxy and drawGalaxyPreView, and recycled and
     * nulled by release.
     */
    private Bitmap mStarBitmap;

    /**
     * Stays within 0..sSubPenResIds.length-1 because setSelectSubPenIndex clamps it.
     */
    private int mSelectedPenIdx = 0;

    protected BrushGalaxy(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_GALAXY);

        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y500));
        // Kept at least 1 because it is the divisor for the per-point star count in drawGalaxy and
        // drawGalaxyPreView.
        MIN_THICKNESS = Math.max(Math.round(context.getResources().getDimension(R.dimen.y100)), 1);
        MIN_STAR_SIZE = context.getResources().getDimensionPixelSize(R.dimen.y20);
        MAX_STAR_SIZE = context.getResources().getDimensionPixelSize(R.dimen.y90);

        // default drawing property
        mStarSize = context.getResources().getDimensionPixelSize(R.dimen.y33);
        mColor = 0xffffff00;

        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setColor(mColor);
        // mStarSize and mColor must already be set here, because setThickness calls
        // updateStarBitmap, which builds the first star bitmap from them.
        setThickness(Math.round(MIN_THICKNESS * 1.2f));
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        // Stores the offset from MIN_STAR_SIZE, not the pixel size, so restoreProperties can feed
        // it straight back to setStarSizeLevel.
        mPaletteSharedPref.saveGalaxyStarSizeLevel(getStarSizeLevel());
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();

        // -1 means no star size level has been saved
        final int DEFAULT_OUT_OF_RANGE_VALUE = -1;
        int savedValue;
        savedValue = mPaletteSharedPref.readGalaxyStarSizeLevel(DEFAULT_OUT_OF_RANGE_VALUE);
        // When nothing was saved, the star size set in the constructor stays in place.
        if (savedValue != DEFAULT_OUT_OF_RANGE_VALUE) {
            setStarSizeLevel(savedValue);
        }
    }

    @Override
    public int getSelectedSubPenResIdx() {
        return mSelectedPenIdx;
    }

    @Override
    public int[] getSubPenResList() {
        return sSubPenResIds;
    }

    @Override
    public void setSelectSubPenIndex(int idx) {
        // Out-of-range indices snap to the nearest end: with three patterns, -1 becomes 0 and 5
        // becomes 2.
        if (idx < 0) {
            idx = 0;
        } else if (idx >= sSubPenResIds.length) {
            idx = sSubPenResIds.length - 1;
        }
        mSelectedPenIdx = idx;
        updateStarBitmap();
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
        return false;
    }

    @Override
    public boolean isSupportSubPen() {
        return true;
    }

    @Override
    public int getSubPenText() {
        return R.string.pattern;
    }

    @Override
    public boolean isNeedToHardwareAccelerated() {
        return true;
    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        // The star pixels are painted in mColor, so a color change needs a new bitmap.
        updateStarBitmap();
    }

    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        // Thickness does not change the bitmap size (that is mStarSize); it sets how wide
        // drawGalaxy scatters the stars around each point.
        updateStarBitmap();
    }

    @Override
    protected float getUnitDistance() {
        // A quarter of the thickness, for example 30 px for a thickness of 120.
        return mThickness / 4f;
    }

    @Override
    public void drawPreview(Canvas canvas, float scale) {
        final float SEGMENT_LEN = 8f;
        final float THRESHOLD = SEGMENT_LEN;
        // The point spacing is scaled like the preview, so a thickness of 120 at scale 0.5 gives
        // 15 px segments.
        final float segmentLen = getUnitDistance() * scale;
        float[] mPreviewPoints = PathUtil.generatePointsForPreView(canvas, this.getDrawMode(), segmentLen, THRESHOLD, mContext);

        if (mPreviewPoints != null) {
            drawGalaxyPreView(canvas, mPreviewPoints, scale);
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        // A single point at the canvas center with zero offset shows one cluster of stars.
        float[] points = new float[]{canvas.getWidth() / 2f, canvas.getHeight() / 2f};
        drawGalaxy(canvas, points, 0, 0);
    }

    /**
     * Same scatter as drawGalaxy, but thickness and star size are multiplied by previewScale, and
     * the bitmap is scaled through the matrix instead of being drawn at its own size.
     */
    private void drawGalaxyPreView(Canvas canvas, float[] points, float previewScale) {
        if (points == null || mStarBitmap == null) {
            return;
        }

        final float starSize = mThickness * previewScale;
        final float offset = mStarSize * previewScale / 2;
        // Width of the band where a star's top-left corner may fall: the scaled thickness minus
        // the scaled star size.
        int randomRange = (int) (starSize - offset * 2);

        // If the thickness is not larger than the star, there is no room to scatter, and nothing
        // is drawn; this also keeps nextInt's bound positive.
        if (randomRange <= 0) {
            return;
        }

        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        }
        mTmpMatrix.reset();

        int len = points.length;
        int repeatCount;
        for (int i = 0; i < len; i += 2) {
            // Between 2 and 3*starSize/MIN_THICKNESS+1 stars per point, so thicker strokes get
            // more stars.
            repeatCount = mRandom.nextInt((int) (3f * starSize / MIN_THICKNESS)) + 2;
            for (int j = 0; j < repeatCount; j++) {
                float randomScale = (mRandom.nextFloat() + 0.1f);
                // randomScale is between 0.1 and 1.1; shifting by offset*(1-randomScale) keeps the
                // scaled star centered where the unscaled one would be, whatever randomScale is.
                float randomOffset = offset - offset * randomScale;
                float randomX = points[i] - (starSize / 2) + (mRandom.nextInt(randomRange)) + randomOffset;
                float randomY = points[i + 1] - (starSize / 2) + (mRandom.nextInt(randomRange)) + randomOffset;
                mTmpMatrix.reset();
                // Scale is applied before translate, so the random position is in preview pixels
                // and is not itself scaled.
                mTmpMatrix.postScale(previewScale * randomScale, previewScale * randomScale);
                mTmpMatrix.postTranslate(randomX, randomY);

                // Each star gets between 70% and 100% of mAlpha, for example 140..199 for 200; the
                // > 4 guard keeps the nextInt bound at 1 or more.
                if (mAlpha > 4) {
                    mDrawPaint.setAlpha((int) (mAlpha * 0.7f) + mRandom.nextInt((int) (mAlpha * 0.3f)));
                }

                canvas.drawBitmap(mStarBitmap, mTmpMatrix, mDrawPaint);
            }
        }
    }

    /**
     * offsetX and offsetY are subtracted from every point, so the caller can draw into a bitmap
     * whose origin is at those coordinates.
     */
    private void drawGalaxy(Canvas canvas, float[] points, float offsetX, float offsetY) {
        if (points == null) {
            return;
        }
        float halfStarSize = mStarSize / 2f;
        // For a thickness of 60 and a star size of 33, halfStarSize is 16.5 and randomRange is 27.
        // Star centers then land within about ±13.5 px of the point, so a whole star stays inside
        // the thickness square.
        int randomRange = (int) (mThickness - halfStarSize * 2);
        int len = points.length;

        if (randomRange <= 0) {
            return;
        }

        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        }
        mTmpMatrix.reset();

        int repeatCount;
        for (int i = 0; i < len; i += 2) {
            // Integer division here: at MIN_THICKNESS this is nextInt(3)+2, giving 2..4 stars per
            // point; at five times the minimum it gives 2..16.
            repeatCount = mRandom.nextInt(mThickness * 3 / MIN_THICKNESS) + 2;
            for (int j = 0; j < repeatCount; j++) {
                float x = points[i] - mThickness / 2f - offsetX + (mRandom.nextInt(randomRange))
                        + halfStarSize;
                float y = points[i + 1] - mThickness / 2f - offsetY + (mRandom.nextInt(randomRange))
                        + halfStarSize;
                mTmpMatrix.reset();
                // Translating by the half size puts the bitmap's center on (x, y); scaling about
                // (x, y) then grows or shrinks it (0.1..1.1) without moving that center.
                mTmpMatrix.postTranslate(x - halfStarSize, y - halfStarSize);

                float scale = (mRandom.nextFloat() + 0.1f);
                mTmpMatrix.postScale(scale, scale, x, y);

                if (mAlpha > 4) {
                    mDrawPaint.setAlpha((int) (mAlpha * 0.7f) + mRandom.nextInt((int) (mAlpha * 0.3f)));
                }

                canvas.drawBitmap(mStarBitmap, mTmpMatrix, mDrawPaint);
            }
        }
    }

    /**
     * Recycles the old bitmap before replacing it. Each call gets a fresh Canvas, so the rotations
     * below never build up across calls.
     */
    private void updateStarBitmap() {
        if (mStarBitmap != null && !mStarBitmap.isRecycled()) {
            mStarBitmap.recycle();
        }

        float starSize = (float) mStarSize;
        float starRadius = starSize / 2;

        // mStarSize must be positive here, because Bitmap.createBitmap rejects zero or negative
        // sizes.
        mStarBitmap = Bitmap.createBitmap(mStarSize, mStarSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mStarBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        paint.setColor(mColor);

        // star
        if (mSelectedPenIdx == 0) {
            paint.setStyle(Paint.Style.FILL);
            // Two thin ovals 2.5 px tall, drawn at 45° and then 135°, form an X-shaped sparkle
            // across the full bitmap width.
            canvas.rotate(45f, starRadius, starRadius);
            float star = starSize / 2f;
            float starThickness = 2.5f;
            canvas.drawOval(new RectF(0, star - starThickness / 2f, starSize, star
                    + starThickness / 2f), paint);
            canvas.rotate(90f, starRadius, starRadius);
            canvas.drawOval(new RectF(starThickness / 2f, star - starThickness / 2f, starSize
                    - starThickness / 2f, star + starThickness / 2f), paint);

            // setAlpha replaces the alpha taken from mColor, so the blurred glow is always 180
            // whatever the color's own alpha.
            paint.setAlpha(180);
            paint.setMaskFilter(new BlurMaskFilter(starSize / 4 / 2, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(starRadius, starRadius, starSize / 4, paint);
            // inner core
            paint.setColor(Color.WHITE);
            paint.setAlpha(150);
            paint.setMaskFilter(new BlurMaskFilter(starSize / 4 / 2, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(starRadius, starRadius, starSize / 4 / 2, paint);

        } else if (mSelectedPenIdx == 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // A round-capped point with stroke width starRadius draws a dot of diameter starRadius
            // in the middle, softened by the blur.
            paint.setStrokeWidth(starRadius);
            paint.setMaskFilter(new BlurMaskFilter(starRadius / 3f, BlurMaskFilter.Blur.NORMAL));
            canvas.drawPoint(starRadius, starRadius, paint);

            // inner core
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setAlpha(130);
            paint.setMaskFilter(new BlurMaskFilter(starRadius / 3f / 2, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(starRadius, starRadius, starRadius / 3f, paint);
        } else {
            // fill with the color, then keep only the vector shape's pixels
            paint.setStyle(Paint.Style.FILL);
            RectF bitmapRect = new RectF(0, 0, starSize, starSize);
            canvas.drawRect(bitmapRect, paint);

            // DST_IN keeps the color fill only where the vector drawable is opaque, so the shape
            // is tinted with mColor.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Bitmap starBitmap = ImageUtil.getVectorBitmap(mContext, sSubPenResIds[mSelectedPenIdx],
                    mStarSize, mStarSize);
            canvas.drawBitmap(starBitmap, null, bitmapRect, paint);
            // The rasterised drawable is only needed for this one composite.
            starBitmap.recycle();

            // The Xfermode is cleared before the white core is drawn, or the core would also be
            // masked by DST_IN.
            paint.setXfermode(null);

            paint.setColor(Color.WHITE);
            paint.setAlpha(130);
            paint.setMaskFilter(new BlurMaskFilter(starRadius / 2f, BlurMaskFilter.Blur.NORMAL));
            canvas.drawCircle(starRadius, starRadius, starRadius / 3f, paint);
        }
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, float x, float y) {
        // Nothing is drawn on touch down; stars appear only once touch moves supply path points.
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2
            renewedPath, float brushX, float brushY, float imageX, float imageY) {

        // Other draw modes are not handled by this brush and draw nothing.
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return false;
        }

        float[] mPoints = getPointsFromPath(renewedPath, mBoundsToInvalidate); // 무조건 이걸 먼저 호출해줄것! mBoundsToInvalidate 가 갱신되므로, 이후에 draw 하는 부분에서 바로 사용됨

        // At least one x,y pair is needed before anything can be drawn.
        if (mPoints != null && mPoints.length > 1) {
            draw(cacheCanvas, mBoundsToInvalidate, mPoints);
            // This accumulates across every move, so touch up knows the whole area the stroke
            // touched.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        return true;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2
            renewedPath, float brushX, float brushY, float imageX, float imageY) {
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas cacheCanvas, SavedPathV2
            renewedPath, SavedPathV2 path, float x, float y, float imageX, float imageY, boolean
            saveDrawingInfo, boolean isInOnBoarding) {
        if (getDrawMode() != Palette.DRAW_MODE.DRAW_NORMAL) {
            return null;
        }

        float[] mPoints = getPointsFromPath(renewedPath, mBoundsToInvalidate); // 무조건 이걸 먼저 호출해줄것! mBoundsToInvalidate 가 갱신되므로, 이후에 draw 하는 부분에서 바로 사용됨

        if (mPoints != null && mPoints.length > 1) {
            draw(cacheCanvas, mBoundsToInvalidate, mPoints);
            mBoundsToAddHistory.union(mBoundsToInvalidate);
        }

        // draw bitmap on canvas
        Bitmap bitmap = Bitmap.createBitmap(cacheCanvas.getBitmap(), mBoundsToAddHistory
                .left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(),
                mBoundsToAddHistory.height());
        // The crop uses the cache bitmap over the full stroke bounds. The holder is created before
        // the crop is recycled further down.
        JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(bitmap);

        // SRC_ATOP paints the stroke only where the canvas already has pixels.
        if (isInOnBoarding) {
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        }

        int alpha = mDrawPaint.getAlpha();
        // The per-star alpha is already in the cached pixels, and the paint still holds the last
        // random star alpha. Forcing 255 copies them unchanged, and the old value is put back
        // afterwards.
        mDrawPaint.setAlpha(255);

        canvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
        // Resetting here stops later star drawing from using SRC_ATOP.
        mDrawPaint.setXfermode(null);
        mDrawPaint.setAlpha(alpha);

        // release temp bitmap
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // The cache has been cleared so the next stroke starts from transparent; the cropped copy
        // is no longer needed.
        bitmap.recycle();

        // The whole stroke area is invalidated, not just the last segment.
        mBoundsToInvalidate.set(mBoundsToAddHistory);

        // The stack item carries the cropped pixels together with the bounds, thickness, color and
        // brush type of the stroke.
        return new StackItemBitmapHolder(mContext, jniBitmapHolder,
                mBoundsToAddHistory, mThickness, mColor, isEraserMode(), isInOnBoarding, mBrushType);
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas cacheCanvas, PenToolSavedPath
            path, boolean drawOnBoarding) {
        // Reset before the points are taken, so that point generation for this path starts from a
        // zero distance offset.
        mDistanceOffset = 0;
        final float[] mPoints = getPointsFromPath(path, mBoundsToInvalidate); // 무조건 이걸 먼저 호출해줄것! mBoundsToInvalidate 가 갱신되므로, 이후에 draw 하는 부분에서 바로 사용됨
        if (mPoints != null && mPoints.length > 1) {
            draw(cacheCanvas, mBoundsToInvalidate, mPoints);
            // set rather than union: a pen-tool path is drawn in one call, so its own bounds are
            // the whole area.
            mBoundsToAddHistory.set(mBoundsToInvalidate);

            // draw bitmap on canvas
            Bitmap bitmap = Bitmap.createBitmap(cacheCanvas.getBitmap(), mBoundsToAddHistory
                    .left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(),
                    mBoundsToAddHistory.height());
            JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(bitmap);

            if (drawOnBoarding) {
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            int alpha = mDrawPaint.getAlpha();
            mDrawPaint.setAlpha(255);

            canvas.drawBitmap(bitmap, null, mBoundsToAddHistory, mDrawPaint);
            mDrawPaint.setXfermode(null);
            mDrawPaint.setAlpha(alpha);

            // release temp bitmap
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            bitmap.recycle();

            return new StackItemBitmapHolder(mContext, jniBitmapHolder,
                    mBoundsToAddHistory, mThickness, mColor, isEraserMode(), drawOnBoarding, mBrushType);
        } else {
            // No stack item is produced for a path with fewer than one point pair.
            return null;
        }
    }

    @Override
    public void release() {
        // After release, the next setColor, setThickness, setSelectSubPenIndex or setStarSizeLevel
        // call builds a new star bitmap.
        if (mStarBitmap != null && !mStarBitmap.isRecycled()) {
            mStarBitmap.recycle();
            mStarBitmap = null;
        }
    }

    public int getMaxStarSizeLevel() {
        // Levels run from 0 to this value; level 0 is MIN_STAR_SIZE pixels and the maximum level
        // is MAX_STAR_SIZE pixels.
        return MAX_STAR_SIZE - MIN_STAR_SIZE;
    }

    public int getStarSizeLevel() {
        return mStarSize - MIN_STAR_SIZE;
    }

    public void setStarSizeLevel(int ratio) {
        // The level is not clamped here, so callers keep it within 0..getMaxStarSizeLevel(). If
        // the minimum were 20 px, level 13 would give a 33 px star.
        mStarSize = MIN_STAR_SIZE + ratio;
        updateStarBitmap();
    }

    /**
     * bounds must already hold the area of the new points (from getPointsFromPath). Stars are
     * rendered once into a bounds-sized bitmap, and that bitmap is then stamped once per symmetry
     * pass.
     */
    private void draw(BitmapCanvas canvas, Rect bounds, float[] points) {
        // An empty area would make Bitmap.createBitmap fail, so nothing is drawn.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;

        int totalLineCount = 0;
        boolean isRotateMode = false;
        int loopCount = 0;

        // 대칭 브러쉬 지원
        SymmetricalCursor symmetryCursor = (SymmetricalCursor) CursorManager.getInstance().getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        // Without a symmetry cursor, loopCount stays 0, and one pass runs with the identity
        // matrix.
        if (symmetryCursor != null) {
            totalLineCount = symmetryCursor.getLineCount();
            isRotateMode = symmetryCursor.isRotateMode();
            // Rotate mode with 3 lines gives 6 passes 60° apart. Mirror mode with 4 lines gives 4
            // passes 90° apart, each also drawing a mirrored copy.
            loopCount = (isRotateMode ? 2 : 1) * totalLineCount - 1;
        }

        RectF destRect = new RectF();

        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap tmpBitmap = null;
        Canvas tmpCanvas = null;
        try {
            try {
                tmpBitmap = Bitmap.createBitmap(bounds.width(), bounds
                        .height(), Bitmap.Config.ARGB_8888);
                int alpha = mDrawPaint.getAlpha();
                for (int i = 0; i <= loopCount; i++) {
                    canvas.save();
                    canvas.concat(mTmpMatrix);

                    // The stars are rendered only on the first pass, so every symmetric copy shows
                    // the same random pattern.
                    if (tmpCanvas == null) {
                        tmpCanvas = new Canvas(tmpBitmap);
                        // drawGalaxy resets and reuses the shared mTmpMatrix, so the symmetry
                        // matrix is saved and put back afterwards; without this, later passes
                        // would inherit the last star's transform.
                        Matrix symmetryMatrix = new Matrix(mTmpMatrix);
                        drawGalaxy(tmpCanvas, points, left, top);
                        mTmpMatrix.set(symmetryMatrix);
                    }

                    mDrawPaint.setAlpha(255);
                    // The temporary bitmap is placed at left, top, undoing the offset given to
                    // drawGalaxy; full alpha keeps the per-star alphas baked in.
                    canvas.drawBitmap(tmpBitmap, left, top, mDrawPaint);
                    mDrawPaint.setAlpha(alpha);

                    if (symmetryCursor != null) {
                        float[] centerPoints = symmetryCursor.getCenterPoints();

                        if (isRotateMode) {
                            // Each pass turns the transform further by 180/lineCount degrees about
                            // the symmetry center.
                            float rotateAngle = 180f / totalLineCount;
                            mTmpMatrix.postRotate(rotateAngle, centerPoints[0], centerPoints[1]);
                            destRect.set(left, top, right, bottom);
                        } else {
                            destRect.set(left, top, right, bottom);
                            RectF tmpDestRect = new RectF(destRect);

                            Matrix tempMatrix = new Matrix();
                            // Flipping horizontally about the center and then rotating by twice
                            // the cursor angle reflects across the line at that angle.
                            tempMatrix.postScale(-1, 1, centerPoints[0], centerPoints[1]);
                            tempMatrix.postRotate(symmetryCursor.getRotateAngle() * 2,
                                    centerPoints[0], centerPoints[1]);

                            canvas.save();
                            canvas.concat(tempMatrix);
                            tempMatrix.mapRect(tmpDestRect);
                            destRect.union(tmpDestRect);

                            mDrawPaint.setAlpha(255);
                            canvas.drawBitmap(tmpBitmap, left, top, mDrawPaint);
                            mDrawPaint.setAlpha(alpha);
                            canvas.restore();

                            mTmpMatrix.postRotate((float) 360 / totalLineCount, centerPoints[0],
                                    centerPoints[1]);
                        }

                        // mTmpMatrix already holds the next pass's transform here, so the mapped
                        // area covers where the next copy will land.
                        mTmpMatrix.mapRect(destRect);
                    }

                    canvas.restore();

                    // With no symmetry cursor, destRect stays empty, and Rect.union ignores an
                    // empty rectangle, so the bounds from getPointsFromPath are kept unchanged.
                    mBoundsToInvalidate.union(Math.round(destRect.left), Math.round(destRect.top),
                            Math.round(destRect.right), Math.round(destRect.bottom));
                }

                // The accumulated bounds are adjusted against the canvas size.
                PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(),
                        canvas.getHeight());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // A failed allocation shows the out-of-memory message instead of drawing, and the
                // stroke continues without those stars.
                EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
            }
        } finally {
            // The temporary bitmap is recycled whether drawing finished or ran out of memory.
            if (tmpBitmap != null) {
                tmpBitmap.recycle();
            }
        }
    }
}
