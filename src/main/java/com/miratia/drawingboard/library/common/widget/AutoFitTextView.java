/*
 * Shrinks the font so the text, measured as one line, fits inside the view's width less its
 * padding. Each fit starts from the size captured at construction, steps down one pixel at a time
 * on a scratch paint, then applies the result, and it runs on measure, on a change of text length
 * and on a width change.
 */
package com.miratia.drawingboard.library.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoFitTextView extends AppCompatTextView
{
    private static final float DECREMENT_FACTOR = 1.f;

    /**
     * Pixel size from the layout attributes; starting every fit from it lets the text grow back
     * when shorter text replaces longer.
     */
    private final float m_nOrgFontSize;

    public AutoFitTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_nOrgFontSize = getTextSize();
    }

    private synchronized void refitText(final String text, final int textViewWidth)
    {
        if(textViewWidth > 0)
        {
            int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();

            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(m_nOrgFontSize);
            textPaint.setTypeface(this.getTypeface());

            float trySize = textPaint.measureText(text);
            // The loop stops once the line is narrower than the space or the size reaches one
            // pixel; for example, 40px text measuring 300 in 250 of space tries 39, then 38, and
            // so on.
            while(trySize >= availableWidth && textPaint.getTextSize() > DECREMENT_FACTOR)
            {
                trySize = textPaint.getTextSize() - DECREMENT_FACTOR;
                textPaint.setTextSize(trySize);

                trySize = textPaint.measureText(text);
            }

            // getTextSize reports pixels, so the fitted size is applied in pixels too.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPaint.getTextSize());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int nWidth = MeasureSpec.getSize(widthMeasureSpec);

        refitText(this.getText().toString(), nWidth);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before,
                                 final int after)
    {
        super.onTextChanged(text, start, before, after);

        // Only a change in length refits, so a swap to text of equal length keeps the current
        // size.
        if(before != after)
        { refitText(text.toString(), this.getWidth()); }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if(w != oldw)
        { refitText(this.getText().toString(), w); }
    }
}
