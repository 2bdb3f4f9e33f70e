package com.aliyun.odps.metadata.client;

import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single shared pool for fetching cluster descriptions in parallel.
 */
class BatchGetClusterDescTaskExecutorService {

    static final int BATCHDATASET_MIN_THREAD_NUM = 1;           // at least 1 threads
    static final int BATCHDATASET_MAX_THREAD_NUM = 16;          // at most 16 concurrent threads
    static final int BATCHDATASET_THREAD_IDLE_TIME_MS = 10000;  // 10 seconds timeout.

    private ThreadPoolExecutor mThreadPool;

    private static class ExecutorServiceHolder {
        private static final BatchGetClusterDescTaskExecutorService sInstance =
            new BatchGetClusterDescTaskExecutorService(BATCHDATASET_MAX_THREAD_NUM,
                    BATCHDATASET_THREAD_IDLE_TIME_MS);
    }

    public static BatchGetClusterDescTaskExecutorService getInstance() {
        return ExecutorServiceHolder.sInstance;
    }

    public ThreadPoolExecutor getThreadPool() {
        return mThreadPool;
    }

    private BatchGetClusterDescTaskExecutorService(int maxThreadNum, int threadIdleTimeout) {
        // With a SynchronousQueue nothing waits in a queue: a task starts a new thread up to 16,
        // and beyond that CallerRunsPolicy runs it on the submitting thread, which slows the
        // submitter instead of rejecting work.
        mThreadPool = new ThreadPoolExecutor(
                BATCHDATASET_MIN_THREAD_NUM,  // core size thread pool.
                maxThreadNum,                 // max threads in thread pool
                threadIdleTimeout,            // idle time
                TimeUnit.MILLISECONDS,        // idle time unit
                new SynchronousQueue<Runnable>(),  // direct entry into the thread.
                Executors.defaultThreadFactory(), // default thread factory
                new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
