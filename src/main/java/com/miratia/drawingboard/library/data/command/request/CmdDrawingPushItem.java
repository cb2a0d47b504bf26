/*
 * Pushes one stack item onto a layer's stack on the command's thread. Bitmap items first get the
 * context and run saveImagePath, so the layer receives the item after its image path has been
 * saved. Both the layer and the item must be set first.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;
import com.miratia.drawingboard.library.drawingtool.canvas.data.Layer;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItem;
import com.miratia.drawingboard.library.drawingtool.canvas.data.StackItemBitmap;

/**
 * push stack item to element stack on layer 
 *
 */
public class CmdDrawingPushItem extends AsyncCommand {
	private Layer layer;
	private StackItem stackItem;
	/**
	 * Flag stored by the caller and read back with isHandleLoadingDialog; handleCommand does not
	 * use it.
	 */
	private boolean isHandleLoadingDialog;

	public CmdDrawingPushItem(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DRAWING_PUSH_ITEM, context);
	}

	public Layer getLayer() {
		return layer;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	public void setStackItem(StackItem stackItem) {
		this.stackItem = stackItem;
	}

	public boolean isHandleLoadingDialog() {
		return isHandleLoadingDialog;
	}

	public void setHandleLoadingDialog(boolean isHandleLoadingDialog) {
		this.isHandleLoadingDialog = isHandleLoadingDialog;
	}

	@Override
	protected ResponseData handleCommand() {
		try {
			// Each push waits 20 ms first; an interrupt is only logged, and the push still
			// happens.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (stackItem instanceof StackItemBitmap) {
			stackItem.setContext(mContext);
			((StackItemBitmap)stackItem).saveImagePath();
		}
		layer.pushItemToStack(stackItem);
		return null;
	}

}
