/*
 * Adapts a subclass's sync() to Runnable; run is final and only calls sync().
 */
package com.pellarix.framework.synctask;

/**
 * 同步任务：由 AsyncOrSyncTask 在线程池中执行 sync()
 */
public abstract class SyncTaskRunnable implements Runnable {

    public abstract void sync();

    @Override
    public final void run() {
        sync();
    }
}
