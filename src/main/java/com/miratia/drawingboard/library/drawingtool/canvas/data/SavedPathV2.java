/*
 * Records every drawing call on an Android Path as a typed entry holding its float arguments, so
 * the path can be serialized as a plain list and rebuilt later. Each recording method draws into
 * the native path and then appends its entry. Path's own geometry is not restored by Java
 * deserialization, so callers must run restoreData, which replays the entries through the
 * superclass methods, before drawing a deserialized instance. Transforms are also folded into
 * mMatrix, whose nine values are kept in transformValue because the Matrix itself is transient.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * path v2. path를 저장하기위한 class
 */
public class SavedPathV2 extends Path implements Serializable {

    private static final long serialVersionUID = 814430217637025339L;

    /**
     * Ordered replay log. The point counts restoreData accepts are 2 for MOVE_TO and LINE_TO, 4
     * for QUAD_TO, ADD_RECT and ADD_OVAL, 6 for CUBIC_TO, 7 for ARC_TO and 9 for TRANSFORM.
     */
    private ArrayList<HistoryInfo> historyInfos = new ArrayList<HistoryInfo>();

    /**
     * Nine matrix values of the accumulated transform, as written by Matrix.getValues. It stays
     * null until the first transform or a copy from a transformed source.
     */
    private float[] transformValue;
    protected transient Matrix mMatrix;

    private enum HISTORY_TYPE {
        MOVE_TO, LINE_TO, QUAD_TO, CUBIC_TO, ADD_RECT, ADD_OVAL, ARC_TO, TRANSFORM
    }

    private class HistoryInfo implements Serializable {

        private static final long serialVersionUID = -5098169929801914637L;
        HISTORY_TYPE historyType;
        float[] points;

        HistoryInfo(HISTORY_TYPE historyType, float[] points) {
            this.historyType = historyType;
            this.points = points;
        }
    }

    public SavedPathV2() {
        super();
    }

    public SavedPathV2(SavedPathV2 src) {
        super(src);
        // Only the entry references are copied into this path's own list, so later calls on either
        // path do not show up in the other.
        historyInfos.addAll(src.historyInfos);
        if (src.transformValue != null) {
            // The values are copied into a new array because transform writes into transformValue
            // in place, so a shared array would let later transforms on the source change this
            // copy.
            transformValue = new float[9];
            System.arraycopy(src.transformValue, 0, transformValue, 0, src.transformValue.length);
            // mMatrix is still null in a newly constructed instance, so it is created here before
            // the values are loaded.
            if (mMatrix == null) {
                mMatrix = new Matrix();
            }
            mMatrix.setValues(transformValue);
        }
    }

