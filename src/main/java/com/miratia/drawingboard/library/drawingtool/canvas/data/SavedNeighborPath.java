/*
 * Extends SavedPathV2 with a flat array of neighbor points that follows the path when it is
 * transformed. Both copy constructors leave this array null until setPointList is called.
 */
package com.miratia.drawingboard.library.drawingtool.canvas.data;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedNeighborPath extends SavedPathV2 implements Serializable {

    private static final long serialVersionUID = -6989259026702652579L;
    private float[] pointList;

    public SavedNeighborPath(SavedPathV2 path) {
        super(path);
    }

    public SavedNeighborPath(SavedNeighborPath path) {
        super(path);
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);

        // The points are mapped with the inherited mMatrix after super.transform, not with the
        // matrix argument.
        if(this.pointList != null) {
            this.mMatrix.mapPoints(this.pointList);
        }
    }

    /**
     * Flattens the list into x,y pairs: [(1,2),(3,4)] becomes [1,2,3,4]. A null list keeps the
     * previous array.
     */
    public void setPointList(ArrayList<PointF> neighborPointList) {
        if(neighborPointList != null) {
            int length = neighborPointList.size();
            this.pointList = new float[length * 2];

            for(int i = 0; i < length; i++) {
                PointF curPoint = neighborPointList.get(i);
                this.pointList[i * 2] = curPoint.x;
                this.pointList[i * 2 + 1] = curPoint.y;
            }
        }
    }

    public float[] getPointList() {
        return this.pointList;
    }

}
