/*
 * A round on-screen control that flips the drawing canvas between pen and eraser on a tap, changes
 * the current brush's thickness when dragged sideways, and on a long press either clears the
 * current layer or opens a color pipette. init must be called with the canvas view before any
 * touch or draw, because onTouchEvent, onDraw and the gesture callbacks use it directly; init also
 * registers this view as the brush-change listener so mThickness follows the active brush. Touches
 * pass through onTouchEvent, which ignores downs far from the knob and springs the knob back to
 * center on release, and then into the gesture detector. Drags feed updateThickness, which clamps
 * and rounds the value, sets it on the brush, redraws both views and schedules a delayed save.
 * onDraw paints the brush color as a half disc, a tiled pattern when erasing, a pulsing ring
 * during an automatic ramp, and the brush icon.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.SharedPreferencesManager;
import com.miratia.drawingboard.library.common.util.HardwareUtil;
import com.miratia.drawingboard.library.common.util.ImageUtil;
import com.miratia.drawingboard.library.drawingtool.canvas.PaintCanvasView;
import com.miratia.drawingboard.library.drawingtool.canvas.SettingEnvironment;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.AbstractCursor;
import com.miratia.drawingboard.library.drawingtool.canvas.tools.ColorPipette;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;
import com.miratia.drawingboard.library.drawingtool.utils.ToastManager;
import com.miratia.drawingboard.menu.main.adapter.PenListAdapter;

import java.util.HashMap;

public class ToggleEraserButton extends View implements PaintCanvasView.OnChangeBrushListener{
    /**
     * True only while the edge ramp started by autoIncreateThickness runs; onDraw then adds the
     * pulsing ring.
     */
    private boolean mIsShowBlink;
    /**
     * Cycles integer values from 0 to 0xFFFF0000 and back every 135 ms; cancelled by the end or
     * cancel listener of the edge ramp.
     */
    private ValueAnimator mBlinkAnimator;
    private int mBlinkColor;
    private float mDp1;
    private final Paint mPaint;
    private int mColor1;
    /**
     * mCx moves with horizontal drags and springs back to width/2 on release; mCy and mRadius are
     * fixed in onLayout.
     */
    private float mCx;
    private float mCy;
    private float mRadius;
    /**
     * Bounding square of the knob, reset whenever mCx changes; reused for the half disc, the icon
     * bounds and getToggleButtonRect.
     */
    private RectF mArcRectF = new RectF();
    /**
     * Tile decoded once in onLayout from bg_transparent2 and repeated through mBitmapShader to
     * fill the inner circle in eraser mode; recycled on detach.
     */
    private Bitmap mTileBitmap;
    private BitmapShader mBitmapShader;

    /**
     * Icons only for the types in PenListAdapter.sBrushTypes; a brush of any other type draws
     * without an icon.
     */
    private final HashMap<Palette.BRUSH_TYPE, Drawable> mDrawablePen;
    private final Drawable mDrawableEraser;

    /**
     * Posted through saveBrushProperties with a 100 ms delay, so a burst of thickness changes ends
     * in a single save of the brush that is current when it runs.
     */
    private final Runnable saveRunnerBrushProperties = new Runnable() {
        @Override
        public void run() {
            final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
            if (brush != null) {
                brush.saveProperties();
            }
        }
    };

    private final GestureDetectorCompat mGestureDetector;
    /**
     * The single running thickness animator, or null when idle; the null check is what keeps a
     * second one from starting during the same drag.
     */
    private ValueAnimator mValueAnimator;
    /**
     * Kept as a float so fractional steps accumulate across frames, while the brush only receives
     * the rounded value.
     */
    private float mThickness;
    private PaintCanvasView mPaintCanvasView;

    public ToggleEraserButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
            // Per-frame thickness step in mode 1, recomputed on every scroll so the looping
            // animator always uses the latest drag distance.
            private float mIncreaseValue;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true keeps the detector tracking the gesture; without it no tap,
                // scroll or long press would be reported.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                togglePenEraser(!mPaintCanvasView.isEraserMode());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent eDown, MotionEvent eMove, float distanceX, float distanceY) {
                // Mode 1 works like a joystick: the distance from the touch-down point sets a
                // growth rate that a looping animator applies each frame until release.
                if(SettingEnvironment.TOGGLE_PEN_MODE == 1){


                    final float dx = eMove.getX() - eDown.getX();

                    // Example: a 100 px drag to the right gives 100^1.3 ≈ 398, and with a max
                    // thickness of 50 the step is 398 × 25 × 0.002 / 100 ≈ 0.2 per frame; a left
                    // drag gives the negative.
                    final double dxSqrt = Math.pow(Math.abs(dx), 1.3);
                    // Slows the knob relative to the finger: the factor is 0.45 at center and
                    // grows with offset, e.g. width 200 and mCx 150 give 0.45 + 0.30 × 50 / 200 =
                    // 0.525. mCx is not clamped in this mode.
                    distanceX *= (0.30F /getWidth())*Math.abs(getWidth() / 2.0F - mCx) +0.30F + 0.15F;
                    mCx  -= distanceX;

                    mArcRectF.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);
                    final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();

                    mIncreaseValue = (float)(dxSqrt*(brush.getMaxThickness()*0.5F)*0.002F/100) * (dx < 0 ? -1 : 1);

                    // Only the first scroll of a drag creates the animator; the 0–100 values and
                    // 1500 ms merely pace the frames, since each update just adds mIncreaseValue.
                    if(mValueAnimator == null){
                        mPaintCanvasView.setPreviewPencil(true);
                        mThickness = brush.getThickness();
                        mValueAnimator = ValueAnimator.ofFloat(0F,100F);
                        mValueAnimator.setDuration(1500);
                        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mThickness+=mIncreaseValue;
                                updateThickness(brush, mThickness);
                            }
                        });
                        mValueAnimator.start();
                    }
                }else{
                    // Other mode: the knob follows the finger inside [minX, maxX]; at an edge the
                    // thickness ramps on its own toward min or max, elsewhere each scroll event
                    // steps it by 1.
                    if(mPaintCanvasView.isPreviewPencil() == false){
                        mPaintCanvasView.setPreviewPencil(true);
                    }
                    final float offset = 1;
                    final float minX = mRadius + offset;
                    // Example: width 300 and radius 20 give minX 21 and maxX 279, keeping the
                    // whole circle one pixel inside the view.
                    final float maxX = getWidth()- mRadius - offset;

                    mCx -= distanceX;
                    if(mCx < minX){
                        mCx = minX;
                    }else if(mCx > maxX){
                        mCx = maxX;
                    }
                    mArcRectF.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);
                    final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
                    // After clamping, reaching a bound means the finger is at or past that edge.
                    if(mCx <= minX){
                        autoIncreateThickness(brush, -1);
                    }else if(mCx >= maxX){
                        autoIncreateThickness(brush, 1);
                    }else{
                        // Moving off the edge cancels the ramp, whose cancel listener also stops
                        // the blink, and clears the field so a later edge hit can start a new one.
                        if(mValueAnimator != null){
                            mValueAnimator.cancel();
                            mValueAnimator = null;
                        }

                        // distanceX is previous minus current x, so a left move thins the brush
                        // and a right move (or zero) thickens it by exactly 1 per event, whatever
                        // the distance.
                        mThickness += distanceX > 0 ? -1 : offset;
                        updateThickness(brush, mThickness);
                    }

                }
                return true;
            }

            // Starts a 2500 ms linear ramp from the current thickness to the max (ratio > 0) or
            // min, plus the blink, but only when nothing is running and the brush is not already
            // at that limit.
            private void autoIncreateThickness(final AbstractBrush brush, float ratio) {
                if(mValueAnimator == null){
                    final float startValue = brush.getThickness();
                    final float endValue = ratio > 0 ? brush.getMaxThickness() : brush.getMinThickness();

                    if(startValue != endValue){
                        mValueAnimator = ValueAnimator.ofFloat(startValue, endValue);
                        mValueAnimator.setInterpolator(new LinearInterpolator());
                        mValueAnimator.setDuration(2500);
                        mValueAnimator.removeAllUpdateListeners();
                        mValueAnimator.removeAllListeners();
                        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                final float value = (float)animation.getAnimatedValue();
                                updateThickness(brush, value);
                            }
                        });
                        mValueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Both end and cancel hide the ring, so the blink never outlives
                                // the ramp.
                                mIsShowBlink = false;
                                if(mBlinkAnimator != null){
                                    mBlinkAnimator.cancel();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mIsShowBlink = false;
                                if(mBlinkAnimator != null){
                                    mBlinkAnimator.cancel();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        mValueAnimator.start();
                        mIsShowBlink = true;
                        mBlinkAnimator = ValueAnimator.ofInt(0, 0xFFFF0000, 0);
                        mBlinkAnimator.setDuration(135);
                        mBlinkAnimator.setInterpolator(new LinearInterpolator());
                        mBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        mBlinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mBlinkColor = (int)animation.getAnimatedValue();
                                ViewCompat.postInvalidateOnAnimation(ToggleEraserButton.this);
                            }
                        });
                        mBlinkAnimator.start();
                    }
                }
            }

            // Clamps into [min, max] and stores the clamped float back, so mode 1 accumulation
            // stops at the limit instead of running past it; e.g. 12.6 sets the brush to 13 while
            // mThickness stays 12.6.
            private void updateThickness(final AbstractBrush brush, float thickness) {
                mThickness = thickness;
                if(mThickness < brush.getMinThickness()){
                    mThickness = brush.getMinThickness();
                }else if(mThickness > brush.getMaxThickness()){
                    mThickness = brush.getMaxThickness();
                }

                brush.setThickness(Math.round(mThickness));

                ViewCompat.postInvalidateOnAnimation(ToggleEraserButton.this);
                // The canvas is redrawn too so its preview pencil shows the new size.
                ViewCompat.postInvalidateOnAnimation(mPaintCanvasView);

                saveBrushProperties();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if(mPaintCanvasView != null){


                    final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();

                    if (brush != null) {

                        HardwareUtil.vibrate(getContext(), 75);

                        final Palette.BRUSH_TYPE brushType = brush.getBrushType();
                        // On the eraser brush a long press clears the whole current layer.
                        if(brushType == Palette.BRUSH_TYPE.TYPE_ERASER){
                            mPaintCanvasView.eraseAllCurrentLayer();
                        }else if(brush.isSupportChangeColor() && brush.getBrushType() != Palette.BRUSH_TYPE.TYPE_GRADIENT){
                            final ColorPipette colorPipette = (ColorPipette) mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE, true);
                            colorPipette.setOnSelectColorFromColorPipetteListener(new ColorPipette.OnSelectColorFromColorPipetteListener() {
                                @Override
                                public void onChangeColor() {
                                    update();
                                }
                            });
                        }else{
                            ToastManager.getInstance(context).show(R.string.not_supported_change_color);
                        }
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

        // Outline width taken from dimension y1; mColor1 is the dark gray used for all outlines.
        mDp1 = context.getResources().getDimension(R.dimen.y1);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mDp1);
        mColor1 = 0xFF333333;


        mDrawablePen = new HashMap<>();
        for(Palette.BRUSH_TYPE brushType : PenListAdapter.sBrushTypes){
            mDrawablePen.put(brushType, context.getResources().getDrawable(brushType.getIconResId()));
        }
        mDrawableEraser = ImageUtil.getVectorDrawable(context, R.drawable.ic_eraser);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Downs farther than 1.8 radii from the center are refused so the gesture goes to views
        // below; e.g. radius 20 and a touch 40 px away (> 36) returns false.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            final float dx = mCx - event.getX();
            final float dy = mCy - event.getY();
            final float len = (float)Math.sqrt(dx*dx + dy*dy);
            if(len > mRadius*1.8F){
                return false;
            }
        }

        // Release or cancel stops any thickness animation, hides the preview pencil, and springs
        // the knob back to center over 200 ms with a slight overshoot.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            }
            mPaintCanvasView.setPreviewPencil(false);

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mCx, getWidth() / 2F);
            valueAnimator.setDuration(200);
            valueAnimator.setInterpolator(new OvershootInterpolator(1.5F));
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCx = (float) animation.getAnimatedValue();
                    mArcRectF.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);
                    ViewCompat.postInvalidateOnAnimation(ToggleEraserButton.this);
                }
            });
            valueAnimator.start();
        }
        // Up events still reach the detector afterwards so taps are recognized.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(mTileBitmap != null){
            mTileBitmap.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: height 100 puts the center at y 75 with radius 20, so the knob spans y 55–95.
        // Because this runs on every layout, a relayout also recenters the knob.
        mCx = getWidth() / 2F;
        mCy = getHeight() * 3 / 4F;
        mRadius = getHeight()/5F;

        mArcRectF.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);

        if(mBitmapShader == null){
            mTileBitmap = ImageUtil.decodeSampledBitmapFromResource(getResources(), R.drawable.bg_transparent2, 14,14);
            mBitmapShader = new BitmapShader(mTileBitmap, BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mArcRectF == null){
            return;
        }

        // Nothing is drawn until the canvas has a current brush.
        final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();


        if(brush != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDp1);
            mPaint.setColor(mColor1);
            mPaint.setAlpha(255);

            // Layers from back to front: white disc, brush-colored half disc, outer outline, white
            // inner circle at 0.7 radius, pattern when erasing, inner outline, blink ring, icon.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(mCx, mCy, mRadius, mPaint);

            if(brush.getBrushType() != Palette.BRUSH_TYPE.TYPE_ERASER) {
                mPaint.setColor(brush.getColor());
                mPaint.setAlpha(brush.getAlpha());
                // With useCenter true this fills a half disc; 0 to 180 degrees sweeps clockwise
                // from 3 o'clock, which is the bottom half on screen.
                canvas.drawArc(mArcRectF, 0, 180, true, mPaint);
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mColor1);
            mPaint.setAlpha(255);

            canvas.drawCircle(mCx, mCy, mRadius, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFFFFFFF);
            final float radiusEraser = mRadius * 0.7F;
            canvas.drawCircle(mCx, mCy, radiusEraser, mPaint);

            // The pattern shows both for an eraser brush and for a pen brush in eraser mode.
            if(brush.isEraserMode() || brush.getBrushType() == Palette.BRUSH_TYPE.TYPE_ERASER){

                mPaint.setShader(mBitmapShader);
                canvas.drawCircle(mCx, mCy, radiusEraser, mPaint);
                mPaint.setShader(null);
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mColor1);


            canvas.drawCircle(mCx, mCy, radiusEraser, mPaint);

            if(mIsShowBlink) {
                // A stroke 0.3 R wide centered on 0.85 R covers the band from 0.7 R to R, exactly
                // between the inner and outer circles.
                mPaint.setStrokeWidth(mRadius * 0.3F);
                mPaint.setColor(mBlinkColor);
                mPaint.setAlpha(150);
                canvas.drawCircle(mCx, mCy, mRadius * 0.85F, mPaint);
            }

            canvas.save();
            // The icon is drawn at 55% of the knob's square around the center; e.g. radius 20
            // gives about a 22 px icon.
            canvas.scale(0.55F,0.55F, mCx,mCy);
            if (brush.getBrushType() == Palette.BRUSH_TYPE.TYPE_ERASER) {
                mDrawableEraser.setBounds(Math.round(mArcRectF.left), Math.round(mArcRectF.top), Math.round(mArcRectF.right), Math.round(mArcRectF.bottom));
                mDrawableEraser.draw(canvas);
            } else {
                final Drawable drawablePen = mDrawablePen.get(brush.getBrushType());
                if (drawablePen != null) {
                    drawablePen.setBounds(Math.round(mArcRectF.left), Math.round(mArcRectF.top), Math.round(mArcRectF.right), Math.round(mArcRectF.bottom));
                    drawablePen.draw(canvas);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public void onChangeBrush(AbstractBrush brush) {
        if(brush != null){
            // Keeps mThickness in step with a newly selected brush so later drags start from its
            // value.
            mThickness = brush.getThickness();
            invalidate();
        }
    }

    /**
     * Must run before the view is touched or drawn. When palette saving is on, it also restores
     * the last pen/eraser mode from preferences.
     */
    public void init(final PaintCanvasView paintCanvasView) {
        mPaintCanvasView = paintCanvasView;
        mPaintCanvasView.setOnChangeBrushListener(this);
        final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
        if(brush != null){
            mThickness = brush.getThickness();
            invalidate();

            if(SettingEnvironment.IS_SAVE_PALETTE == true){
                togglePenEraser(SharedPreferencesManager.getsInstance(getContext()).getBooleanValue("PREF_KEY_TOGGLE_ERASER_MODE"));
            }
        }
    }

    /**
     * Re-reads the brush thickness and schedules a save; expects the canvas to have a current
     * brush.
     */
    public void update() {
        if(mPaintCanvasView != null){
            final AbstractBrush brush = mPaintCanvasView.getCurrentBrush();
            mThickness = brush.getThickness();
            saveBrushProperties();
            invalidate();
        }
    }

    public void togglePenEraser(boolean isEraserMode) {
        // The mode is persisted and mThickness updated only when the canvas reports a toggle with
        // a thickness other than -1; for -1 the pipette cursor is hidden instead.
        final Pair<Boolean, Integer> pair = mPaintCanvasView.togglePenEraser(isEraserMode);
        if(pair.first){
            int thickness = pair.second;

            if(thickness == -1){
                mPaintCanvasView.showCursor(AbstractCursor.CURSOR_TYPE.CURSOR_COLOR_PIPETTE, false);
            }else{
                if(SettingEnvironment.IS_SAVE_PALETTE == true){
                    SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_TOGGLE_ERASER_MODE", isEraserMode);
                }
                mThickness = thickness;
                invalidate();
            }

        }
    }


    /**
     * Fills the given rect in parent coordinates, widened by one radius left, right and above;
     * e.g. knob square 80–120 becomes 60–140. The bottom works out to the knob's own bottom plus
     * getTop(), so it is not widened.
     */
    public void getToggleButtonRect(Rect toggleButtonBounds){
        if(mArcRectF == null){
            return;
        }

        final float offset = mArcRectF.width()/2F;
        toggleButtonBounds.left = Math.round(mArcRectF.left - offset);
        toggleButtonBounds.top = Math.round(mArcRectF.top + getTop() - offset);
        toggleButtonBounds.right = Math.round(mArcRectF.right + offset);
        toggleButtonBounds.bottom = Math.round(toggleButtonBounds.top + mArcRectF.height() + offset);
        toggleButtonBounds.offset(getLeft(), 0);
    }

    /**
     * Stores the canvas's current eraser flag so init can restore it later.
     */
    public void saveEraserModeProperty() {
        if(SettingEnvironment.IS_SAVE_PALETTE && mPaintCanvasView != null){
            SharedPreferencesManager.getsInstance(getContext()).setBooleanValue("PREF_KEY_TOGGLE_ERASER_MODE", mPaintCanvasView.isEraserMode());
        }
    }

    /**
     * Removing the pending runnable before reposting means only the last change within 100 ms
     * triggers a save.
     */
    private void saveBrushProperties() {
        if(SettingEnvironment.IS_SAVE_PALETTE){
            removeCallbacks(saveRunnerBrushProperties);
            postDelayed(saveRunnerBrushProperties, 100);
        }
    }
}
