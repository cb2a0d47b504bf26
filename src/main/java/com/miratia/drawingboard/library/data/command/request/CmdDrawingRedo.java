/*
 * Runs redo on the layer given to setLayer, on whichever thread executes the command; with no
 * layer set it does nothing, and it returns no response data.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;

public class CmdDrawingRedo extends AsyncCommand {
	private Layer layer;

	public CmdDrawingRedo(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DRAWING_REDO, context);
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	@Override
	protected ResponseData handleCommand() {
		if (layer != null) {
			layer.redo();
		}
		return null;
	}

}
