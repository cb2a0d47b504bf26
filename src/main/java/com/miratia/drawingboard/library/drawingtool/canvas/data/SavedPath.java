/*
 * Older path that rebuilds itself after serialization from a few recorded values instead of a
 * command history. A path holds one of three shapes, checked in this order by the copy constructor
 * and restoreData: a rectangle or oval from its bounds, optionally drawn as arcs rotated by a
 * stored angle; a start point, a chain of quads and an end point; or just a start and end point.
 * The last matrix passed to transform(Matrix) is applied after the shape is rebuilt.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

@Deprecated
public class SavedPath extends Path implements Serializable {

    private static final long serialVersionUID = 8013595255592449557L;

    /**
     * Bounds of a rectangle, oval or arcs; -1.0 marks a bound as unset, and the shape branch is
     * taken only when none of the four equals -1.0.
     */
    private float left = -1.0f, top = -1.0f, right = -1.0f, bottom = -1.0f;
    private float mMoveToX, mMoveToY, mLastX, mLastY;
    private float mTransX, mTransY, mScaleX = 1.0f, mScaleY = 1.0f, mAngle;
    private boolean mIsRect;
    private ArrayList<float[]> mQuadToList = new ArrayList<float[]>();
    /**
     * Holds only start and sweep angle pairs, so replay draws every arc on the oval built from the
     * stored bounds.
     */
    private ArrayList<float[]> mArcToList = new ArrayList<float[]>();

    private float[] transformValue;

    public SavedPath() {
        super();
    }

    public SavedPath(SavedPath path) {
        super(path);

        // Copies only the fields of the branch the source falls in; the arc branch also takes the
        // stored angle, scale and translation values.
        if (path.left != -1.0f && path.top != -1.0f && path.right != -1.0f
                && path.bottom != -1.0f) {
            this.left = path.left;
            this.top = path.top;
            this.right = path.right;
            this.bottom = path.bottom;
            this.mIsRect = path.mIsRect;

            if (path.mArcToList != null && !path.mArcToList.isEmpty()) {
                for (float[] pos : path.mArcToList) {
                    this.mArcToList.add(new float[]{pos[0], pos[1]});
                }
                this.mTransX = path.mTransX;
                this.mTransY = path.mTransY;
                this.mScaleX = path.mScaleX;
                this.mScaleY = path.mScaleY;
                this.mAngle = path.mAngle;
            }
        } else if (path.mQuadToList != null && !path.mQuadToList.isEmpty()) {
            this.mMoveToX = path.mMoveToX;
            this.mMoveToY = path.mMoveToY;
            this.mLastX = path.mLastX;
            this.mLastY = path.mLastY;

            for (float[] pos : path.mQuadToList) {
                this.mQuadToList.add(new float[]{pos[0], pos[1], pos[2], pos[3]});
            }
        } else {
            this.mMoveToX = path.mMoveToX;
            this.mMoveToY = path.mMoveToY;
            this.mLastX = path.mLastX;
            this.mLastY = path.mLastY;
        }

        if (path.transformValue != null) {
            this.transformValue = new float[9];
            System.arraycopy(path.transformValue, 0, this.transformValue, 0, path.transformValue.length);
        }
    }

    public void restoreData() {
        if (this.left != -1.0f && this.top != -1.0f && this.right != -1.0f
                && this.bottom != -1.0f) {
            // Arcs are replayed with forceMoveTo false, then the whole path is rotated by mAngle
            // about the oval's centre. A rectangle or oval without arcs is added clockwise, as
            // when first recorded.
            if (this.mArcToList != null && !this.mArcToList.isEmpty()) {
                RectF oval = new RectF(this.left, this.top, this.right, this.bottom);
                for (float[] pos : this.mArcToList) {
                    super.arcTo(oval, pos[0], pos[1], false);
                }

                Matrix matrix = new Matrix();
                matrix.postRotate(mAngle, oval.centerX(), oval.centerY());

                super.transform(matrix);
            } else {
                RectF oval = new RectF(this.left, this.top, this.right, this.bottom);

                if (this.mIsRect) {
                    super.addRect(oval, Path.Direction.CW);
                } else {
                    super.addOval(oval, Path.Direction.CW);
                }
            }
        } else if (this.mQuadToList != null && !this.mQuadToList.isEmpty()) {
            // Rebuilding through setStartPosition and setEndPosition rewrites the same values and
            // reproduces the 0.1 shift of the end segment.
            setStartPosition(mMoveToX, mMoveToY);

            for (float[] pos : this.mQuadToList) {
                super.quadTo(pos[0], pos[1], pos[2], pos[3]);
            }

            setEndPosition(mLastX, mLastY);
        } else {
            setStartPosition(mMoveToX, mMoveToY);
            setEndPosition(mLastX, mLastY);
        }

        if (this.transformValue != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(this.transformValue);
            super.transform(matrix);
        }

    }

    /**
     * Bounds, mIsRect and transformValue are left as they are, so after a reset restoreData still
     * takes the shape branch if bounds had been set.
     */
    @Override
    public void reset() {
        super.reset();

        this.mMoveToX = 0;
        this.mMoveToY = 0;
        this.mLastX = 0;
        this.mLastY = 0;

        mQuadToList.clear();

        this.mTransX = 0;
        this.mTransY = 0;
        this.mScaleX = 1.0f;
        this.mScaleY = 1.0f;
        this.mAngle = 0;

        if (mArcToList != null) {
            this.mArcToList.clear();
        }
    }

    public void setStartPosition(float x, float y) {
        super.moveTo(x, y);
        this.mMoveToX = x;
        this.mMoveToY = y;
    }

    /**
     * Draws to the point shifted by 0.1 in x and y but stores the unshifted point, so a replay
     * through this method yields the same segment. Example: (50,80) draws to (50.1,80.1).
     */
    public void setEndPosition(float x, float y) {
        super.lineTo(x + 0.1f, y + 0.1f);
        this.mLastX = x;
        this.mLastY = y;
    }

    public ArrayList<float[]> getQuadToList() {
        return this.mQuadToList;
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);

        float[] pos = new float[4];

        pos[0] = x1;
        pos[1] = y1;
        pos[2] = x2;
        pos[3] = y2;

        mQuadToList.add(pos);
    }

    @Override
    public void addRect(RectF rect, Direction dir) {
        // Only the recorded addRect variants without a direction are supported
        throw new UnsupportedOperationException();
    }

    @Override
    public void addOval(RectF oval, Direction dir) {
        // Only the recorded addOval variant without a direction is supported
        throw new UnsupportedOperationException();
    }

    public void addRect(float left, float top, float right, float bottom) {
        super.addRect(left, top, right, bottom, Path.Direction.CW);

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.mIsRect = true;
    }

    public void addRect(RectF oval) {
        super.addRect(oval, Path.Direction.CW);

        this.left = oval.left;
        this.top = oval.top;
        this.right = oval.right;
        this.bottom = oval.bottom;
        this.mIsRect = true;
    }

    public void addOval(RectF rect) {
        super.addOval(rect, Path.Direction.CW);

        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.mIsRect = false;
    }

    @Override
    public void arcTo(RectF oval, float startAngle, float sweepAngle,
                      boolean forceMoveTo) {
        super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);

        this.mArcToList.add(new float[]{startAngle, sweepAngle});
    }

    /**
     * Stores only the latest matrix, overwriting earlier values; restoreData applies it once,
     * after the shape is rebuilt.
     */
    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);

        if (this.transformValue == null) {
            this.transformValue = new float[9];
        }

        matrix.getValues(this.transformValue);
    }

    /**
     * Transforms the geometry without updating transformValue; instead it stores the new bounds
     * and angle that the arc branch of restoreData uses.
     */
    public void transform(Matrix matrix, RectF rect, float angle) {
        super.transform(matrix);

        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
        this.mAngle = angle;
    }

}
