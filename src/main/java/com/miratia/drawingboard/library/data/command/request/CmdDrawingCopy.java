/*
 * Clones a layer off the caller's thread and returns the clone in a ResDrawingCopy; the layer must
 * be set before the command runs.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.R;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.data.command.response.ResDrawingCopy;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.utils.EtcUtils;

/**
 * Copy the layer by cloning it.
 */
public class CmdDrawingCopy extends AsyncCommand {
	private Layer layer;

	public CmdDrawingCopy(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DRAWING_COPY, context);
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	@Override
	protected ResponseData handleCommand() {
		try {
			// The copy depends entirely on Layer.clone; this command adds nothing to the cloned
			// layer beyond wrapping it.
			final Layer clonedLayer = (Layer) layer.clone();
			ResDrawingCopy dataToSend = new ResDrawingCopy();
			dataToSend.setLayer(clonedLayer);
			return dataToSend;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			mResultCode = -1;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			mResultCode = -1;
			EtcUtils.notifyOutOfMemory(mContext, R.string.out_of_memory);
		}
		return null;
	}
}
