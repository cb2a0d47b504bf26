/*
 * An eraser brush that removes pixels from a BitmapCanvas during a stroke, in one of two ways: it
 * clears along the stroke path, or, in blur mode, it stamps a soft square bitmap at points and
 * subtracts it with DST_OUT. Touch down records the position. Each move erases only what is new
 * since the last call and widens mBoundsToAddHistory. Touch up erases the remainder and copies the
 * touched region into a StackItemBitmapHolder. The private draw method repeats each erase for
 * every line of the symmetry cursor. mCurX and mCurY feed the guide circle, with -1 meaning no
 * finger is down.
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
import android.graphics.Rect;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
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

public class BrushEraser extends AbstractBrush {
    /** Effective thickness range */
    private final int MIN_THICKNESS;
    private final int MAX_THICKNESS;

    /** Boundary invalidated by the previous move */
    private final Rect mPrevToInvalidate = new Rect();

    /** Current brush position, -1 when not touching */
    private float mCurX = -1;
    private float mCurY = -1;

    /** Paint for the guide circle */
    private final Paint mPaint;

    /** Distance along the path where the next segment starts */
    private float mStartD;

    /**
     * Reused on each move to cut out the part of the stroke path not yet erased, so no new objects
     * are allocated per touch event.
     */
    private final PathMeasure mPathMeasure;
    private final Path mSegmentPath;
    private final RectF mSegmentBounds;

    /**
     * Chooses between stamping mBlurEraserBitmap at points (true) and clearing along the path
     * (false).
     */
    private boolean mIsBlur;
    /**
     * Square stamp of side mThickness; it is rebuilt whenever the thickness changes.
     */
    private Bitmap mBlurEraserBitmap;

    protected BrushEraser(Context context, Palette.BRUSH_TYPE brushType) {
        super(context, brushType);

        MAX_THICKNESS = Math.round(context.getResources().getDimension(R.dimen.y1080));
        MIN_THICKNESS = 1;
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);

        // setThickness also builds the blur stamp from mThickness, before mIsBlur has been read.
        setThickness(Math.round(context.getResources().getDimension(R.dimen.y100)));
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mIsBlur = SettingEnvironment.IS_BLURRED_ERASER;
        if (mIsBlur) {
            updateBlurEraserBitmap();
        }

        mPathMeasure = new PathMeasure();
        mSegmentPath = new Path();
        mSegmentBounds = new RectF();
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
        // The stamp's size equals the thickness, so every change recycles the old stamp and draws
        // a new one.
        updateBlurEraserBitmap();
    }

    @Override
    public void release() {
        // After this, mBlurEraserBitmap is null; setBlur rebuilds it if blur mode is used again.
        if (mBlurEraserBitmap != null && !mBlurEraserBitmap.isRecycled()) {
            mBlurEraserBitmap.recycle();
        }
        mBlurEraserBitmap = null;
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {
        // Do nothing.
    }

    @Override
    public void drawPreview(Canvas canvas, float r) {
        // Do nothing.
    }

    @Override
    public void drawGuideBrush(Canvas canvas, Matrix matrix, float r) {
        super.drawGuideBrush(canvas, matrix, r);

        // Skips the circle while no finger is down, for example after touch up or a second
        // pointer.
        if (mCurX == -1 || mCurY == -1) {
            return;
        }

        float[] brushPos = new float[2];
        brushPos[0] = mCurX;
        brushPos[1] = mCurY;
        // Maps the canvas-space position into view space; the radius is scaled separately by r.
        matrix.mapPoints(brushPos);

        float eraserRadius = mThickness * r / 2;

        // A black ring and a white ring one pixel inside it keep the outline visible on both light
        // and dark content.
        mPaint.setColor(Color.BLACK);
        canvas.drawCircle(brushPos[0], brushPos[1],
                eraserRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(brushPos[0], brushPos[1],
                eraserRadius - 1, mPaint);
    }

    @Override
    protected float getUnitDistance() {
        float r;
        // Spacing is a quarter of the thickness, capped at 25. For example, thickness 40 gives 10
        // and thickness 200 gives 25; the two branches meet at 100.
        if (mThickness < 100) {
            r = mThickness / 4.0f;
        } else {
            r = 25.0f;
        }
        return r;
    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas bitmapCanvas,
                                       BitmapCanvas previewCanvas, float x, float y) {
        final float d = mThickness / 2.0f;

        // In path mode, the next move measures its segment from the start of the new path. Blur
        // mode does not use mStartD.
        if (!mIsBlur) {
            mStartD = 0;
        }

        mCurX = x;
        mCurY = y;
        // Seeds the previous-invalidate rect with the brush square. For example, x=100, y=50 and
        // thickness 20 give (90, 40, 110, 60).
        mPrevToInvalidate.set(Math.round(x - d), Math.round(y - d),
                Math.round(x + d), Math.round(y + d));
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas bitmapCanvas,
                                       BitmapCanvas previewCanvas, SavedPathV2 sourcePath,
                                       float pressure, float tilt, float x, float y) {
        if (mIsBlur) {
            float[] points = getPointsFromPath(sourcePath, mBoundsToInvalidate);
            // Fewer than two floats means no complete x,y pair, so only the position is tracked.
            // Returning true still requests a redraw for the guide.
            if (points == null || points.length < 2) {
                mCurX = x;
                mCurY = y;
                return true;
            }
            draw(bitmapCanvas, mBoundsToInvalidate, points, null);
        } else {
            // Measures the whole accumulated path and extracts the stretch from mStartD to its
            // current length. For example, lengths 30 then 45 give the segment 30..45. getSegment
            // returns false for an empty range, such as when the finger has not moved.
            mPathMeasure.setPath(sourcePath, false);
            float endD = mPathMeasure.getLength();
            mSegmentPath.reset();
            if (!mPathMeasure.getSegment(mStartD, endD, mSegmentPath, true)) {
                mCurX = x;
                mCurY = y;
                return true;
            }
            // Advancing mStartD keeps the next move from erasing the same stretch again.
            mStartD = endD;

            mSegmentPath.computeBounds(mSegmentBounds, true);

            // The segment bounds are rounded and padded by mBoundsPadding on every side before
            // erasing.
            mBoundsToInvalidate.set(Math.round(mSegmentBounds.left) - mBoundsPadding,
                    Math.round(mSegmentBounds.top) - mBoundsPadding,
                    Math.round(mSegmentBounds.right) + mBoundsPadding,
                    Math.round(mSegmentBounds.bottom) + mBoundsPadding);

            draw(bitmapCanvas, mBoundsToInvalidate, null, mSegmentPath);
        }
        // History bounds collect only the erased areas, taken before the padding around the
        // current point is added below.
        mBoundsToAddHistory.union(mBoundsToInvalidate);
        mBoundsToInvalidate.union(Math.round(x - mBoundsPadding),
                Math.round(y - mBoundsPadding),
                Math.round(x + mBoundsPadding),
                Math.round(y + mBoundsPadding));

        // This move's rect is captured before the previous one is merged in, so mPrevToInvalidate
        // holds only this move's area. The next redraw then also repaints the area left behind
        // here.
        int l = mBoundsToInvalidate.left;
        int t = mBoundsToInvalidate.top;
        int r = mBoundsToInvalidate.right;
        int b = mBoundsToInvalidate.bottom;

        mBoundsToInvalidate.union(mPrevToInvalidate);
        mPrevToInvalidate.set(l, t, r, b);

        mCurX = x;
        mCurY = y;
        return true;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas bitmapCanvas,
                                       BitmapCanvas previewCanvas, SavedPathV2 sourcePath,
                                       SavedPathV2 previousPath, float pressure,
                                       float tilt, float x, float y, boolean fromHistory,
                                       boolean isScrapping) {
        // Ends the guide circle for this stroke.
        mCurX = -1;
        mCurY = -1;
        StackItem stackItem;
        if (mIsBlur) {
            // Erases any points left since the last move before the history snapshot is taken.
            float[] points = getPointsFromPath(sourcePath, mBoundsToInvalidate);
            if (points != null && points.length > 1) {
                draw(bitmapCanvas, mBoundsToInvalidate, points, null);
                mBoundsToAddHistory.union(mBoundsToInvalidate);
            }
            // Copies the erased region after erasing. Bitmap.createBitmap requires the region to
            // have positive size and lie inside the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(bitmapCanvas.getBitmap(),
                    mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                    mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
            JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
            bitmap.recycle();
            stackItem = new StackItemBitmapHolder(mContext, bitmapHolder,
                    mBoundsToAddHistory, mThickness, mColor, isEraserMode(),
                    false, mBrushType);
            // In blur mode, the final redraw covers the whole stroke region.
            mBoundsToInvalidate.set(mBoundsToAddHistory);
        } else {
            // With no path, no history item is produced and null is returned.
            if (sourcePath != null) {
                mPathMeasure.setPath(sourcePath, false);
                float endD = mPathMeasure.getLength();
                mSegmentPath.reset();
                if (mPathMeasure.getSegment(mStartD, endD, mSegmentPath, true)) {
                    mSegmentPath.computeBounds(mSegmentBounds, true);
                    // Unlike the move step, these bounds are truncated by the casts rather than
                    // rounded.
                    mBoundsToInvalidate.set((int) mSegmentBounds.left - mBoundsPadding,
                            (int) mSegmentBounds.top - mBoundsPadding,
                            (int) mSegmentBounds.right + mBoundsPadding,
                            (int) mSegmentBounds.bottom + mBoundsPadding);
                    draw(bitmapCanvas, mBoundsToInvalidate, null, mSegmentPath);
                    mBoundsToAddHistory.union(mBoundsToInvalidate);
                }
                Bitmap bitmap = Bitmap.createBitmap(bitmapCanvas.getBitmap(),
                        mBoundsToAddHistory.left, mBoundsToAddHistory.top,
                        mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
                JniBitmapHolder bitmapHolder = new JniBitmapHolder(bitmap);
                bitmap.recycle();
                stackItem = new StackItemBitmapHolder(mContext, bitmapHolder,
                        mBoundsToAddHistory, mThickness, mColor, isEraserMode(),
                        false, mBrushType);
            } else {
                stackItem = null;
            }
        }
        return stackItem;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas bitmapCanvas,
                                      BitmapCanvas previewCanvas, SavedPathV2 sourcePath,
                                      float x1, float y1, float x2, float y2) {
        // A second pointer hides the guide. In blur mode the preview canvas is also wiped fully
        // transparent.
        mCurX = -1;
        mCurY = -1;
        if (mIsBlur) {
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    @Override
    public boolean isEraserMode() {
        return true;
    }

    @Override
    public void setEraserMode(boolean isEraser) {
    }

    public void setBlur(boolean isBlur) {
        mIsBlur = isBlur;
        // Only builds the stamp if it is missing, for example after release.
        if (mBlurEraserBitmap == null) {
            updateBlurEraserBitmap();
        }
    }

    public boolean isBlur() {
        return mIsBlur;
    }

    private void updateBlurEraserBitmap() {
        if (mBlurEraserBitmap != null && !mBlurEraserBitmap.isRecycled()) {
            mBlurEraserBitmap.recycle();
        }
        // mThickness must be at least 1, since createBitmap rejects a zero size; MIN_THICKNESS is
        // 1.
        mBlurEraserBitmap = Bitmap.createBitmap(mThickness, mThickness, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBlurEraserBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF rectF = new RectF(0, 0, mThickness, mThickness);
        // Fills the square with mColor, then uses DST_IN with the mask so that each pixel keeps
        // its colour scaled by the mask's alpha.
        paint.setColor(mColor);
        canvas.drawRect(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        Bitmap maskBitmap = ImageUtil.decodeSampledBitmapFromResource(mContext.getResources(),
                R.drawable.blur_mask, mThickness, mThickness);
        // Alpha 60 of 255 makes each stamp faint. Overlapping stamps along a stroke build up the
        // erase gradually, giving the soft edge.
        paint.setAlpha(60);
        canvas.drawBitmap(maskBitmap, null, rectF, paint);
        maskBitmap.recycle();
    }

    /**
     * Erases on the bitmap canvas, repeated for every line of the symmetry cursor if present.
     * @param canvas       Bitmap canvas
     * @param boundsToInvalidate Content area to erase
     * @param sourcePath Points for the blurred eraser, or null to erase along a path
     * @param sourcePathForInvalidate Path to erase when no points are given
     */
    private void draw(BitmapCanvas canvas, Rect boundsToInvalidate, float[] sourcePath,
              Path sourcePathForInvalidate) {
        final int left = boundsToInvalidate.left;
        final int top = boundsToInvalidate.top;
        final int right = boundsToInvalidate.right;
        final int bottom = boundsToInvalidate.bottom;
        // Empty bounds give nothing to erase and would make createBitmap fail below.
        if (boundsToInvalidate.width() <= 0 || boundsToInvalidate.height() <= 0) {
            return;
        }

        final CursorManager cursorManager = CursorManager.getInstance();
        final SymmetricalCursor symmetricCursor =
                (SymmetricalCursor) cursorManager.getCursor(AbstractCursor.CURSOR_TYPE.CURSOR_SYMMETRY);
        int cursorCount = 0;
        boolean isRotation = false;
        int limitIndex = 0;
        if (symmetricCursor != null) {
            cursorCount = symmetricCursor.getLineCount();
            isRotation = symmetricCursor.isRotateMode();
            // Number of passes minus one. For example, 4 lines in rotate mode give 8 passes; 4
            // lines in mirror mode give 4 passes, each also drawing a reflected copy. With no
            // cursor the limit is 0, so there is a single pass.
            limitIndex = cursorCount * (isRotation ? 2 : 1) - 1;
        }
        RectF rect = new RectF();

        if (mTmpMatrix == null) {
            mTmpMatrix = new Matrix();
        } else {
            mTmpMatrix.reset();
        }

        Bitmap tempBitmap = null;
        try {
            // Holds the stamp pattern for the blur case; it is sized to the bounds and positioned
            // at left, top.
            tempBitmap = Bitmap.createBitmap(boundsToInvalidate.width(),
                    boundsToInvalidate.height(), Bitmap.Config.ARGB_8888);
            ArrayList<Path> sourcePaths = null;
            if (sourcePath == null) {
                sourcePaths = new ArrayList<Path>();
            }
            Canvas tempCanvas = null;
            for (int i = 0; ; i++) {
                canvas.save();
                canvas.concat(mTmpMatrix);
                if (sourcePath != null) {
                    // The stamps are drawn into the temporary bitmap only on the first pass. Later
                    // passes reuse it under a different canvas matrix.
                    if (tempCanvas == null) {
                        tempCanvas = new Canvas(tempBitmap);
                        tempCanvas.save();
                        // Shifts canvas coordinates so that the point (left, top) lands at the
                        // bitmap origin.
                        tempCanvas.translate(-left, -top);
                        mDrawPaint.setXfermode(null);
                        for (int j = 0; j < sourcePath.length; j = j + 2) {
                            tempCanvas.drawBitmap(mBlurEraserBitmap, sourcePath[j] - mThickness / 2.0f,
                                    sourcePath[j + 1] - mThickness / 2.0f, mDrawPaint);
                        }
                        tempCanvas.restore();
                    }
                    // DST_OUT subtracts the accumulated stamp alpha from the canvas instead of
                    // painting colour.
                    mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawBitmap(tempBitmap, left, top, mDrawPaint);
                } else {
                    // In path mode each pass only records a transformed copy of the path. All
                    // copies are cleared in one drawPath after the loop.
                    Path localPath = new Path(sourcePathForInvalidate);
                    localPath.transform(mTmpMatrix);
                    sourcePaths.add(localPath);
                }
                if (symmetricCursor != null){
                    final float[] centerPoint = symmetricCursor.getCenterPoints();
                    if (isRotation) {
                        // In rotate mode each pass turns by 180 divided by the line count. For
                        // example, 4 lines give 45 degrees per pass, and the 8 passes complete a
                        // full circle.
                        mTmpMatrix.postRotate(180.0f / cursorCount, centerPoint[0],
                                centerPoint[1]);
                        rect.set(left, top, right, bottom);
                    } else {
                        rect.set(left, top, right, bottom);
                        RectF mirrorRect = new RectF(rect);
                        Matrix tempMatrix = new Matrix();
                        // A horizontal flip about the centre followed by a rotation of twice the
                        // cursor angle reflects across the symmetry line through the centre.
                        tempMatrix.postScale(-1.0f, 1.0f, centerPoint[0], centerPoint[1]);
                        tempMatrix.postRotate(symmetricCursor.getRotateAngle() * 2.0f, centerPoint[0],
                                centerPoint[1]);
                        canvas.save();
                        canvas.concat(tempMatrix);
                        tempMatrix.mapRect(mirrorRect);
                        rect.union(mirrorRect);
                        if (sourcePath != null) {
                            canvas.drawBitmap(tempBitmap, left, top, mDrawPaint);
                        } else {
                            // The mirrored path copy combines the current pass rotation with the
                            // reflection.
                            tempMatrix.preConcat(mTmpMatrix);
                            Path localPath = new Path(sourcePathForInvalidate);
                            localPath.transform(tempMatrix);
                            sourcePaths.add(localPath);
                        }
                        canvas.restore();
                        // Mirror mode turns by 360 divided by the line count, because each pass
                        // already draws a pair of copies.
                        mTmpMatrix.postRotate(360.0f / cursorCount, centerPoint[0],
                                centerPoint[1]);
                    }
                    // Moves the combined rect to the next pass's position. With no symmetry cursor
                    // the rect stays empty, and Rect.union ignores an empty rect.
                    mTmpMatrix.mapRect(rect);
                }
                canvas.restore();

                mBoundsToInvalidate.union((int) rect.left, (int) rect.top,
                        (int) rect.right, (int) rect.bottom);
                if (i >= limitIndex) {
                    break;
                }
            }

            // Merging all copies lets a single CLEAR draw erase every symmetric copy of the
            // stroke.
            if (sourcePaths != null && !sourcePaths.isEmpty()) {
                Path localPath = new Path();
                for (Path path : sourcePaths) {
                    localPath.addPath(path);
                }
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(localPath, mDrawPaint);
            }
            PathUtil.computeBounds(mBoundsToInvalidate, 0, canvas.getWidth(), canvas.getHeight());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_draw);
        } finally {
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
        }
    }
}
