package com.miratia.drawingboard.library.data.listener;

import com.miratia.drawingboard.library.data.AbstractCommand;

/**
 * Receives a command's result on the main thread. Returning false hands the command on to the
 * common listener of CommandManager.
 */
public interface IRequestListener {
    boolean onResponse(AbstractCommand cmd);
}
