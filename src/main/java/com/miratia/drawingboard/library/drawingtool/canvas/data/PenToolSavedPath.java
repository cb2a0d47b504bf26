/*
 * Path that records each moveTo, lineTo, quadTo, cubicTo and transform call as a history entry
 * while drawing it, so the geometry can be rebuilt later. The Path superclass is not Serializable,
 * so Java serialization keeps only the history and the last transform values, and a deserialized
 * object starts as an empty Path. restoreData replays the entries through the superclass methods,
 * which draw without recording again. reset clears both the geometry and the history.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class PenToolSavedPath extends Path implements Serializable {

    private static final long serialVersionUID = -6265080299084851540L;
    private float[] transformValue;
    /**
     * Entries in call order; replaying them in this order reproduces the geometry.
     */
    private ArrayList<HistoryInfo> historyInfos = new ArrayList<HistoryInfo>();

    private enum HISTORY_TYPE {
        MOVE_TO, LINE_TO, QUAD_TO, CUBIC_TO, TRANSFORM
    }

    /**
     * Command kind plus its arguments in call order: two floats for a move or line, four for a
     * quad, six for a cubic, nine matrix values for a transform.
     */
    private class HistoryInfo implements Serializable {

        private static final long serialVersionUID = -3641247789899623744L;

        HISTORY_TYPE historyType;
        float[] points;

        HistoryInfo(HISTORY_TYPE type, float[] savedPoints) {
            this.historyType = type;
            this.points = savedPoints;
        }

    }

    public PenToolSavedPath() {
        super();
    }

    /**
     * The new path shares the source's entry objects, which nothing here changes after creation;
     * the transform values get their own array.
     */
    public PenToolSavedPath(PenToolSavedPath path) {
        super(path);

        this.historyInfos.addAll(path.historyInfos);

        if (path.transformValue != null) {
            this.transformValue = new float[9];
            System.arraycopy(path.transformValue, 0, this.transformValue, 0, path.transformValue.length);
        }
    }

    /**
     * Expects an empty path, as after deserialization; on a path that already holds its geometry
     * the replayed commands are appended to it. Entries with no points or too few values are
     * skipped.
     */
    public void restoreData() {
        if (this.historyInfos != null) {
            boolean isTransformReplayed = false;
            for (HistoryInfo one : this.historyInfos) {
                if (one.points == null) {
                    continue;
                }

                switch (one.historyType) {
                    case MOVE_TO: {
                        if (one.points.length >= 2) {
                            super.moveTo(one.points[0], one.points[1]);
                        }
                    }
                    break;

                    case LINE_TO: {
                        if (one.points.length >= 2) {
                            super.lineTo(one.points[0], one.points[1]);
                        }
                    }
                    break;

                    case QUAD_TO: {
                        if (one.points.length >= 4) {
                            super.quadTo(one.points[0], one.points[1], one.points[2], one.points[3]);
                        }
                    }
                    break;

                    case CUBIC_TO: {
                        if (one.points.length >= 6) {
                            super.cubicTo(one.points[0], one.points[1], one.points[2], one.points[3], one.points[4], one.points[5]);
                        }
                    }
                    break;

                    case TRANSFORM: {
                        if (one.points.length >= 9) {
                            Matrix matrix = new Matrix();
                            matrix.setValues(one.points);
                            super.transform(matrix);
                            isTransformReplayed = true;
                        }
                    }
                    break;
                }
            }

            // Each transform is replayed in its place, so it moves only the commands before it.
            // Paths stored without transform entries hold only the latest matrix given to
            // transform, and it is applied once, after all commands.
            if (this.transformValue != null && !isTransformReplayed) {
                Matrix matrix = new Matrix();
                matrix.setValues(this.transformValue);
                super.transform(matrix);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();

        if (this.historyInfos != null) {
            this.historyInfos.clear();
        }
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);

        if (this.historyInfos != null) {
            this.historyInfos.add(new HistoryInfo(HISTORY_TYPE.MOVE_TO, new float[]{x, y}));
        }
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);

        if (this.historyInfos != null) {
            this.historyInfos.add(new HistoryInfo(HISTORY_TYPE.LINE_TO, new float[]{x, y}));
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);

        if (this.historyInfos != null) {
            this.historyInfos.add(new HistoryInfo(HISTORY_TYPE.QUAD_TO, new float[]{x1, y1, x2, y2}));
        }
    }

    @Override
    public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(x1, y1, x2, y2, x3, y3);

        if (this.historyInfos != null) {
            this.historyInfos.add(new HistoryInfo(HISTORY_TYPE.CUBIC_TO, new float[]{x1, y1, x2, y2, x3, y3}));
        }
    }

    /**
     * Records the matrix as nine values in the history and also keeps them as the latest
     * transform; getValues overwrites the whole array on each call.
     */
    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);

        if (this.historyInfos != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            this.historyInfos.add(new HistoryInfo(HISTORY_TYPE.TRANSFORM, values));
        }

        if (this.transformValue == null) {
            this.transformValue = new float[9];
        }

        matrix.getValues(this.transformValue);
    }

}
