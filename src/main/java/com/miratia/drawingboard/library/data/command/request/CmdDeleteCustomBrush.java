/*
 * Deletes each custom brush file in the list handed to setBrushFiles, on whichever thread runs the
 * command, and returns no response data.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;

import java.io.File;
import java.util.ArrayList;

/**
 * delete custom brush files
 *
 */
public class CmdDeleteCustomBrush extends AsyncCommand {
	private static final String TAG = "CmdDeleteCustomBrush";

	private ArrayList<File> brushFiles;

	public CmdDeleteCustomBrush(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_DELETE_CUSTOM_BRUSH, context);
	}

	public void setBrushFiles(ArrayList<File> brushFiles) {
		this.brushFiles = brushFiles;
	}

	@Override
	protected ResponseData handleCommand() {
		if (brushFiles != null) {
			for (File file : brushFiles) {
				// The boolean from delete is not checked, so files that could not be removed are
				// skipped silently and the result code is unchanged.
				file.delete();
			}
		}
		return null;
	}
}
