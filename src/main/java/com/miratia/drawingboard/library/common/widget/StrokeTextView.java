package com.miratia.drawingboard.library.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text has an outline. The outline is drawn first, then the text fills it. Its
 * color contrasts with the current text color: dark around light text, light around dark text.
 */
public class StrokeTextView extends TextView
{
    private static final float STROKE_WIDTH_DP = 3;

    private final float mStrokeWidth;
    /** Set while onDraw swaps the text color, so the swap does not ask for another draw. */
    private boolean mIsDrawingStroke;

    public StrokeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mStrokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final ColorStateList textColors = getTextColors();
        final int textColor = getCurrentTextColor();
        final TextPaint paint = getPaint();

        mIsDrawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(getStrokeColor(textColor));
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(textColors);
        mIsDrawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate()
    {
        if (!mIsDrawingStroke) {
            super.invalidate();
        }
    }

    private static int getStrokeColor(int textColor)
    {
        final int luminance = (Color.red(textColor) * 299 + Color.green(textColor) * 587 + Color.blue(textColor) * 114) / 1000;
        final int alpha = Color.alpha(textColor);
        return luminance >= 128 ? Color.argb(alpha, 0x33, 0x33, 0x33) : Color.argb(alpha, 0xFF, 0xFF, 0xFF);
    }
}