    /**
     * Rebuilds the path after deserialization. Entries whose point count does not match their type
     * are skipped. History holds coordinates as they were passed, and each transform is replayed
     * in its place, so it moves only the segments added before it. Paths stored without transform
     * entries get the stored transform once after the whole replay.
     */
    public void restoreData() {
        if (historyInfos != null) {
            boolean isTransformReplayed = false;
            // Replay goes through the super methods so that it does not append new entries to
            // historyInfos while the loop is iterating over it.
            for (HistoryInfo h : historyInfos) {
                if (h.points != null) {

                    switch (h.historyType) {
                        case MOVE_TO:
                            if (h.points.length == 2) {
                                super.moveTo(h.points[0], h.points[1]);
                            }
                            break;
                        case LINE_TO:
                            if (h.points.length == 2) {
                                super.lineTo(h.points[0], h.points[1]);
                            }
                            break;
                        case QUAD_TO:
                            if (h.points.length == 4) {
                                super.quadTo(h.points[0], h.points[1], h.points[2], h.points[3]);
                            }
                            break;
                        case CUBIC_TO:
                            if (h.points.length == 6) {
                                super.cubicTo(h.points[0], h.points[1], h.points[2], h.points[3], h.points[4], h.points[5]);
                            }
                            break;
                        case ARC_TO:
                            if (h.points.length == 7) {
                                // The seventh value was stored as 1 or 0, so 1 restores true and
                                // any other value gives false.
                                super.arcTo(new RectF(h.points[0], h.points[1], h.points[2], h.points[3]), h.points[4], h.points[5], h.points[6] == 1 ? true : false);
                            }
                            break;
                        case ADD_RECT:
                            if (h.points.length == 4) {
                                // Direction.CW is always used because the only recording rect and
                                // oval methods draw clockwise.
                                super.addRect(new RectF(h.points[0], h.points[1], h.points[2], h.points[3]), Direction.CW);
                            }
                            break;
                        case ADD_OVAL:
                            if (h.points.length == 4) {
                                super.addOval(new RectF(h.points[0], h.points[1], h.points[2], h.points[3]), Direction.CW);
                            }
                            break;
                        case TRANSFORM:
                            if (h.points.length == 9) {
                                Matrix m = new Matrix();
                                m.setValues(h.points);
                                super.transform(m);
                                // This flag tells the code after the loop that the transforms
                                // already moved the geometry.
                                isTransformReplayed = true;
                            }
                            break;
                    }
                }
            }

            // mMatrix is transient and so is null after deserialization. It is rebuilt here from
            // transformValue, which makes it equal to the stored accumulated transform.
            if (transformValue != null) {
                Matrix m = new Matrix();
                m.setValues(transformValue);
                if (mMatrix == null) {
                    mMatrix = new Matrix();
                }
                mMatrix.postConcat(m);
                // Without this check, transforms would be applied twice. For example, a path
                // translated by 10 in x and replayed from its TRANSFORM entry would be moved again
                // by the stored total, ending 20 away.
                if (!isTransformReplayed) {
                    super.transform(mMatrix);
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (historyInfos != null) {
            historyInfos.clear();
        }
        transformValue = null;
        if (mMatrix != null) {
            mMatrix.reset();
        }
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.MOVE_TO, new float[]{x, y}));
        }
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.LINE_TO, new float[]{x, y}));
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.QUAD_TO, new float[]{x1, y1, x2, y2}));
        }
    }

    /**
     * The Direction overloads are refused, so every recorded rect is clockwise and matches the
     * replay. Callers must use the overloads without a Direction.
     */
    @Override
    public void addRect(RectF rect, Direction dir) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addOval(RectF oval, Direction dir) {
        throw new UnsupportedOperationException();
    }

    public void addRect(float l, float t, float r, float b) {
        super.addRect(l, t, r, b, Direction.CW);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.ADD_RECT, new float[]{l, t, r, b}));
        }
    }

    public void addRect(RectF value) {
        super.addRect(value, Direction.CW);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.ADD_RECT, new float[]{value.left, value.top, value.right, value.bottom}));
        }
    }

    public void addOval(RectF value) {
        super.addOval(value, Direction.CW);
        if (historyInfos != null) {
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.ADD_OVAL, new float[]{value.left, value.top, value.right, value.bottom}));
        }
    }

    @Override
    public void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
        super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
        if (historyInfos != null) {
            // forceMoveTo is stored as 1 (true) or 0 (false)
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.ARC_TO, new float[]{oval.left, oval.top, oval.right, oval.bottom, startAngle, sweepAngle, forceMoveTo ? 1 : 0}));
        }
    }

    @Override
    public void transform(Matrix matrix) {
        // The current geometry is transformed first. The raw matrix values are then logged, so a
        // replay applies the matrix only to the segments recorded before it.
        super.transform(matrix);
        if (historyInfos != null) {
            float[] values = new float[9];
            matrix.getValues(values);
            historyInfos.add(new HistoryInfo(HISTORY_TYPE.TRANSFORM, values));
        }

        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        // postConcat applies the new matrix after the earlier ones. For example, a translate by
        // (5,0) followed by a scale of 2 accumulates to x' = 2x + 10.
        mMatrix.postConcat(matrix);

        if (transformValue == null) {
            transformValue = new float[9];
        }
        // getValues overwrites the existing array in place.
        mMatrix.getValues(transformValue);
    }
}
