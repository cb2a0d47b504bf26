/*
 * Wraps an arbitrary Runnable as a command so it runs wherever handleCommand is called: on the
 * AsyncManager worker after execute, or on the calling thread after executeInBlocking.
 */
package com.miratia.drawingboard.library.data.command.request;

import android.content.Context;

import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.command.AsyncCommand;

/**
 * Run a special code on WorkThread.
 */
public class CmdAsyncRunnable extends AsyncCommand {
	private Runnable runnable;

	/** Constructor. */
	public CmdAsyncRunnable(Context context) {
		super(CommandDefinition.COMMAND_ID.CMD_ASYNC_RUNNABLE, context);
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	protected ResponseData handleCommand() {
		// Cancellation is checked only here, so a runnable that has already started is not stopped
		// by cancel.
		if (runnable != null && !mIsCanceled) {
			runnable.run();
		}
		return null;
	}
}
