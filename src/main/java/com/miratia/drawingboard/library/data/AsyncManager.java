/*
 * One background thread runs queued Runnables one at a time in FIFO order. request enqueues a
 * command and starts the thread on first use. cancelRequest and isWaitingCommand only see commands
 * not yet taken by the thread. release stops the thread, drops pending work and clears the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.miratia.drawingboard.library.data;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncManager {

    private static AsyncManager mAsyncExecuteManager;
    /**
     * Unbounded, so put never waits for space; shared with the worker thread.
     */
    private final LinkedBlockingQueue<Runnable> mCmdQueue
            = new LinkedBlockingQueue<Runnable>();
    private CommandQueueThread mCmdQueueThread;

    private AsyncManager() {
    }

    public static AsyncManager getInstance() {
        if (mAsyncExecuteManager == null) {
            mAsyncExecuteManager = new AsyncManager();
        }
        return mAsyncExecuteManager;
    }

    /**
     * A command that is already running has left the queue, so it is not found; plain Runnables
     * without an id are skipped.
     */
    public boolean isWaitingCommand(CommandDefinition.COMMAND_ID cmdId) {
        Iterator<Runnable> it = mCmdQueue.iterator();
        while (it.hasNext()) {
            Runnable cmd = it.next();
            if (cmd instanceof AbstractCommand) {
                if (((AbstractCommand) cmd).getCommandId() == cmdId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void release() {
        // 커맨드 쓰레드 제거
        if (mCmdQueueThread != null) {
            mCmdQueueThread.cancel();
            mCmdQueueThread = null;
        }
        mCmdQueue.clear();
        mAsyncExecuteManager = null;
    }

    public boolean request(Runnable command) {
        if (command == null) {
            return false;
        }

        try {
            // An interrupt here returns false, and the thread is not started.
            mCmdQueue.put(command);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        // 커맨드 쓰레드가 없는 경우 새로 시작
        if (mCmdQueueThread == null) {
            mCmdQueueThread = new CommandQueueThread(mCmdQueue);
            mCmdQueueThread.setPriority(Thread.MAX_PRIORITY);
            mCmdQueueThread.start();
        }
        return true;
    }

    /**
     * Matches by identity and removes only a pending command; one already running goes on to the
     * end.
     */
    public boolean cancelRequest(Runnable command) {

        boolean isCanceled = false;
        if (command == null) {
            return isCanceled;
        }

        Iterator<Runnable> it = mCmdQueue.iterator();
        while (it.hasNext()) {
            Runnable cmd = it.next();
            if (cmd == command) {
                mCmdQueue.remove(cmd);
                isCanceled = true;
                break;
            }
        }
        return isCanceled;
    }

    static class CommandQueueThread extends Thread {
        private volatile boolean mCanceled = false;
        private final LinkedBlockingQueue<Runnable> targetQueue;

        public CommandQueueThread(LinkedBlockingQueue<Runnable> queue) {
            setName("CommandQueueThread");
            targetQueue = queue;
        }

        @Override
        public void run() {
            while (mCanceled == false) {
                try {
                    // Blocks while the queue is empty.
                    Runnable next = targetQueue.take();
                    if (next != null) {
                        next.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        public void cancel() {
            mCanceled = true;
            // The interrupt wakes a blocked take; a command in progress still runs to its end
            // unless it reacts to interrupts.
            interrupt();
        }
    }
}
