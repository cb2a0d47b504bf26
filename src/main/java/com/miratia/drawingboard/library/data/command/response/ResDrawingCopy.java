/*
 * A mutable holder for a Layer result; the layer stays null until setLayer is called, and getLayer
 * returns whatever was set last.
 */
package com.miratia.drawingboard.library.data.command.response;

import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;

public class ResDrawingCopy extends ResponseData {
    private Layer layer;

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }
}
