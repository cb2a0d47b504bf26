/*
 * Shows a clear button at the right edge of an edit field and empties the field when the button is
 * tapped. The button's drawable, size and gap come from layout attributes, and the right padding
 * grows so the text stays clear of it. The drawable's visible flag serves as the button's shown
 * state: the text watcher and the focus callbacks set it, and drawing and touch handling read it.
 * A tap only counts if the press went down inside the shown button.
 */
package com.miratia.drawingboard.library.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.MotionEventCompat;

import com.miratia.drawingboard.R;

public class CancelableEditText extends AppCompatEditText
{
    private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
    private static final int[] STATE_FOCUSED = { android.R.attr.state_window_focused };

    /**
     * Its visible flag is the button's shown state, which onDraw and the touch code both check.
     */
    private Drawable mCancelBtnDrawable;

    private int mCancelBtnWidth;
    private int mCancelBtnHeight;
    /**
     * Distance from the view's right edge to the button's left edge: the original right padding
     * plus the button width.
     */
    private final int mCancelBtnXPosition;
    private int mCancelBtnPadding;
    private int mActivePointerId;

    private boolean m_isTouchedCancelBtn;

    public CancelableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CancelableEditText);

        int nCount = ta.getIndexCount();
        // Only attributes actually set in the layout are visited, so the fields for absent ones
        // keep zero or null.
        for(int nIndex = 0; nIndex < nCount; nIndex++)
        {
            int nTypedIndex = ta.getIndex(nIndex);

            if(nTypedIndex == 0)
            { mCancelBtnDrawable = ta.getDrawable(nTypedIndex); }
            else if(nTypedIndex == 3)
            { mCancelBtnWidth = ta.getDimensionPixelSize(nTypedIndex, 20); }
            else if(nTypedIndex == 1)
            { mCancelBtnHeight = ta.getDimensionPixelSize(nTypedIndex, 20); }
            else if(nTypedIndex == 2)
            { mCancelBtnPadding = ta.getDimensionPixelSize(nTypedIndex, 0); }
        }

        ta.recycle();

        // The right padding grows by the button width plus its gap; for example, padding 10, width
        // 20 and gap 4 give an X position of 30 and a new right padding of 34.
        int nXPos = getPaddingRight();
        if(mCancelBtnWidth != -1) { nXPos += mCancelBtnWidth; }
        mCancelBtnXPosition = nXPos;

        if(mCancelBtnPadding != -1)
        { nXPos += mCancelBtnPadding; }
        final int nLeftPadding = this.getPaddingLeft();
        final int nTopPadding = this.getPaddingTop();
        final int nRightPadding = nXPos;
        final int nbottomPadding = this.getPaddingBottom();

        this.setPadding(nLeftPadding, nTopPadding, nRightPadding, nbottomPadding);

        if(mCancelBtnDrawable != null)
        {
            // The bounds sit at the origin because onDraw translates the canvas to place the
            // button, and it starts hidden until focus and text show it.
            mCancelBtnDrawable.setBounds(0, 0, mCancelBtnWidth, mCancelBtnHeight);
            mCancelBtnDrawable.setVisible(false, false);
        }

        addTextChangedListener(new ChangeWatcher());
    }

    private class ChangeWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s)
        {
            if(s == null || mCancelBtnDrawable == null) { return; }

            // Empty text hides the button, while non-empty text shows it only when the field has
            // focus; otherwise the flag is left as it was.
            if(CancelableEditText.this.getText().toString().equals(""))
            { mCancelBtnDrawable.setVisible(false, false); }
            else if(CancelableEditText.this.isFocused())
            { mCancelBtnDrawable.setVisible(true, false); }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    @Override
    public void clearFocus()
    {
        super.clearFocus();

        if(mCancelBtnDrawable != null)
        { mCancelBtnDrawable.setVisible(false, false); }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if(mCancelBtnDrawable == null) { return; }

        // Losing focus always hides the button, and gaining focus shows it only when there is
        // text.
        if(!focused)
        { mCancelBtnDrawable.setVisible(false, false); }
        else if(!TextUtils.isEmpty(getText().toString()))
        { mCancelBtnDrawable.setVisible(true, false); }
    }

    /**
     * Keeps the view at least as wide as the button.
     */
    @Override
    protected int getSuggestedMinimumWidth()
    { return Math.max(super.getSuggestedMinimumWidth(), mCancelBtnWidth); }

    @Override
    protected int getSuggestedMinimumHeight()
    { return Math.max(super.getSuggestedMinimumHeight(), mCancelBtnHeight); }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(mCancelBtnDrawable != null && mCancelBtnDrawable.isVisible())
        {
            // Adding the horizontal scroll keeps the button pinned to the visible right edge while
            // longer text scrolls, and it is centered vertically.
            final int left = (getScrollX() + getRight() - getLeft()) - mCancelBtnXPosition;
            final int top = (getHeight() - mCancelBtnHeight) / 2;

            canvas.save();
            canvas.translate(left, top);
            mCancelBtnDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // The first pointer's id is saved so that isTouchedCancelButton can look up its
                // coordinates.
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);

                // A press counts only if it lands inside the button while the button is shown.
                if(isTouchedCancelButton(event) && mCancelBtnDrawable.isVisible())
                {
                    m_isTouchedCancelBtn = true;

                    if(mCancelBtnDrawable != null && mCancelBtnDrawable.isStateful() && mCancelBtnDrawable.isVisible())
                    {
                        mCancelBtnDrawable.setState(STATE_PRESSED);
                        invalidate();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only UP after a press that began on the button clears the text; CANCEL just ends the press.
                if(m_isTouchedCancelBtn)
                {
                    if(mCancelBtnDrawable != null && mCancelBtnDrawable.isStateful() && mCancelBtnDrawable.isVisible())
                    {
                        if(mCancelBtnDrawable.getState() == STATE_PRESSED)
                        { mCancelBtnDrawable.setState(STATE_FOCUSED); }
                    }
                    if(action == MotionEvent.ACTION_UP)
                    { this.setText(""); }

                    m_isTouchedCancelBtn = false;
                }
                break;
        }

        // The event always goes on to the superclass, so normal cursor and selection handling
        // still runs, even for taps on the button.
        return super.onTouchEvent(event);
    }

    private boolean isTouchedCancelButton(final MotionEvent ev)
    {
        // A disabled view or a missing drawable never reports a hit.
        if(!isEnabled()) { return false; }
        if(mCancelBtnDrawable == null) { return false; }

        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
        final float x = MotionEventCompat.getX(ev, pointerIndex);
        final float y = MotionEventCompat.getY(ev, pointerIndex);

        // The hit box mirrors the placement in onDraw in view coordinates; for example, width 200,
        // X position 30, height 48 and button height 20 give a box from (170,14) to (190,34).
        final int left = (getRight() - getLeft()) - mCancelBtnXPosition;
        final int top = (getHeight() - mCancelBtnHeight) / 2 - getScrollY();
        final Rect bounds = new Rect(left, top, left + mCancelBtnWidth, top + mCancelBtnHeight);

        return bounds.contains((int)x, (int)y);
    }
}
