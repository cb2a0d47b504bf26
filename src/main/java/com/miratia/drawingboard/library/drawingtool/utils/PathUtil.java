/*
 * Builds sample paths for a brush preview and samples points along any path at a fixed spacing.
 * generatePathForPreView draws a rectangle, circle, oval, diagonal line or sine wave sized to the
 * canvas, and generatePointsForPreView samples that path from offset 0. getPoints and
 * getPointsWithDegree walk a path with PathMeasure, advance the caller's offset array and can grow
 * a dirty rectangle through calculateInvalidateRect. The computeBounds variants normalise, pad and
 * clamp such rectangles. The wave's step length is read from resources once and then shared by all
 * later calls.
 */
package com.miratia.drawingboard.library.drawingtool.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.drawingtool.palette.AbstractBrush;
import com.miratia.drawingboard.library.drawingtool.palette.Palette;

import java.util.ArrayList;

public class PathUtil {
    /**
     * Step in pixels between wave samples; 0 means not yet loaded, and once set it keeps the first
     * context's value for the life of the process.
     */
    private static float inc = 0;
    public static float[] generatePointsForPreView(Canvas canvas, Palette.DRAW_MODE drawMode, float interval, float scale, Context context) {
        Path tempPath = generatePathForPreView(canvas, drawMode, scale, context);
        return getPoints(tempPath, new float[]{0}, interval, null);
    }

    public static Path generatePathForPreView(Canvas canvas, Palette.DRAW_MODE drawMode, float scale, Context context) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Path tempPath = new Path();

        // Shapes are inset by a quarter of the width and a fifth of the height; on a 400x200
        // canvas the rectangle and oval span 100,40 to 300,160, and the line runs between those
        // corners.
        int horizonGab = canvas.getWidth()/4;
        int verticalGab = canvas.getHeight()/5;
        switch (drawMode) {
            case DRAW_FIGURE_RECT:
                tempPath.addRect(horizonGab, verticalGab, canvas.getWidth() - horizonGab, canvas.getHeight() - verticalGab, Path.Direction.CW);
                break;
            case DRAW_FIGURE_CIRCLE:
                // The radius depends only on height, 80 for a 200-high canvas, so on a canvas
                // narrower than 0.8 of its height the circle extends past the sides.
                float radius = canvas.getHeight() * 0.4f;
                tempPath.addCircle(canvas.getWidth()/2.0f, canvas.getHeight()/2.0f, radius, Path.Direction.CW);
                break;
            case DRAW_FIGURE_OVAL:
                RectF ovalRect = new RectF(horizonGab, verticalGab, canvas.getWidth() - horizonGab, canvas.getHeight() - verticalGab);
                tempPath.addOval(ovalRect, Path.Direction.CW);
                break;
            case DRAW_FIGURE_LINE:
                tempPath.moveTo(horizonGab, verticalGab);
                tempPath.lineTo(canvas.getWidth() - horizonGab, canvas.getHeight() - verticalGab);
                break;
            case DRAW_NORMAL:
                PointF prevPointF = null;
                PointF currPointF;

                float gabForAutoEraser = 0.55f;

                // Horizontal length covered by a whole number of wave segments, centered on the canvas
                float waveLength = height * 2 / 3.0f;
                // Example: width 600 and height 90 give waveLength 60; 600 × 0.55 = 330 holds 5
                // whole lengths, so drawLength is 300 and the wave starts at x 150.
                float drawLength = (float) Math.floor(width * gabForAutoEraser / waveLength) * waveLength;

                // A larger scale gives a flatter wave; the amplitude is measured from the vertical
                // centre.
                float amplitude = height / scale;
                if(inc == 0) {
                    inc = context.getResources().getDimension(R.dimen.y5);
                }
                int startX = Math.round(width - drawLength) / 2;
                // Step and x advance together by inc, with each sum truncated to an integer, so
                // samples sit on whole pixels; the loop includes a step equal to drawLength.
                for (int step = 0; step <= drawLength; step = (int) (step + inc), startX = (int) (startX + inc)) {
                    currPointF = new PointF();

                    currPointF.x = startX;
                    // The sine period is twice waveLength, so each waveLength covers half a cycle.
                    currPointF.y = (float) (Math.sin(step * (2 * Math.PI / (waveLength * 2.0f))) * amplitude + (height/2));

                    if (prevPointF == null)
                        tempPath.moveTo(currPointF.x, currPointF.y);
                    else {
                        // Uses the previous sample, which is also the path's current point, as the
                        // control point and the new sample as the end point.
                        tempPath.quadTo(prevPointF.x, prevPointF.y, currPointF.x, currPointF.y);
                    }

                    prevPointF = currPointF;
                }
                break;
            default:
                // Other draw modes return an empty path, which makes getPoints return null.
                break;
        }

