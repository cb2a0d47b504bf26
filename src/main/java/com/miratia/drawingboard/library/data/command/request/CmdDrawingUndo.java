/*
 * Runs one undo step on a drawing layer as an asynchronous command. The caller sets the layer, and
 * handleCommand then calls its undo. It never builds response data, so the outcome shows only in
 * the result code and the layer's own state.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

/**
 * On run drawing-undo
 */

public class CmdDrawingUndo extends AsyncCommand {

    private Layer layer;

    public CmdDrawingUndo(Context context) {
        super(CommandDefinition.COMMAND_ID.CMD_DRAWING_UNDO, context);
    }

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    @Override
    protected ResponseData handleCommand() {

        try {
            // With no layer set, the command does nothing and leaves the result code untouched.
            if (layer != null) {
                layer.undo();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            mResultCode = -1;
            EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory_cant_save_file);
        }


        return null;
    }
}
