/*
 * Image button that paints a filled rounded rectangle behind its image, sized to 70% of the view
 * and centered in it.
 */
package com.miratia.drawingboard.menu.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class MainBottomRoundButton extends AppCompatImageButton {

    private final Paint mPaint;
    private RectF mRectF;

    public MainBottomRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#F2FFFFFF"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // e.g. a 100x60 view gives a 70x42 rectangle at (15, 9).
        super.onSizeChanged(w, h, oldw, oldh);

        float width = w * 0.7f;
        float height = h * 0.7f;

        float x = (w - width) / 2;
        float y = (h - height) / 2;

        mRectF = new RectF(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is 20% of the rectangle's width (14 for a 70-wide one). The shape is
        // drawn before super.onDraw so the image lies on top, and this depends on onSizeChanged
        // having set mRectF.
        float radius = mRectF.width() * 0.2f;

        canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        super.onDraw(canvas);
    }
}
