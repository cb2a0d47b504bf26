package com.miratia.drawingboard.library.data.listener;

import com.miratia.drawingboard.library.data.AbstractCommand;

/**
 * Receives a command's progress, 0 to 100, on the main thread.
 */
public interface IProgressListener {
    void onChangedProgress(AbstractCommand cmd, int progress);
}
