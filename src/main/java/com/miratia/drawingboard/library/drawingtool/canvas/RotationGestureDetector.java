/*
 * Tracks two touch pointers across a MotionEvent stream and reports to a listener how much the
 * line between them turns. ACTION_DOWN records the first pointer, and ACTION_POINTER_DOWN records
 * the second and asks the listener whether to start. Only if the listener agrees do later moves
 * report a per-event angle delta and a midpoint focus. Any pointer lifting, and any up or cancel,
 * clears both ids and tells the listener the rotation ended if both were set. Callers must pass
 * every event of the gesture, in order.
 */
package com.miratia.drawingboard.library.drawingtool.canvas;

import android.view.MotionEvent;

import com.miratia.drawingboard.library.common.util.MathUtil;

public class RotationGestureDetector {

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener mListener;
    /**
     * Pointer ids stay INVALID_POINTER_ID while no rotation is being tracked; ACTION_MOVE reports
     * only when both are valid.
     */
    private int ptrID1;
    private int ptrID2;
    /**
     * startX/startY hold the last position of the first pointer, and finalX/finalY hold that of
     * the second; each move compares against them before overwriting them.
     */
    private float startX;
    private float startY;
    private float finalX;
    private float finalY;
    private float focalX;
    private float focalY;
    /**
     * Set when pointers go down, so that the first move afterwards reports 0 instead of a delta
     * from the down positions.
     */
    private boolean firstTouch;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        mListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getFinalX() {
        return finalX;
    }

    public float getFinalY() {
        return finalY;
    }

    public float getFocalX() {
        return focalX;
    }

    public float getFocalY() {
        return focalY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(0);
                firstTouch = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Despite its name, index2 is the first pointer's index; if that pointer is
                // missing, no rotation starts.
                int index2 = event.findPointerIndex(ptrID1);
                if (index2 == -1) {
                    return false;
                }
                ptrID2 = event.getPointerId(event.getActionIndex());
                int ptrID2index = event.findPointerIndex(ptrID2);
                startX = event.getX(index2);
                startY = event.getY(index2);
                finalX = event.getX(ptrID2index);
                finalY = event.getY(ptrID2index);
                focalX = getMidpoint(finalX, startX);
                focalY = getMidpoint(finalY, startY);
                firstTouch = true;
                boolean startRotation;
                if (mListener != null) {
                    startRotation = mListener.onStartRotation(this);
                } else {
                    startRotation = false;
                }
                // A refusal clears the second id, so later moves are ignored until the gesture
                // restarts.
                if (!startRotation) {
                    ptrID2 = INVALID_POINTER_ID;
                }
                return startRotation;

            case MotionEvent.ACTION_MOVE:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    int index1 = event.findPointerIndex(ptrID1);
                    index2 = event.findPointerIndex(ptrID2);
                    // If either pointer is absent from this event, nothing is reported, but the
                    // ids are kept.
                    if (index1 == -1 || index2 == -1) return false;
                    float x1 = event.getX(index1);
                    float y1 = event.getY(index1);
                    float x2 = event.getX(index2);
                    float y2 = event.getY(index2);
                    float rotationAngle;
                    if (firstTouch) {
                        firstTouch = false;
                        rotationAngle = 0f;
                    } else {
                        // The second pointer is passed first, so each line points from the first
                        // finger to the second; e.g. from (0,0)->(10,0), heading 0°, to
                        // (0,0)->(0,10), heading 90°, findAngleDelta gets 0 and 90.
                        rotationAngle = angleBetweenLines(finalX, finalY, startX, startY, 
                                x2, y2, x1, y1);
                    }
                    focalX = getMidpoint(x2, x1);
                    focalY = getMidpoint(y2, y1);
                    // Storing the new positions makes each report the change since the previous
                    // move, not since the gesture began.
                    finalX = x2;
                    finalY = y2;
                    startX = x1;
                    startY = y1;
                    boolean onRotation;
                    if (mListener != null) {
                        onRotation = mListener.onRotation(rotationAngle, this);
                    } else {
                        onRotation = false;
                    }
                    return onRotation;
                } else {
                    return false;
                }

            // Any extra pointer lifting, even a third finger, ends the rotation. Once ptrID1 is
            // reset, a new ACTION_POINTER_DOWN fails its index lookup until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    boolean endRotation;
                    if (mListener != null) {
                        endRotation = mListener.onEndRotation(this);
                    } else {
                        endRotation = false;
                    }
                    ptrID1 = INVALID_POINTER_ID;
                    ptrID2 = INVALID_POINTER_ID;
                    return endRotation;
                } else {
                    ptrID1 = INVALID_POINTER_ID;
                    ptrID2 = INVALID_POINTER_ID;
                    return false;
                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    boolean isEndRotation;
                    if (mListener != null) {
                        isEndRotation = mListener.onEndRotation(this);
                    } else {
                        isEndRotation = false;
                    }
                    ptrID1 = INVALID_POINTER_ID;
                    ptrID2 = INVALID_POINTER_ID;
                    return isEndRotation;
                } else {
                    ptrID1 = INVALID_POINTER_ID;
                    ptrID2 = INVALID_POINTER_ID;
                    return false;
                }
        }
        return false;
    }

    /**
     * atan2 gives each line's heading in radians within −π..π; both headings are turned into
     * degrees before MathUtil.findAngleDelta compares them.
     */
    private float angleBetweenLines (float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
    {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );
        return MathUtil.findAngleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
    }

    private float getMidpoint(float v1, float v2) {
        return (v1 + v2) / 2;
    }

    /**
     * Each callback's boolean is returned from onTouchEvent; onStartRotation returning false stops
     * the second pointer from being tracked.
     */
    public interface OnRotationGestureListener {
        boolean onRotation(float rotationAngle, RotationGestureDetector rotationDetector);
        boolean onStartRotation(RotationGestureDetector rotationDetector);
        boolean onEndRotation(RotationGestureDetector rotationDetector);
    }

}
