package com.miratia.drawingboard.library.data.command;

import android.content.Context;

import com.miratia.drawingboard.library.data.AbstractCommand;
import com.miratia.drawingboard.library.data.AsyncManager;
import com.miratia.drawingboard.library.data.CommandDefinition;
import com.miratia.drawingboard.library.data.ResponseData;
import com.miratia.drawingboard.library.data.listener.IProgressListener;
import com.miratia.drawingboard.library.data.listener.IRequestListener;

/**
 * An asynchronous command request base class, to receive a result.
 */
public abstract class AsyncCommand extends AbstractCommand {

	/** Constructor. */
	public AsyncCommand(CommandDefinition.COMMAND_ID commandId, Context context) {
		// The command id identifies which request this is when the result comes back.
		super(commandId, context);
	}

	@Override
	public void execute(IRequestListener listener) {
		// The base class setup runs first, so it is in place before AsyncManager can pick the
		// command up on a worker thread.
		super.execute(listener);
		AsyncManager.getInstance().request(this);
	}

	@Override
	public void execute(IRequestListener listener, IProgressListener progressListener) {
		// The listeners are registered before queuing, for the same reason as above.
		super.execute(listener, progressListener);
		AsyncManager.getInstance().request(this);
	}

	/**
	 * Run the request at the current thread.
	 * 
	 * @return This command instance.
	 */
	public AsyncCommand executeInBlocking() {

		try {
			mResponseData = handleCommand();
		} catch (Exception e) {
			e.printStackTrace();
			mResultCode = -1;
			mResultMsg = e.getMessage();
		}
		return this;
	}

	@Override
	public void cancel() {
		// A command that is already running only stops if its handleCommand checks mIsCanceled.
		AsyncManager.getInstance().cancelRequest(this);
		mIsCanceled = true;

	}

	/**
	 * Run the request on work thread by AsyncManager.
	 * Use execute(IRequestListener) method or executeInBlocking() method to execute request.
	 * 
	 * Handling the request in this method,
	 * and set value to mResponseData. 
	 */
	@Override
	public void run() {
		// handleResponse runs even after an exception, so the listener always hears back, with
		// code -1 on failure.
		try {
			mResponseData = handleCommand();
		} catch (Exception e) {
			e.printStackTrace();
			mResultCode = -1;
			mResultMsg = e.getMessage();
		}
		handleResponse();
	}
	
	/**
	 * handle the command action
	 * set result code and result message if fail
	 * @return Response data which would send back to activity/fragment/etc.
	 */
	protected abstract ResponseData handleCommand() throws Exception;
}
