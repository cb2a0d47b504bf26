/*
 * Fills a connected region of the canvas with a two-color linear or radial gradient set by a drag.
 * Touch down and move store the drag's start and current points, and drawGuideBrush maps them to
 * the view and draws a guide line while in normal draw mode. On touch up, ImageUtil.fillColor
 * picks the region around the press point using mCoverage. The gradient is painted into that
 * region's opaque pixels, drawn onto the source canvas and returned as an undo stack item.
 * drawPreview runs the same fill-and-tint steps on a cached stamped pattern, and colors, mode and
 * coverage persist through the palette shared preferences.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.Random;

public class BrushGradient extends AbstractBrush {
    public static final double MAX_COVERAGE = 58;
    public boolean mIsCheckedStartColor = true;

    private boolean mIsLinearMode = true;   //true 表示线形 false表示圆形
    /**
     * Start and end gradient colors. getColors returns this array itself, so writes by callers
     * change the brush directly.
     */
    private final int[] mColors = new int[]{Color.RED, 0xff7b68ee};
    private final float[] mPositions = new float[]{0, 1};
    /**
     * Passed to ImageUtil.fillColor for both the real fill and the preview. It stays 0 until
     * restored or set.
     */
    private double mCoverage;

    /**
     * Preview background, built once at the first preview canvas size, reused by later previews
     * and recycled in release.
     */
    private Bitmap mBgBitmap;

    /**
     * The drag start and current point. A value of -1 marks no active drag, which hides the guide
     * line.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    private float mCurX;
    private float mCurY;

    protected BrushGradient(Context context) {
        super(context, Palette.BRUSH_TYPE.TYPE_GRADIENT);
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        mPaletteSharedPref.saveGradientStartColor(mColors[0]);
        mPaletteSharedPref.saveGradientEndColor(mColors[1]);
        mPaletteSharedPref.saveGradientLinearMode(mIsLinearMode);
        mPaletteSharedPref.saveGradientCoverage(mCoverage);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // A stored value equal to the default is ignored and the current entry is kept. The result
        // only differs from plain assignment if the colors were changed before restoring.
        int startColor = mPaletteSharedPref.readGradientStartColor(Color.RED);
        if (startColor != Color.RED) {
            mColors[0] = startColor;
        }
        int endColor = mPaletteSharedPref.readGradientEndColor(0xff7b68ee);
        if (endColor != 0xff7b68ee) {
            mColors[1] = endColor;
        }
        mIsLinearMode = mPaletteSharedPref.readGradientLinearMode();
        // -1 serves as the "nothing saved" marker, so a stored coverage of exactly -1 can never be
        // restored.
        double coverage = mPaletteSharedPref.readGradientCoverage(-1);
        if (coverage != -1) {
            mCoverage = coverage;
        }
    }

    @Override
    public void drawPreviewPencil(Canvas canvas) {

    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas srcCanvas, BitmapCanvas dstCanvas, SavedPathV2 mainPath, float eventX, float eventY, float distanceSinceAction, float actionToPointerDistance) {

    }

    @Override
    protected boolean onTouchDownBrush(BitmapCanvas srcCanvas, BitmapCanvas dstCanvas, float tapX, float tapY) {
        mCurX = mTouchDownX = tapX;
        mCurY = mTouchDownY = tapY;
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas srcCanvas, BitmapCanvas dstCanvas, SavedPathV2 mainPath, float currentX, float currentY,
                                       float eventX, float eventY) {
        mCurX = eventX;
        mCurY = eventY;
        // Each move replaces the start with the caller's currentX/currentY, while eventX/eventY
        // become the line's end.
        mTouchDownX = currentX;
        mTouchDownY = currentY;
        return false;
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas srcCanvas, BitmapCanvas dstCanvas, SavedPathV2 mainPath, SavedPathV2 currentPath, float tapX, float tapY, float eventX, float eventY, boolean keepItem, boolean fromUser) {
        // Clearing to -1 stops drawGuideBrush from drawing the line once the finger lifts.
        mCurX = mCurY = mTouchDownY = mTouchDownX = -1;
        dstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Applies only when the item is not kept, the press lies inside the source bounds (edges
        // included), and the release differs from the press. For example, a tap at (10,10)
        // released at (10,10) returns null with nothing drawn.
        if (!keepItem && (tapX >= 0 && tapX <= srcCanvas.getWidth()) && (tapY >= 0 && tapY <= srcCanvas.getHeight()) && (tapX != eventX || tapY != eventY)) {
            dstCanvas.setEnable(false);
            // The fill runs on a scratch copy in dst, so src is only changed when the tinted
            // result is drawn back.
            dstCanvas.drawBitmap(srcCanvas.getBitmap(), 0, 0, mDrawPaint);
            Bitmap bm = ImageUtil.fillColor(mContext, dstCanvas.getBitmap(), Math.round(tapX),
                    Math.round(tapY), Color.BLACK, mBoundsToInvalidate, true, true, mCoverage);

            // Clears the scratch copy again so it does not stay visible on the overlay canvas.
            dstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            dstCanvas.setEnable(true);

            if (bm != null) {
                mBoundsToAddHistory.set(mBoundsToInvalidate);

                // Shader coordinates are relative to bm's origin at the bounds' top-left. For
                // example, a press at (150,80) with bounds left 100 and top 50 gives (50,30).
                float x0 = tapX - mBoundsToInvalidate.left;
                float y0 = tapY - mBoundsToInvalidate.top;
                float x1 = eventX - mBoundsToInvalidate.left;
                float y1 = eventY - mBoundsToInvalidate.top;
                Shader shader;
                if (mIsLinearMode) {
                    shader = new LinearGradient(x0, y0, x1, y1, mColors, mPositions, Shader.TileMode.CLAMP);
                } else {
                    // The radius is the drag length. A press at (0,0) and release at (3,4) gives
                    // radius 5.
                    float radius = (float) Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
                    shader = new RadialGradient(x0, y0, radius, mColors[0], mColors[1], Shader.TileMode.CLAMP);
                }

                Canvas canvas = new Canvas(bm);
                mDrawPaint.setShader(shader);
                // SRC_IN keeps bm's alpha and replaces its color with the shader, so the gradient
                // shows only where the fill left pixels.
                mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawRect(0, 0, bm.getWidth(), bm.getHeight(), mDrawPaint);
                // mDrawPaint is shared with other drawing, so the shader and xfermode are reset at
                // once.
                mDrawPaint.setShader(null);
                mDrawPaint.setXfermode(null);

                // bm is scaled into the bounds rect, the same rect stored for history.
                srcCanvas.drawBitmap(bm, null, mBoundsToInvalidate, mDrawPaint);

                JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(bm);
                bm.recycle();
                return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), false, mBrushType);
            }
        }
        return null;
    }

    @Override
    public void drawPreview(Canvas canvas, float alpha) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Built lazily so the stamped pattern, including its random rotations, stays the same
        // across repeated previews.
        if (mBgBitmap == null) {
            mBgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas bgCanvas = new Canvas(mBgBitmap);

            float size = mContext.getResources().getDimension(R.dimen.y30);

            float spacing = size / 10;
            float jitter = 8;
            Bitmap brushBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pencil_brush6);

            float[] points = PathUtil.generatePointsForPreView(canvas, Palette.DRAW_MODE.DRAW_FIGURE_RECT, spacing, jitter, mContext);
            if (points != null) {
                Matrix mat = new Matrix();
                Random random = new Random();
                float transX = brushBitmap.getWidth() / 2f;
                float transY = brushBitmap.getHeight() / 2f;
                // Scales the stamp so its width equals the size dimension.
                float scale = size / brushBitmap.getWidth();

                for (int i = 0; i < points.length; i += 2) {
                    mat.reset();
                    mat.postScale(scale, scale, transX, transY);
                    mat.postRotate(random.nextInt(360), transX, transY);
                    mat.postTranslate(points[i] - size / 2f, points[i + 1] - size / 2f);
                    bgCanvas.drawBitmap(brushBitmap, mat, null);
                }
            }
            brushBitmap.recycle();
        }

        Bitmap bm = Bitmap.createBitmap(mBgBitmap);
        // The preview fill starts from the canvas center.
        Bitmap gradientBitmap = ImageUtil.fillColor(mContext, bm, width / 2,
                height / 2, Color.BLACK, mBoundsToInvalidate, true, true, mCoverage);
        bm.recycle();
        if (gradientBitmap != null) {

            int gradientBitmapWidth = gradientBitmap.getWidth();
            int gradientBitmapHeight = gradientBitmap.getHeight();

            Shader shader;
            if (mIsLinearMode) {
                // Starts the gradient a quarter of the canvas width in, shifted by half the width
                // difference. For example, width 400 and bitmap width 300 give w = 100 - 50 = 50,
                // so the gradient runs from x 50 to 250.
                float w = width * 0.25f - (width - gradientBitmapWidth) / 2f;
                shader = new LinearGradient(w, 0, gradientBitmapWidth - w, 0, mColors, mPositions, Shader.TileMode.CLAMP);
            } else {
                // Centered in the filled bitmap with a radius of half the canvas height.
                shader = new RadialGradient(gradientBitmapWidth / 2f, gradientBitmapHeight / 2f, height / 2f, mColors[0], mColors[1], Shader.TileMode.CLAMP);
            }

            Canvas cv = new Canvas(gradientBitmap);

            mDrawPaint.setShader(shader);
            mDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            cv.drawRect(0, 0, gradientBitmapWidth, gradientBitmapHeight, mDrawPaint);

            mDrawPaint.setShader(null);
            mDrawPaint.setXfermode(null);

            // The stamped background is drawn first, then the tinted region over it in the bounds
            // rect.
            canvas.drawBitmap(mBgBitmap, 0, 0, mDrawPaint);
            canvas.drawBitmap(gradientBitmap, null, mBoundsToInvalidate, mDrawPaint);

            gradientBitmap.recycle();
        }
    }

    /**
     * The gradient tool reports no thickness, symmetry, pen tool, eraser or shape support, and its
     * thickness range is 0 to 0.
     */
    @Override
    public boolean isSupportChangeThickness() {
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        return false;
    }

    @Override
    public boolean isSupportPenTool() {
        return false;
    }

    @Override
    public int getMinThickness() {
        return 0;
    }

    @Override
    public int getMaxThickness() {
        return 0;
    }

    @Override
    public boolean isEnableEraser() {
        return false;
    }

    /**
     * Ignored, since the eraser is never enabled for this brush.
     */
    @Override
    public void setEraserMode(boolean eraserMode) {

    }

    @Override
    public boolean isSupportShapeMode() {
        return false;
    }

    @Override
    public void release() {
        // Nulling the field after recycling makes the next drawPreview rebuild the background.
        if (mBgBitmap != null) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    @Override
    public void drawGuideBrush(Canvas canvas, Matrix matrix, float scale) {
        if (getDrawMode() == Palette.DRAW_MODE.DRAW_NORMAL) {
            // Only the start point is checked for -1, and onTouchUpBrush resets all four values
            // together.
            if (mTouchDownX != -1 && mTouchDownY != -1) {
                float[] pts = new float[]{mTouchDownX, mTouchDownY, mCurX, mCurY};
                // Maps the stored points through the caller's matrix into the guide canvas's
                // coordinates.
                matrix.mapPoints(pts);

                // The same segment is drawn with both figure paints, layered in this order.
                canvas.drawLine(pts[0], pts[1], pts[2], pts[3], mFigurePaint1);
                canvas.drawLine(pts[0], pts[1], pts[2], pts[3], mFigurePaint2);
            }
        } else {
            super.drawGuideBrush(canvas, matrix, scale);
        }
    }

    public void setLinearMode(boolean linearMode) {
        mIsLinearMode = linearMode;
    }

    public boolean isLinearMode() {
        return mIsLinearMode;
    }

    /**
     * Returns the live {0, 1} array that both linear gradients use.
     */
    public float[] getPositions() {
        return mPositions;
    }

    public int[] getColors() {
        return mColors;
    }

    public double getCoverage() {
        return mCoverage;
    }

    public void setCoverage(double coverage) {
        mCoverage = coverage;
    }
}
