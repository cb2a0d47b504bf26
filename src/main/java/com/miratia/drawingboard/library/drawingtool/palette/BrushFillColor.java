/*
 * Implements a fill brush. In normal mode a tap flood-fills the region under the touch point on
 * the canvas bitmap through ImageUtil.fillColor, using a tolerance weight kept between 0 and 100,
 * and records the changed pixels as a bitmap history item. Rectangle and oval modes instead paint
 * the finished shape path with a fill-style paint and record a path item, and pen-tool paths take
 * the same route. Touch down and move do nothing, so all drawing happens on touch up. Previews
 * cache their source bitmaps until release() recycles them.
 */
package com.miratia.drawingboard.library.drawingtool.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.BitmapCanvas;
import com.miratia.drawingboard.library.drawingtool.canvas.data.JniBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.PenToolSavedPath;
import com.miratia.drawingboard.library.drawingtool.canvas.data.SavedPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmapHolder;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPathV2;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemPentoolPath;
import com.miratia.drawingboard.library.drawingtool.utils.PathUtil;

import java.util.Random;

public class BrushFillColor extends AbstractBrush{

    public BrushFillColor(Context context){
        super(context, Palette.BRUSH_TYPE.TYPE_FILL_COLOR);
        // FILL style makes shape and pen-tool paths paint their interiors rather than an outline.
        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setColor(mColor);
    }

    public static final double MAX_FILL_COLOR_WEIGHT = 58f;

    /**
     * Changed only through setFillColorWeight, so it stays within 0 to 100. It defaults to 0 and
     * is passed as the last argument to every fillColor call here.
     */
    private double mFillColorWeight;

    /**
     * Clamps out-of-range input, so -5 becomes 0 and 150 becomes 100.
     */
    public void setFillColorWeight(double fillColorWeight) {
        if (fillColorWeight < 0){
            fillColorWeight = 0;
        }else if (fillColorWeight > 100){
            fillColorWeight = 100;
        }
        this.mFillColorWeight = fillColorWeight;
    }

    public double getFillColorWeight() {
        return mFillColorWeight;
    }

    @Override
    public void saveProperties() {
        super.saveProperties();
        // Persists the weight after the superclass has saved its own properties.
        mPaletteSharedPref.saveFillColorWeight(mFillColorWeight);
    }

    @Override
    public void restoreProperties() {
        super.restoreProperties();
        // -1 marks that nothing was stored. It is checked before calling the setter because the
        // setter would clamp -1 to 0 and overwrite the current weight.
        double fillColorWeight = mPaletteSharedPref.readFillColorWeight(-1);
        if (fillColorWeight != -1){
            setFillColorWeight(fillColorWeight);
        }
    }

    /**
     * This brush draws no pencil preview.
     */
    @Override
    public void drawPreviewPencil(Canvas canvas)  {
        //Invalid
    }

