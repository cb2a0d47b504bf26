/*
 * Draws a round two-tone toggle icon on the canvas. onSizeChanged sets the center, radius and
 * bounding square, and onDraw reuses them on every frame. isSelected picks the ring color and the
 * icon opacity.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.miratia.drawingboard.R;

public class ToggleEraserIcon extends View {

    /**
     * One Paint is shared by all drawing steps, and each step resets the style and color first, so
     * the order of calls in onDraw matters.
     */
    private final Paint mPaint;
    private RectF mArcRectF;
    private float mCx;
    private float mCy;
    private float mRadius;
    private Drawable mIconDrawable;
    private float mDp1;

    public ToggleEraserIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcRectF = new RectF();

        mDp1 = context.getResources().getDimension(R.dimen.y1);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mDp1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mIconDrawable = context.getDrawable(R.drawable.selector_drawable_btn_normal_pen);
        } else {
            mIconDrawable = context.getResources().getDrawable(R.drawable.selector_drawable_btn_normal_pen);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mCx = getWidth() / 2f;
        mCy = getHeight() / 2f;
        // The radius comes from the height alone. For example, a 100×80 view gets center (50, 40),
        // radius 40 and a square from (10, 0) to (90, 80). A view taller than it is wide overflows
        // its sides.
        mRadius = getHeight() / 2f;

        mArcRectF.set(mCx - mRadius, mCy - mRadius, mCx + mRadius, mCy + mRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mArcRectF == null) {
            return;
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDp1);
        mPaint.setColor(isSelected() ? 0xFF5A5D63 : 0xFFD0D0D0);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);

        mPaint.setColor(isSelected() ? 0xFF5A5D63 : 0xFFD0D0D0);
        // With useCenter true, a sweep from 0 to 180 degrees fills the lower half of the disk.
        canvas.drawArc(mArcRectF, 0, 180, true, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        // The white disk at 70% of the radius leaves only an outer ring showing the two-tone fill.
        canvas.drawCircle(mCx, mCy, mRadius * 0.7f, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(isSelected() ? 0xFF5A5D63 : 0xFFD0D0D0);
        canvas.drawCircle(mCx, mCy, mRadius * 0.7f, mPaint);

        canvas.save();
        // The icon's bounds equal the full circle, so this scale draws it at 55% of the diameter,
        // which is 44 pixels for the 80-pixel circle above. restore undoes the scale.
        canvas.scale(0.55f, 0.55f, mCx, mCy);

        if(mIconDrawable != null) {
            mIconDrawable.setAlpha(isSelected() ? 255 : 120);
            mIconDrawable.setBounds(Math.round(mArcRectF.left),
                    Math.round(mArcRectF.top),
                    Math.round(mArcRectF.right),
                    Math.round(mArcRectF.bottom));
            mIconDrawable.draw(canvas);
        }
        canvas.restore();
    }
}
