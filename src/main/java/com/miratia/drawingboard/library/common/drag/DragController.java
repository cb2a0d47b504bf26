package com.miratia.drawingboard.library.common.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag that a DragSource starts: shows a DragView under the finger, tells the drop targets
 * when the drag enters, moves over and leaves them, scrolls the scroll view near its edges and
 * delivers the drop on touch-up. A DragLayer forwards its input here.
 */
public class DragController
{
    public static final int DRAG_ACTION_MOVE = 0;

    public interface DragListener
    {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    /** Delay between two scroll steps while the finger stays near an edge of the scroll view. */
    private static final int SCROLL_DELAY = 300;
    /** Height of the edge zones of the scroll view, at most a quarter of the view. */
    private static final float SCROLL_ZONE_DP = 30;

    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_UP = 1;
    private static final int SCROLL_DOWN = 2;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<>();
    private final int mScrollZone;

    private DragListener mListener;
    private View mScrollView;
    private DragScroller mDragScroller;

    private boolean mDragging;
    /** The last raw (screen) touch point seen. */
    private float mLastRawX, mLastRawY;
    /** Touch point inside the drag view. */
    private int mTouchOffsetX, mTouchOffsetY;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DragView mDragView;
    private DropTarget mLastDropTarget;
    private int mScrollState = SCROLL_NONE;

