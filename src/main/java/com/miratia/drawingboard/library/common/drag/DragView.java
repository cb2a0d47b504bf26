package com.miratia.drawingboard.library.common.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A snapshot of the dragged view, shown in its own window above everything. Its
 * WindowManager.LayoutParams x and y are the screen position of its top-left corner.
 */
public class DragView extends View
{
    /** The snapshot is drawn slightly see-through so the rows under it stay visible. */
    private static final int DRAG_ALPHA = 200;

    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    public DragView(Context context, Bitmap bitmap)
    {
        super(context);
        mBitmap = bitmap;
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaint.setAlpha(DRAG_ALPHA);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    /**
     * Adds the view to the window manager with its top-left corner at the screen point (x, y).
     * The token is that of the window the drag started in.
     */
    void show(IBinder windowToken, int x, int y)
    {
        mLayoutParams = new WindowManager.LayoutParams(
                mBitmap.getWidth(), mBitmap.getHeight(), x, y,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.token = windowToken;
        mWindowManager.addView(this, mLayoutParams);
    }

    /**
     * Moves the top-left corner to the screen point (x, y).
     */
    void move(int x, int y)
    {
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mWindowManager.updateViewLayout(this, mLayoutParams);
    }

    void remove()
    {
        if (getParent() != null) {
            mWindowManager.removeView(this);
        }
    }
}
