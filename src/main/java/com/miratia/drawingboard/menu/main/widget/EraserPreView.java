/*
 * Radio button that draws its own eraser preview: a black dot whose radius is a quarter of the
 * view's height, with a light grey disc behind it while checked. When the styled boolean at index
 * 0 is true, the dot is softened with a blur mask. The radius and blur filter are fixed at the
 * first layout and reused on every draw.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.miratia.drawingboard.R;

public class EraserPreView extends AppCompatRadioButton {

    private BlurMaskFilter mBlurMaskFilter;
    private final boolean mIsBlur;
    private final Paint mDrawPaint;

    private float mRadius;

    public EraserPreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EraserPreView);
        mIsBlur = typedArray.getBoolean(0, false);
        typedArray.recycle();

        mDrawPaint = new Paint();
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setColor(Color.BLACK);
        // A software layer is used with the paint because mask filters such as BlurMaskFilter are
        // not applied under hardware-accelerated drawing on many API levels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mDrawPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // This runs only once, so later size changes keep the first radius. For example, a 40 px
        // tall view gives radius 10 and blur radius 5.
        if (mBlurMaskFilter == null) {
            mRadius = getHeight() / 4f;
            mBlurMaskFilter = new BlurMaskFilter(mRadius / 2, BlurMaskFilter.Blur.NORMAL);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is cleared first so the grey checked disc stays sharp even though the previous
        // draw may have left the blur set. The value cx is used for both centre coordinates, so
        // the circles are centred only in a square view.
        mDrawPaint.setMaskFilter(null);
        float cx = getWidth() / 2f;

        if (isChecked()) {
            mDrawPaint.setColor(Color.parseColor("#E6E6E6"));
            canvas.drawCircle(cx, cx, cx, mDrawPaint);
        }

        if (mIsBlur) mDrawPaint.setMaskFilter(mBlurMaskFilter);
        mDrawPaint.setColor(Color.BLACK);
        canvas.drawCircle(cx, cx, mRadius, mDrawPaint);
    }
}