    private final int[] mCoordinatesTemp = new int[2];
    private final int[] mDropCoordinates = new int[2];
    private final Rect mRectTemp = new Rect();

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mDragging || mScrollState == SCROLL_NONE) {
                return;
            }
            // The rows under the drag view changed with the last step, so the target hears about
            // the unchanged touch point again.
            dragOver((int) mLastRawX, (int) mLastRawY);
            if (mScrollState == SCROLL_UP) {
                mDragScroller.scrollTop();
            } else if (mScrollState == SCROLL_DOWN) {
                mDragScroller.scrollBottom();
            }
            mHandler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public DragController(Context context)
    {
        mContext = context;
        mScrollZone = Math.round(SCROLL_ZONE_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setDragListener(DragListener listener)
    {
        mListener = listener;
    }

    /**
     * Targets are looked up in the order they were added; the first one under the finger wins.
     */
    public void addDropTarget(DropTarget target)
    {
        mDropTargets.add(target);
    }

    public void setScrollView(View scrollView)
    {
        mScrollView = scrollView;
    }

    public void setDragScoller(DragScroller scroller)
    {
        mDragScroller = scroller;
    }

    /**
     * Starts dragging a snapshot of v. The finger keeps its place on the snapshot, taken from the
     * last touch point the DragLayer saw.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction)
    {
        if (mDragging) {
            return;
        }

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));

        v.getLocationOnScreen(mCoordinatesTemp);
        mTouchOffsetX = (int) mLastRawX - mCoordinatesTemp[0];
        mTouchOffsetY = (int) mLastRawY - mCoordinatesTemp[1];

        mDragging = true;
        mDragSource = source;
        mDragInfo = dragInfo;
        mLastDropTarget = null;

        mDragView = new DragView(mContext, bitmap);
        mDragView.show(v.getWindowToken(), mCoordinatesTemp[0], mCoordinatesTemp[1]);

        if (mListener != null) {
            mListener.onDragStart(source, dragInfo, dragAction);
        }
    }

    /**
     * Keys are swallowed while a drag runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return mDragging;
    }

    /**
     * Records the touch point for startDrag. Once a drag runs, the gesture is taken from the
     * children; a touch-up seen here ends the drag, since onTouchEvent does not get it.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final boolean dragging = mDragging;
        mLastRawX = ev.getRawX();
        mLastRawY = ev.getRawY();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    drop((int) mLastRawX, (int) mLastRawY);
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!mDragging) {
            return false;
        }

        mLastRawX = ev.getRawX();
        mLastRawY = ev.getRawY();
        final int x = (int) mLastRawX;
        final int y = (int) mLastRawY;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
                dragOver(x, y);
                checkScroll(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mDragView.move(x - mTouchOffsetX, y - mTouchOffsetY);
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    public boolean dispatchUnhandledMove(View focused, int direction)
    {
        return false;
    }

    /**
     * Sends enter, over and exit calls for the screen point (x, y).
     */
    private void dragOver(int x, int y)
    {
        final DropTarget target = findDropTarget(x, y, mDropCoordinates);
        if (target != mLastDropTarget && mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        if (target != null) {
            if (target != mLastDropTarget) {
                target.onDragEnter(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                        mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            }
            target.onDragOver(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mLastDropTarget = target;
    }

    /**
     * Drops on the target under the screen point (x, y): exit, then acceptDrop and onDrop, then
     * the source hears whether the drop was taken.
     */
    private void drop(int x, int y)
    {
        final DropTarget target = findDropTarget(x, y, mDropCoordinates);
        if (mLastDropTarget != null && mLastDropTarget != target) {
            mLastDropTarget.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mLastDropTarget = null;

        if (target == null) {
            mDragSource.onDropCompleted(null, false);
            return;
        }

        target.onDragExit(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        final boolean accepted = target.acceptDrop(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        if (accepted) {
            target.onDrop(mDragSource, mDropCoordinates[0], mDropCoordinates[1],
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
        }
        mDragSource.onDropCompleted((View) target, accepted);
    }

    private void cancelDrag()
    {
        if (!mDragging) {
            return;
        }
        if (mLastDropTarget != null) {
            mLastDropTarget.onDragExit(mDragSource, 0, 0,
                    mTouchOffsetX, mTouchOffsetY, mDragView, mDragInfo);
            mLastDropTarget = null;
        }
        endDrag();
    }

    private void endDrag()
    {
        if (!mDragging) {
            return;
        }
        mDragging = false;
        stopScroll();

        if (mDragView != null) {
            mDragView.remove();
            mDragView = null;
        }
        mDragSource = null;
        mDragInfo = null;
        mLastDropTarget = null;

        if (mListener != null) {
            mListener.onDragEnd();
        }
    }

    /**
     * The first visible target (in the order added) whose screen bounds hold (x, y). The point
     * relative to that target goes into dropCoordinates.
     */
    private DropTarget findDropTarget(int x, int y, int[] dropCoordinates)
    {
        for (DropTarget target : mDropTargets) {
            if (!(target instanceof View)) {
                continue;
            }
            final View view = (View) target;
            if (!view.isShown()) {
                continue;
            }
            view.getLocationOnScreen(mCoordinatesTemp);
            mRectTemp.set(mCoordinatesTemp[0], mCoordinatesTemp[1],
                    mCoordinatesTemp[0] + view.getWidth(), mCoordinatesTemp[1] + view.getHeight());
            if (mRectTemp.contains(x, y)) {
                dropCoordinates[0] = x - mCoordinatesTemp[0];
                dropCoordinates[1] = y - mCoordinatesTemp[1];
                return target;
            }
        }
        return null;
    }

    /**
     * Starts or stops the edge scrolling for a finger at the screen point (x, y). Only a point
     * inside the scroll view, in its top or bottom zone, scrolls it.
     */
    private void checkScroll(int x, int y)
    {
        if (mScrollView == null || mDragScroller == null) {
            return;
        }

        int state = SCROLL_NONE;
        mScrollView.getLocationOnScreen(mCoordinatesTemp);
        final int left = mCoordinatesTemp[0];
        final int top = mCoordinatesTemp[1];
        final int right = left + mScrollView.getWidth();
        final int bottom = top + mScrollView.getHeight();
        final int zone = Math.min(mScrollZone, mScrollView.getHeight() / 4);

        if (x >= left && x < right && y >= top && y < bottom) {
            if (y < top + zone) {
                state = SCROLL_UP;
            } else if (y >= bottom - zone) {
                state = SCROLL_DOWN;
            }
        }

        if (state != mScrollState) {
            mHandler.removeCallbacks(mScrollRunnable);
            mScrollState = state;
            if (state != SCROLL_NONE) {
                mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
            }
        }
    }

    private void stopScroll()
    {
        mHandler.removeCallbacks(mScrollRunnable);
        mScrollState = SCROLL_NONE;
    }
}
