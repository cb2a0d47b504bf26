/*
 * Singleton that holds one app-wide fallback listener. AbstractCommand.handleResponse calls it
 * when a command's own listener returns false. release drops the instance, and the registered
 * listener with it.
 */
package com.miratia.drawingboard.library.data;

public class CommandManager {

    private static CommandManager sCommandManager;
    private OnCommonResponseListener mOnCommonResponseListener;

    private CommandManager() {
    }

    public static CommandManager getInstance() {
        if (sCommandManager == null) {
            sCommandManager = new CommandManager();
        }
        return sCommandManager;
    }

    public void release() {
        sCommandManager = null;
    }

    public void setOnCommonResponseListener(OnCommonResponseListener listener) {
        mOnCommonResponseListener = listener;
    }

    public OnCommonResponseListener getOnCommonResponseListener() {
        return mOnCommonResponseListener;
    }

    public static interface OnCommonResponseListener {
        public void onCommonResponse(AbstractCommand cmd);
    }
}
