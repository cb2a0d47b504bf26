package com.miratia.drawingboard.library.drawingtool.canvas;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector for the canvas, built on the platform detector. It is fed screen coordinates.
 * When onScale returns false the factor keeps accumulating from the last accepted span, as on the
 * platform. Quick scale (double-tap drag) and stylus-button scale are off, so neither zooms while
 * drawing.
 */
public class CanvasScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(CanvasScaleGestureDetector detector);

        boolean onScaleBegin(CanvasScaleGestureDetector detector);

        void onScaleEnd(CanvasScaleGestureDetector detector);
    }

    private final ScaleGestureDetector mDetector;

    public CanvasScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(CanvasScaleGestureDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(CanvasScaleGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(CanvasScaleGestureDetector.this);
            }
        });
        mDetector.setQuickScaleEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDetector.setStylusScaleEnabled(false);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    public float getFocusX() {
        return mDetector.getFocusX();
    }

    public float getFocusY() {
        return mDetector.getFocusY();
    }

    public float getScaleFactor() {
        return mDetector.getScaleFactor();
    }

    public float getPreviousSpan() {
        return mDetector.getPreviousSpan();
    }

    public float getCurrentSpan() {
        return mDetector.getCurrentSpan();
    }
}
