package com.pellarix.framework.synctask;

import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 并行执行一组任务，并阻塞到指定数量的任务结束
 */
public class AsyncOrSyncTask {
    private static final AsyncOrSyncTask INSTANCE = new AsyncOrSyncTask();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private AsyncOrSyncTask() {
    }

    public static AsyncOrSyncTask getInstance() {
        return INSTANCE;
    }

    /**
     * 收集待执行的任务
     */
    public class SyncTaskHolder {
        private final List<SyncTaskRunnable> mTasks = new ArrayList<>();

        public void execute(SyncTaskRunnable runnable) {
            mTasks.add(runnable);
        }
    }

    /**
     * 在线程池中执行 holder 的任务，直到 count 个任务结束才返回
     */
    public void executeSyncTask(int count, SyncTaskHolder holder) {
        CountDownLatch latch = new CountDownLatch(count);
        for (SyncTaskRunnable task : holder.mTasks) {
            mExecutor.execute(() -> {
                try {
                    task.run();
                } finally {
                    latch.countDown();
                }
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            MLog.e(e);
            Thread.currentThread().interrupt();
        }
    }
}
