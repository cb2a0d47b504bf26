/*
 * Base for commands that run as a Runnable and report back to listeners on the main thread. A
 * subclass supplies run() and cancel(), fills the result fields and response data, then calls
 * handleResponse or handleProgress. The execute overloads only store listeners and do not start
 * any work. Both handlers post to the main looper and check the cancel flag and the Activity state
 * at delivery time. A response the command's own listener leaves unhandled falls through to the
 * common listener in CommandManager.
 */
package com.miratia.drawingboard.library.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.miratia.drawingboard.library.data.listener.IProgressListener;
import com.miratia.drawingboard.library.data.listener.IRequestListener;

public abstract class AbstractCommand implements Runnable, DialogInterface.OnCancelListener {
    /**
     * Defaults to C_SUCCESS, so a command that never sets it reports success.
     */
    protected int mResultCode = CommandDefinition.ErrorCode.C_SUCCESS;
    protected String mResultMsg;
    protected ResponseData mResponseData;
    protected CommandDefinition.COMMAND_ID mCommandId;
    protected Context mContext;
    private IRequestListener mRequestListener;
    private IProgressListener mProgressListener;
    /**
     * Read inside callbacks posted to the main thread; volatile makes a write from another thread
     * visible there.
     */
    protected volatile boolean mIsCanceled;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread calls
     * the handlers.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public AbstractCommand(CommandDefinition.COMMAND_ID cmdId, Context context) {
        mCommandId = cmdId;
        mContext = context;
    }

    public void execute(IRequestListener listener) {
        // Leaves any progress listener from an earlier call in place.
        mRequestListener = listener;
    }

    public void execute(IRequestListener reqListener, IProgressListener prgListener) {
        mRequestListener = reqListener;
        mProgressListener = prgListener;
    }

    public abstract void cancel();

    public CommandDefinition.COMMAND_ID getCommandId() {
        return mCommandId;
    }

    public ResponseData getResponseData() {
        return mResponseData;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 결과 처리
     */
    protected void handleResponse() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, not when it is posted, so a cancel
                // between the two drops the callback.
                if (mRequestListener != null && mIsCanceled == false) {
                    if (mContext instanceof Activity) {
                        // A finishing Activity gets no callback; other Context types are never
                        // skipped.
                        if (((Activity) mContext).isFinishing()) {
                            return;
                        }
                    }

                    // 결과를 처리하지 않은 경우
                    if (mRequestListener.onResponse(AbstractCommand.this) == false) {
                        CommandManager.OnCommonResponseListener listener = CommandManager.getInstance()
                                .getOnCommonResponseListener();
                        if (listener != null) {
                            listener.onCommonResponse(AbstractCommand.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * 진행 효과 표시
     */
    protected void handleProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null && mIsCanceled == false) {
                    if (mContext instanceof Activity) {
                        if (((Activity) mContext).isFinishing()) {
                            return;
                        }
                    }
                    mProgressListener.onChangedProgress(AbstractCommand.this, progress);
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }
}
