/*
 * Represents one node of a path: a middle anchor with optional handles on each side, and
 * getBezierPath builds the segment from this node to the following one, choosing a line, quadratic
 * or cubic curve by how many of the four points exist. offset moves all three anchors in place,
 * whereas transform maps a deep copy through a Matrix and leaves this node untouched. clone copies
 * every AnchorPoint, so moving a copy never moves the original.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class PathToolPoint implements Serializable, Cloneable {
    private static final long serialVersionUID = -8702532585270879192L;

    public static final int ANCHOR_POINT_SIZE = 20;
    public static final int ANCHOR_LINE_WIDTH = 2;
    public static final int BEZIER_CURVE_WIDTH = 2;

    /**
     * As getBezierPath uses them, mNextPoint shapes the curve leaving this node and mPrevPoint the
     * curve arriving at it from the previous node.
     */
    private AnchorPoint mPrevPoint;
    private AnchorPoint mMiddlePoint;
    private AnchorPoint mNextPoint;

    public PathToolPoint(AnchorPoint middlePoint) {
        mMiddlePoint = middlePoint;
    }

    public AnchorPoint getPrevPoint() {
        return mPrevPoint;
    }

    public void setPrevPoint(AnchorPoint prevPoint) {
        mPrevPoint = prevPoint;
    }

    public AnchorPoint getMiddlePoint() {
        return mMiddlePoint;
    }

    public void setMiddlePoint(AnchorPoint middlePoint) {
        mMiddlePoint = middlePoint;
    }

    public AnchorPoint getNextPoint() {
        return mNextPoint;
    }

    public void setNextPoint(AnchorPoint nextPoint) {
        mNextPoint = nextPoint;
    }

    /**
     * Points are collected in the order this middle, this next handle, the following node's
     * previous handle, the following node's middle, skipping nulls. With both handles present the
     * four points give cubicTo; with only one handle the three points give quadTo using that
     * handle as control; with no handles the two middles give a straight line. One point yields
     * just a moveTo, none an empty path, and a null argument returns null.
     */
    public Path getBezierPath(PathToolPoint nextPoint) {
        if (nextPoint == null) {
            return null;
        }

        Path bezierPath = new Path();
        ArrayList<AnchorPoint> pointList = new ArrayList<AnchorPoint>();

        if (mMiddlePoint != null) {
            pointList.add(mMiddlePoint);
        }

        if (mNextPoint != null) {
            pointList.add(mNextPoint);
        }

        if (nextPoint.mPrevPoint != null) {
            pointList.add(nextPoint.mPrevPoint);
        }

        if (nextPoint.mMiddlePoint != null) {
            pointList.add(nextPoint.mMiddlePoint);
        }

        int size =pointList.size();
        if (size > 0) {
            AnchorPoint start = pointList.get(0);
            bezierPath.moveTo(start.x, start.y);
            if (size == 2) {
                AnchorPoint end = pointList.get(1);
                bezierPath.lineTo(end.x, end.y);
            }
            else if (size == 3) {
                AnchorPoint middle = pointList.get(1);
                AnchorPoint end = pointList.get(2);
                bezierPath.quadTo(middle.x, middle.y, end.x, end.y);
            }
            else if (size == 4) {
                AnchorPoint middle1 = pointList.get(1);
                AnchorPoint middle2 = pointList.get(2);
                AnchorPoint end = pointList.get(3);
                bezierPath.cubicTo(middle1.x, middle1.y, middle2.x, middle2.y, end.x, end.y);
            }
        }
        return bezierPath;
    }

    public void offset(float transX, float transY) {
        if (mMiddlePoint != null) {
            mMiddlePoint.x += transX;
            mMiddlePoint.y += transY;
        }
        if (mPrevPoint != null) {
            mPrevPoint.x += transX;
            mPrevPoint.y += transY;
        }
        if (mNextPoint != null) {
            mNextPoint.x += transX;
            mNextPoint.y += transY;
        }
    }

    /**
     * Each anchor is mapped through a two-element array because Matrix.mapPoints writes its result
     * into that array. Returns null if cloning fails.
     */
    public PathToolPoint transform(Matrix matrix) {
        PathToolPoint transformedPoint;
        try {
            transformedPoint = (PathToolPoint) clone();
            float[] destPoint;
            if (transformedPoint.mMiddlePoint != null) {
                destPoint = new float[]{transformedPoint.mMiddlePoint.x, transformedPoint.mMiddlePoint.y};
                matrix.mapPoints(destPoint);
                transformedPoint.mMiddlePoint.x = destPoint[0];
                transformedPoint.mMiddlePoint.y = destPoint[1];
            }
            if (transformedPoint.mPrevPoint != null) {
                destPoint = new float[]{transformedPoint.mPrevPoint.x, transformedPoint.mPrevPoint.y};
                matrix.mapPoints(destPoint);
                transformedPoint.mPrevPoint.x = destPoint[0];
                transformedPoint.mPrevPoint.y = destPoint[1];
            }
            if (transformedPoint.mNextPoint != null) {
                destPoint = new float[]{transformedPoint.mNextPoint.x, transformedPoint.mNextPoint.y};
                matrix.mapPoints(destPoint);
                transformedPoint.mNextPoint.x = destPoint[0];
                transformedPoint.mNextPoint.y = destPoint[1];
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            transformedPoint = null;
        }
        return transformedPoint;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PathToolPoint cloneObject = (PathToolPoint) super.clone();
        cloneObject.mPrevPoint = mPrevPoint == null ? null : (AnchorPoint) mPrevPoint.clone();
        cloneObject.mMiddlePoint = mMiddlePoint == null ? null : (AnchorPoint) mMiddlePoint.clone();
        cloneObject.mNextPoint = mNextPoint == null ? null : (AnchorPoint) mNextPoint.clone();
        return cloneObject;
    }

    /**
     * Holds only primitive fields, so the default field-by-field clone gives a fully independent
     * copy.
     */
    public static class AnchorPoint implements Serializable, Cloneable {
        private static final long serialVersionUID = 203768140562140986L;

        public boolean isSelected;
        public float x;
        public float y;

        public AnchorPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }
}
