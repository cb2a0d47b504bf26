/*
 * Holds one node of a pen-tool curve: an anchor point with optional incoming and outgoing handle
 * points, kept as inner PenToolPoint objects that can reach their owning element. getBezierPath
 * joins this element to the next one by appending a line, quadratic or cubic segment to a caller's
 * Path, chosen by how many of the four points exist. contains hit-tests the points against a
 * touch, while offset and transform move them in place, so every holder of a point reference sees
 * the change. Elements and points are serializable, and clone gives the copy its own points.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class PenToolElement implements Serializable, Cloneable {

    private static final long serialVersionUID = -3401551024758337242L;

    /**
     * Incoming handle, used as the second control point when the previous element builds its
     * segment to this one; null until set.
     */
    private PenToolPoint mPrevDirectionPoint;
    private PenToolPoint mAnchorPoint;
    private PenToolPoint mNextDirectionPoint;

    /**
     * Only ever set to true, by setEditedHandler; no method here clears it.
     */
    private boolean mIsEditedHandler;
    private boolean mIsClosedElement;

    public PenToolElement(float x, float y) {
        this.mAnchorPoint = new PenToolPoint(x, y);
    }

    public PenToolElement(PenToolPoint point) {
        this.mAnchorPoint = point;
    }

    public PenToolPoint getPrevPoint() {
        return this.mPrevDirectionPoint;
    }

    public void setPrevPoint(PenToolPoint point) {
        this.mPrevDirectionPoint = point;
    }

    /**
     * Writes into the existing handle object so references held elsewhere keep pointing at the
     * live handle; a new point is made only when none exists.
     */
    public void setPrevPoint(float x, float y) {
        if (this.mPrevDirectionPoint == null) {
            this.mPrevDirectionPoint = new PenToolPoint(x, y);
            return;
        }

        this.mPrevDirectionPoint.x = x;
        this.mPrevDirectionPoint.y = y;
    }

    public void setAnchorPoint(PenToolPoint point) {
        this.mAnchorPoint = point;
    }

    public PenToolPoint getAnchorPoint() {
        return mAnchorPoint;
    }

    public PenToolPoint getNextPoint() {
        return this.mNextDirectionPoint;
    }

    public void setNextPoint(PenToolPoint point) {
        this.mNextDirectionPoint = point;
    }

    /**
     * Same in-place rule as setPrevPoint(float, float).
     */
    public void setNextPoint(float x, float y) {
        if (this.mNextDirectionPoint == null) {
            this.mNextDirectionPoint = new PenToolPoint(x, y);
            return;
        }

        this.mNextDirectionPoint.x = x;
        this.mNextDirectionPoint.y = y;

    }

    /**
     * Returns false only when an argument is null, otherwise true even if nothing was drawn.
     * Non-null points are taken in the order this anchor, this outgoing handle, the end's incoming
     * handle, the end's anchor, and their count picks the segment type.
     */
    public boolean getBezierPath(PenToolElement endElement, Path outPath) {
        if (endElement == null || outPath == null) {
            return false;
        }

        PenToolPoint[] path = new PenToolPoint[4];
        int count = 0;

        ArrayList<PenToolPoint> points = new ArrayList<>();
        if (this.mAnchorPoint != null)
            points.add(this.mAnchorPoint);
        if (this.mNextDirectionPoint != null)
            points.add(this.mNextDirectionPoint);
        if (endElement.mPrevDirectionPoint != null)
            points.add(endElement.mPrevDirectionPoint);
        if (endElement.mAnchorPoint != null)
            points.add(endElement.mAnchorPoint);

        if ((count = points.size()) > 0) {
            for (int i = 0; i < count; i++) {
                path[i] = points.get(i);
            }

            // An empty path starts at the first point; a non-empty one is joined to it by a
            // straight line so consecutive segments form one contour. With a single point only
            // this move or line is added.
            if (outPath.isEmpty()) {
                outPath.moveTo(path[0].x, path[0].y);
            } else {
                outPath.lineTo(path[0].x, path[0].y);
            }

            // Example: anchor (0,0), outgoing handle (10,0), no incoming handle on the end, end
            // anchor (20,10) gives three points and quadTo(10,0, 20,10); both handles give a
            // cubic, neither gives a straight line.
            if (count == 2) {
                outPath.lineTo(path[1].x, path[1].y);
            } else if (count == 3) {
                outPath.quadTo(path[1].x, path[1].y, path[2].x, path[2].y);
            } else if (count == 4) {
                outPath.cubicTo(path[1].x, path[1].y,
                        path[2].x, path[2].y,
                        path[3].x, path[3].y);
            }

        }

        return true;

    }

    /**
     * Finds the closest point by Euclidean distance, then accepts it only if the touch lies inside
     * a square of half-width vSpace around it, so a touch far from all points yields null. Ties
     * keep the first point checked: outgoing handle, then anchor, then incoming handle.
     */
    public PenToolPoint contains(float x, float y, boolean isEditMode, float invalidSpace, float scaleFactor) {
        PenToolPoint contained = null;
        float curDis, disNeared = Float.MAX_VALUE;
        float vSpace = 0.0f;

        // The tolerance is divided by the scale so it stays the same size on screen, and outside
        // edit mode it is four times wider. Example: invalidSpace 20 at scaleFactor 2 gives 10 in
        // edit mode and 40 otherwise.
        if (isEditMode) {
            vSpace = invalidSpace / scaleFactor;
        } else {
            vSpace = (invalidSpace * 4) / scaleFactor;
        }

        ArrayList<PenToolPoint> points = new ArrayList<PenToolPoint>();
        if (this.mNextDirectionPoint != null)
            points.add(this.mNextDirectionPoint);
        if (this.mAnchorPoint != null)
            points.add(this.mAnchorPoint);
        if (this.mPrevDirectionPoint != null)
            points.add(this.mPrevDirectionPoint);

        for (PenToolPoint p : points) {
            float dx = p.x - x;
            float dy = p.y - y;
            curDis = (float) Math.sqrt(dx * dx + dy * dy);
            if (curDis < disNeared) {
                disNeared = curDis;
                contained = p;
            }
        }

        if (contained == null)
            return null;

        if (contained.x - vSpace <= x && x <= contained.x + vSpace &&
                contained.y - vSpace <= y && y <= contained.y + vSpace)
            return contained;

        return null;
    }

    /**
     * Moves every present point by the same delta, so the handles keep their position relative to
     * the anchor.
     */
    public void offset(float dx, float dy) {
        if (this.mAnchorPoint != null) {
            this.mAnchorPoint.x = this.mAnchorPoint.x + dx;
            this.mAnchorPoint.y = this.mAnchorPoint.y + dy;
        }

        if (this.mPrevDirectionPoint != null) {
            this.mPrevDirectionPoint.x = this.mPrevDirectionPoint.x + dx;
            this.mPrevDirectionPoint.y = this.mPrevDirectionPoint.y + dy;
        }

        if (this.mNextDirectionPoint != null) {
            this.mNextDirectionPoint.x = this.mNextDirectionPoint.x + dx;
            this.mNextDirectionPoint.y = this.mNextDirectionPoint.y + dy;
        }
    }

    /**
     * Maps each present point through the matrix separately and writes the result back into the
     * same point object.
     */
    public void transform(Matrix matrix) {
        float[] src = null;

        if (this.mAnchorPoint != null) {
            src = new float[2];
            src[0] = this.mAnchorPoint.x;
            src[1] = this.mAnchorPoint.y;
            matrix.mapPoints(src);

            this.mAnchorPoint.x = src[0];
            this.mAnchorPoint.y = src[1];
        }

        if (this.mPrevDirectionPoint != null) {
            src = new float[2];
            src[0] = this.mPrevDirectionPoint.x;
            src[1] = this.mPrevDirectionPoint.y;
            matrix.mapPoints(src);

            this.mPrevDirectionPoint.x = src[0];
            this.mPrevDirectionPoint.y = src[1];
        }

        if (this.mNextDirectionPoint != null) {
            src = new float[2];
            src[0] = this.mNextDirectionPoint.x;
            src[1] = this.mNextDirectionPoint.y;
            matrix.mapPoints(src);

            this.mNextDirectionPoint.x = src[0];
            this.mNextDirectionPoint.y = src[1];
        }

    }

    public void setEditedHandler() {
        this.mIsEditedHandler = true;
    }

    public boolean isEditedHandler() {
        return this.mIsEditedHandler;
    }

    public void setClosedElement(boolean isClosed) {
        this.mIsClosedElement = isClosed;
    }

    public boolean isClosedElement() {
        return this.mIsClosedElement;
    }

    /**
     * Sum of both handle lengths measured from the anchor; a missing handle adds nothing and a
     * missing anchor gives 0. Example: anchor (0,0), incoming (3,4), outgoing (6,8) gives 5 + 10 =
     * 15.
     */
    public float getDirectionLength() {
        float length = 0.0f;
        if (this.mAnchorPoint != null) {
            if (this.mPrevDirectionPoint != null) {
                length += (float) Math.sqrt(Math.pow(this.mAnchorPoint.x - this.mPrevDirectionPoint.x, 2) + Math.pow(this.mAnchorPoint.y - this.mPrevDirectionPoint.y, 2));
            }

            if (this.mNextDirectionPoint != null) {
                length += (float) Math.sqrt(Math.pow(this.mAnchorPoint.x - this.mNextDirectionPoint.x, 2) + Math.pow(this.mAnchorPoint.y - this.mNextDirectionPoint.y, 2));
            }
        }

        return length;
    }

    @Override
    public boolean equals(Object obj) {
        // Points are compared by coordinates, and only when both elements have that point, so a
        // point missing on either side does not make the elements differ. The two flags are not
        // compared.
        if (obj != null && obj instanceof PenToolElement) {
            PenToolElement ele = (PenToolElement) obj;

            if (this.mPrevDirectionPoint != null && ele.mPrevDirectionPoint != null) {
                if (!this.mPrevDirectionPoint.equals(ele.mPrevDirectionPoint)) {
                    return false;
                }
            }

            if (this.mAnchorPoint != null && ele.mAnchorPoint != null) {
                if (!this.mAnchorPoint.equals(ele.mAnchorPoint)) {
                    return false;
                }
            }

            if (this.mNextDirectionPoint != null && ele.mNextDirectionPoint != null) {
                if (!this.mNextDirectionPoint.equals(ele.mNextDirectionPoint)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The flags come across through super.clone. Because PenToolPoint is an inner class, each
     * cloned point keeps its source's outer reference, so getMasterElement on a copied point
     * returns this element, not the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        PenToolElement element = (PenToolElement) super.clone();

        if (this.mAnchorPoint != null) {
            element.mAnchorPoint = (PenToolPoint) this.mAnchorPoint.clone();
        }

        if (this.mPrevDirectionPoint != null) {
            element.mPrevDirectionPoint = (PenToolPoint) this.mPrevDirectionPoint.clone();
        }

        if (this.mNextDirectionPoint != null) {
            element.mNextDirectionPoint = (PenToolPoint) this.mNextDirectionPoint.clone();
        }

        return element;
    }


    /**
     * Non-static inner class: each point holds a reference to the element that created it, which
     * getMasterElement returns, and serializing a point serializes that element too.
     */
    public class PenToolPoint implements Serializable, Cloneable {

        private static final long serialVersionUID = -4827403837531429306L;

        public float x;
        public float y;
        public boolean isPressed;

        public PenToolPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public PenToolElement getMasterElement() {
            return PenToolElement.this;
        }

        public boolean isSameData(PenToolPoint point) {
            if (point != null && this.x == point.x && this.y == point.y) {
                return true;
            }

            return false;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof PenToolPoint) {
                PenToolPoint point = (PenToolPoint) obj;

                if (this.x == point.x && this.y == point.y) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

    }

}