    /**
     * Built once at the size of the first preview canvas and reused by later previews until
     * release().
     */
    private Bitmap mBgBitmap;
    @Override
    public void drawPreview(Canvas canvas, float alpha) {
        // These insets are used only by the rectangle and oval previews.
        int padding = canvas.getWidth() / 4;
        int paddingY = canvas.getHeight() / 5;
        Palette.DRAW_MODE drawingMode = getDrawMode();
        switch (drawingMode) {
            case DRAW_NORMAL:{
                try {
                    if (isEraserMode()){
                        //使用马赛克样例
                        int canvasWidth = canvas.getWidth();
                        int canvasHeight = canvas.getHeight();

                        // Scratch bitmap for the eraser preview, recycled once it has been drawn.
                        Bitmap mosaicBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                        android.graphics.Canvas mosaicCanvas = new android.graphics.Canvas(mosaicBitmap);
                        // The mosaic sample is decoded on first use and kept in
                        // mPreViewMosaicBitmap.
                        if (null == mPreViewMosaicBitmap){
                            mPreViewMosaicBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mosaic_sample);
                        }
                        int sampleWidth = mPreViewMosaicBitmap.getWidth();
                        int sampleHeight = mPreViewMosaicBitmap.getHeight();
                        float factor = (float)canvasWidth / (float)sampleWidth;
                        // Takes the smaller of the width ratio and 85% of the height ratio so the
                        // sample fits. For a 400x200 canvas and a 100x100 sample, factor is 4 and
                        // the height ratio is 1.7, so scale is 1.7 and the sample is drawn 170x170
                        // at left 115, top 15.
                        float scale = factor < (canvasHeight * 0.85f / (float)sampleHeight) ? factor : (canvasHeight * 0.85f / sampleHeight);
                        float scaledWidth = sampleWidth * scale;
                        float scaledHeight = sampleHeight * scale;
                        float left = (canvasWidth - scaledWidth) / 2;
                        float top = (canvasHeight - scaledHeight) / 2;
                        RectF mosaicRectF = new RectF(left, top, left + scaledWidth, top + scaledHeight);
                        mosaicCanvas.drawBitmap(mPreViewMosaicBitmap, null, mosaicRectF, null);

                        // Eraser mode previews a white fill started from the center of the mosaic.
                        int pixel = Color.WHITE;
                        ImageUtil.fillColor(mContext, mosaicBitmap, mosaicBitmap.getWidth() / 2, mosaicBitmap.getHeight() / 2, pixel, null, false, false, mFillColorWeight);
                        // Clears the paint's transfer mode so the bitmap composites normally, then
                        // restores the previous mode afterwards.
                        Xfermode xfermode = mDrawPaint.getXfermode();
                        mDrawPaint.setXfermode(null);
                        canvas.drawBitmap(mosaicBitmap, 0, 0, mDrawPaint);
                        mDrawPaint.setXfermode(xfermode);
                        mosaicBitmap.recycle();
                        break;
                    }
                    // Stamps the brush image once to build the cached background; later previews
                    // only repeat the fill.
                    if (null == mBgBitmap) {
                        mBgBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                        android.graphics.Canvas bgCanvas = new android.graphics.Canvas(mBgBitmap);

                        float brushWidth = mContext.getResources().getDimension(R.dimen.y30);
                        Bitmap brush = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pencil_brush6);
                        float[] points = PathUtil.generatePointsForPreView(canvas, Palette.DRAW_MODE.DRAW_FIGURE_CIRCLE, brushWidth / 10, 8, mContext);
                        // The returned array is read as x,y pairs, and drawing is skipped if it is
                        // null.
                        if (null != points) {
                            Matrix matrix = new Matrix();
                            Random random = new Random();
                            float middleX = brush.getWidth() / 2.0f;
                            float middleY = brush.getHeight() / 2.0f;
                            // Scales the stamp so its width equals brushWidth.
                            float scale = (brushWidth) / (float)brush.getWidth();
                            for (int i = 0; i < points.length; i += 2) {
                                // The matrix is reset for each point so transforms don't pile up.
                                // It scales about the bitmap center, applies a random rotation
                                // about the same center, then shifts by the point minus half the
                                // brush width.
                                matrix.reset();
                                matrix.postScale(scale, scale, middleX, middleY);
                                matrix.postRotate(random.nextInt(360), middleX, middleY);
                                matrix.postTranslate(points[i] - brushWidth / 2, points[i + 1] - brushWidth / 2);
                                bgCanvas.drawBitmap(brush, matrix, null);
                            }
                        }
                        brush.recycle();
                    }
                    // Fills a new bitmap made from the cached background, then recycles it.
                    Bitmap bgBitmap = Bitmap.createBitmap(mBgBitmap);
                    // Forces full opacity so the preview shows the color whatever the alpha of
                    // mColor.
                    int color = Color.argb(0xff, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
                    ImageUtil.fillColor(mContext, bgBitmap, bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2, color, null, false, false, mFillColorWeight);
                    canvas.drawBitmap(bgBitmap, 0, 0, mDrawPaint);
                    bgBitmap.recycle();
                    break;
                }catch (Exception e){
                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mDrawPaint);
                    break;
                }
            }
            case DRAW_FIGURE_RECT:{
                canvas.drawRect(padding, paddingY, canvas.getWidth() - padding, canvas.getHeight() - paddingY, mDrawPaint);
                break;
            }
            case DRAW_FIGURE_OVAL:{
                canvas.drawOval(new RectF(padding, paddingY, canvas.getWidth() - padding, canvas.getHeight() - paddingY), mDrawPaint);
                break;
            }
        }

    }

    @Override
    public void release() {
        if (null != mBgBitmap){
            mBgBitmap.recycle();
            mBgBitmap = null;
        }

        if (null != mPreViewMosaicBitmap){
            mPreViewMosaicBitmap.recycle();
            mPreViewMosaicBitmap = null;
        }
    }

    /**
     * Returns false for down and move because the fill is applied only on touch up.
     */
    @Override
    protected boolean onTouchDownBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, float x, float y) {
        return false;
    }

    @Override
    protected boolean onTouchMoveBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 freePath, float interceptX, float interceptY, float x, float y) {
        return false;
    }

    @Override
    protected void onTouchPointerDown(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 freePath, float interceptX, float interceptY, float x, float y){
    }

    @Override
    protected StackItem onTouchUpBrush(BitmapCanvas canvas, BitmapCanvas tempCanvas, SavedPathV2 freePath, SavedPathV2 shapePath, float startX, float startY, float x, float y, boolean cancelOp, boolean mergeNeedDr) {
        // A cancelled gesture produces no drawing and no history item.
        if (cancelOp){
            return null;
        }
        tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        SavedPathV2 savedPath = null;
        Palette.DRAW_MODE drawMode = getDrawMode();
        switch (drawMode){
            case DRAW_FIGURE_RECT:
            case DRAW_FIGURE_OVAL:{
                savedPath = shapePath;
                break;
            }
            case DRAW_NORMAL: {
                // The tap must land inside the canvas, with the edges inclusive. Taps outside fall
                // through with savedPath still null, so the method returns null.
                if (x >= 0 && x <= canvas.getWidth() && y >= 0 && y <= canvas.getHeight()){
                    //Draw Color
                    int pixel =  Color.argb(mAlpha, Color.red(mColor), Color.green(mColor), Color.blue(mColor));
                    pixel = isEraserMode() ? Color.TRANSPARENT : pixel;
                    // mBoundsToInvalidate is passed to the fill, and its value after the call
                    // becomes the history bounds.
                    ImageUtil.fillColor(mContext, canvas.getBitmap(), Math.round(x), Math.round(y), pixel, mBoundsToInvalidate, false, false, mFillColorWeight);
                    mBoundsToAddHistory.set(mBoundsToInvalidate);

                    // An empty changed area means nothing was filled, so no history item is made.
                    if (mBoundsToAddHistory.width() == 0 || mBoundsToAddHistory.height() == 0){
                        return null;
                    }
                    // Crops the changed area from the canvas and copies it into a JniBitmapHolder,
                    // after which the crop is recycled.
                    Bitmap newBitmap = Bitmap.createBitmap(canvas.getBitmap(), mBoundsToAddHistory.left, mBoundsToAddHistory.top, mBoundsToAddHistory.width(), mBoundsToAddHistory.height());
                    JniBitmapHolder jniBitmapHolder = new JniBitmapHolder(newBitmap);
                    newBitmap.recycle();
                    return new StackItemBitmapHolder(mContext, jniBitmapHolder, mBoundsToAddHistory, mThickness, mColor, isEraserMode(), false, mBrushType);
                }
                break;
            }
        }
        if (null != savedPath){
            tempCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            RectF tempRectF = new RectF();
            savedPath.computeBounds(tempRectF, true);
            // Zero-size bounds, such as a tap without a drag, draw nothing and return null.
            if (tempRectF.left == tempRectF.right && tempRectF.top == tempRectF.bottom){
                return null;
            }
            // Pads the bounds by half the thickness plus 2 pixels. With thickness 10 the padding
            // is 7, so a path spanning 20 to 80 gets bounds 13 to 87.
            float padding = mThickness * 0.5f + 2.0f;
            mBoundsToInvalidate.set(Math.round(tempRectF.left - padding), Math.round(tempRectF.top - padding), Math.round(tempRectF.right + padding), Math.round(tempRectF.bottom + padding));
            // Unions the new bounds with the current contents of mBoundsToAddHistory, which are
            // not reset here.
            mBoundsToAddHistory.union(mBoundsToInvalidate);
            // SRC_ATOP paints only where the canvas already has pixels. The mode is cleared right
            // after drawing so later draws are unaffected.
            if (mergeNeedDr){
                PorterDuffXfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                mDrawPaint.setXfermode(srcAtop);
            }
            canvas.drawPath(savedPath, mDrawPaint);
            mDrawPaint.setXfermode(null);
            // The history item keeps the path, the accumulated bounds and the paint settings, so
            // the fill can be redrawn.
            return new StackItemPathV2(mContext, savedPath, mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(), mergeNeedDr, mBrushType);
        }
        return null;
    }

    @Override
    public boolean isSupportChangeThickness() {
        return false;
    }

    @Override
    public boolean isSupportSymmetric() {
        return false;
    }

    /**
     * Cached mosaic sample for the eraser preview, recycled in release().
     */
    private Bitmap mPreViewMosaicBitmap;

    @Override
    public boolean isSupportLineShapeMode() {
        return false;
    }

    @Override
    public StackItem drawPenTool(BitmapCanvas canvas, BitmapCanvas tempCanvas, PenToolSavedPath penToolPath, boolean mergeNeedDr) {
        RectF tempRectF = new RectF();
        penToolPath.computeBounds(tempRectF, true);
        if (tempRectF.left == tempRectF.right && tempRectF.top == tempRectF.bottom){
            return null;
        }
        float padding = mThickness * 0.5f + 2.0f;
        mBoundsToInvalidate.set(Math.round(tempRectF.left - padding), Math.round(tempRectF.top - padding), Math.round(tempRectF.right + padding), Math.round(tempRectF.bottom + padding));
        mBoundsToAddHistory.union(mBoundsToInvalidate);
        if (mergeNeedDr){
            PorterDuffXfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
            mDrawPaint.setXfermode(srcAtop);
        }
        canvas.drawPath(penToolPath, mDrawPaint);
        mDrawPaint.setXfermode(null);
        return new StackItemPentoolPath(mContext, new PenToolSavedPath(penToolPath), mBoundsToAddHistory, mThickness, mColor, mAlpha, isEraserMode(), mergeNeedDr, mBrushType);
    }

    @Override
    protected float getUnitDistance() {
        return 1;
    }

    @Override
    public int getMinThickness() {
        return 0;
    }

    @Override
    public int getMaxThickness() {
        return 0;
    }
}