        return tempPath;
    }

    /**
     * Counts the samples first so the array is sized exactly: with length 10, offset 0 and
     * interval 3, positions 0, 3, 6 and 9 give four points, an array of eight floats, and the
     * offset ends at 12. A zero-length path returns null and leaves the offset untouched.
     */
    public static float[] getPoints(Path path, float[] initialOffset, float interval, Rect rcBounds) {
        PathMeasure pathMeasure = new PathMeasure(path, false);

        float pathLength = pathMeasure.getLength();

        if(pathLength <= 0)
            return null;

        int initialPointCount = 0;
        float startLength = initialOffset[0];
        while(startLength < pathLength) {
            startLength += interval;
            initialPointCount ++;
        }

        float[] pointData = new float[initialPointCount * 2];
        float pos[] = new float[2];
        float tan[] = new float[2];

        int count = 0;
        // The -1 sentinel marks each edge as unset, so calculateInvalidateRect takes the first
        // sample as the initial bounds.
        if(rcBounds != null)
            rcBounds.set(-1, -1, -1, -1);
        // The offset array is advanced in place so the caller can continue from the last position
        while (initialOffset[0] < pathLength) {
            pathMeasure.getPosTan(initialOffset[0], pos, tan);
            pointData[count] = pos[0];
            pointData[count + 1] = pos[1];
            count += 2;

            if(rcBounds != null)
                calculateInvalidateRect(rcBounds, Math.round(pos[0]), Math.round(pos[1]));

            initialOffset[0] += interval;
        }

        return pointData;
    }

    /**
     * Same walk and offset handling as getPoints, but each sample also carries the tangent
     * direction in degrees, and the list grows as needed instead of being pre-counted.
     */
    public static ArrayList<AbstractBrush.PointData> getPointsWithDegree(Path path, float[] initialOffset, float interval, Rect rcBounds) {
        PathMeasure pathMeasure = new PathMeasure(path, false);

        float pathLength = pathMeasure.getLength();

        if(pathLength <= 0)
            return null;

        ArrayList<AbstractBrush.PointData> pointData = new ArrayList<AbstractBrush.PointData>();

        float pos[] = new float[2];
        float tan[] = new float[2];

        double radian = 0;
        AbstractBrush.PointData data = null;

        if(rcBounds != null)
            rcBounds.set(-1, -1, -1, -1);
        // The offset array is advanced in place so the caller can continue from the last position
        while (initialOffset[0] < pathLength) {
            pathMeasure.getPosTan(initialOffset[0], pos, tan);

            data = new AbstractBrush.PointData();
            data.x = pos[0];
            data.y = pos[1];
            // atan2 gives -180 to 180 degrees; negatives are shifted into 0 to 360, so a tangent
            // of (0, -1) yields -90 and then 270.
            radian = Math.atan2(tan[1], tan[0]);
            data.angle = (float) (radian * 180 / Math.PI);
            if(data.angle < 0) {
                data.angle = 360 + data.angle;
            }
            pointData.add(data);

            if(rcBounds != null)
                calculateInvalidateRect(rcBounds, Math.round(pos[0]), Math.round(pos[1]));

            initialOffset[0] += interval;
        }

        return pointData;
    }

    /**
     * Swaps reversed edges, pads every side by margin, then clamps to the canvas; left 50, right
     * 10, margin 5 on a 40-wide canvas becomes 10 and 50, then 5 and 55, then right is clipped to
     * 40. A null rectangle is ignored.
     */
    public static void computeBounds(Rect rcDest, int margin, int canvasWidth, int canvasHeight) {
        if(rcDest == null) {
            return;
        }

        if(rcDest.left > rcDest.right) {
            int temp = rcDest.right;
            rcDest.right = rcDest.left;
            rcDest.left = temp;
        }

        if(rcDest.top > rcDest.bottom) {
            int temp = rcDest.bottom;
            rcDest.bottom = rcDest.top;
            rcDest.top = temp;
        }

        rcDest.left -= margin;
        rcDest.top -= margin;
        rcDest.right += margin;
        rcDest.bottom += margin;

        if(rcDest.left < 0)
            rcDest.left = 0;

        if(rcDest.top < 0)
            rcDest.top = 0;

        if(rcDest.right > canvasWidth)
            rcDest.right = canvasWidth;

        if(rcDest.bottom > canvasHeight)
            rcDest.bottom = canvasHeight;
    }

    /**
     * Same normalising and padding as the clamped overload but with no canvas limit, so edges may
     * go negative or past the canvas.
     */
    public static void computeBounds(Rect rcDest, int margin) {
        if(rcDest == null) {
            return;
        }

        if(rcDest.left > rcDest.right) {
            int temp = rcDest.right;
            rcDest.right = rcDest.left;
            rcDest.left = temp;
        }

        if(rcDest.top > rcDest.bottom) {
            int temp = rcDest.bottom;
            rcDest.bottom = rcDest.top;
            rcDest.top = temp;
        }

        rcDest.left -= margin;
        rcDest.top -= margin;
        rcDest.right += margin;
        rcDest.bottom += margin;
    }

    /**
     * Builds a square of side 2 × radius around the centre and clamps it to the canvas; the swap
     * steps only change anything for a negative radius.
     */
    public static void computeBounds(Rect rcDest, int radius, int centerX, int centerY, int canvasWidth, int canvasHeight) {
        if (rcDest == null)
            return;

        rcDest.left = centerX - radius;
        rcDest.top = centerY - radius;
        rcDest.right = centerX + radius;
        rcDest.bottom = centerY + radius;

        if(rcDest.left > rcDest.right) {
            int temp = rcDest.right;
            rcDest.right = rcDest.left;
            rcDest.left = temp;
        }

        if(rcDest.top > rcDest.bottom) {
            int temp = rcDest.bottom;
            rcDest.bottom = rcDest.top;
            rcDest.top = temp;
        }

        if(rcDest.left < 0)
            rcDest.left = 0;

        if(rcDest.top < 0)
            rcDest.top = 0;

        if(rcDest.right > canvasWidth)
            rcDest.right = canvasWidth;

        if(rcDest.bottom > canvasHeight)
            rcDest.bottom = canvasHeight;
    }

    /**
     * Like the clamped version but leaves the square unclamped.
     */
    public static void computeBoundsWithoutCanvas(Rect rcDest, int radius, int centerX, int centerY) {
        if (rcDest == null)
            return;

        rcDest.left = centerX - radius;
        rcDest.top = centerY - radius;
        rcDest.right = centerX + radius;
        rcDest.bottom = centerY + radius;

        if(rcDest.left > rcDest.right) {
            int temp = rcDest.right;
            rcDest.right = rcDest.left;
            rcDest.left = temp;
        }

        if(rcDest.top > rcDest.bottom) {
            int temp = rcDest.bottom;
            rcDest.bottom = rcDest.top;
            rcDest.top = temp;
        }
    }

    /**
     * Extends the rectangle to contain the point; an edge equal to -1 is taken as unset and
     * replaced outright. Points (5,8) then (2,12) from the reset state give left 2, top 8, right
     * 5, bottom 12.
     */
    public static void calculateInvalidateRect(Rect mInvalidateRect, int nX, int nY) {
        if(mInvalidateRect.left == -1) {
            mInvalidateRect.left = nX;
        } else if(nX < mInvalidateRect.left) {
            mInvalidateRect.left = nX;
        }

        if(mInvalidateRect.top == -1) {
            mInvalidateRect.top = nY;
        } else if(nY < mInvalidateRect.top) {
            mInvalidateRect.top = nY;
        }

        if(mInvalidateRect.right == -1) {
            mInvalidateRect.right = nX;
        } else if(nX > mInvalidateRect.right) {
            mInvalidateRect.right = nX;
        }

        if(mInvalidateRect.bottom == -1) {
            mInvalidateRect.bottom = nY;
        } else if(nY > mInvalidateRect.bottom) {
            mInvalidateRect.bottom = nY;
        }
    }
}
