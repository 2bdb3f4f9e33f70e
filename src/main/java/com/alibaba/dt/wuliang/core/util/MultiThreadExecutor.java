/*
 * Runs a list of CallableExecutor tasks on a bounded ThreadPoolExecutor that each execute call
 * creates, and blocks until every task has reported. A Guava callback adds each successful result
 * to a synchronized list and counts down a latch on success and on failure alike, so the caller
 * wakes once all tasks end; failed tasks add nothing to the result. The pool is shut down after
 * each run, so a later execute call builds a new one.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiThreadExecutor<T> {
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());
    private static final Logger LOG = LoggerFactory.getLogger(MultiThreadExecutor.class);


    /**
     * Idle threads beyond the core count end after 30000 milliseconds.
     */
    protected final Long KEEP_ALIVE_TIME = 30000L;
    protected final Integer DEFAULT_CORE_SIZE = 1;

    private Integer threadNum;
    private Integer queueSize;

    private List<CallableExecutor> functionExecutorList;
    private String threadName;

    /**
     * queueSize serves as the core thread count, the maximum pool size and the queue capacity,
     * giving a fixed pool that accepts up to twice queueSize tasks before rejecting.
     */
    public MultiThreadExecutor(Integer queueSize, List<CallableExecutor> functionExecutorList, String threadName) {
        this.threadNum = queueSize;
        this.queueSize = queueSize;
        this.functionExecutorList = functionExecutorList;
        this.threadName = threadName;
    }


    /**
     * threadNum becomes the core pool size, and queueSize serves as both the maximum pool size and
     * the queue capacity.
     */
    public MultiThreadExecutor(Integer threadNum, Integer queueSize, List<CallableExecutor> functionExecutorList, String threadName) {
        this.threadNum = threadNum;
        this.queueSize = queueSize;
        this.functionExecutorList = functionExecutorList;
        this.threadName = threadName;
    }


    public List<T> execute() throws WuliangException {
        LOG.info("Start execute totalSize {} core size {} executor size {} threadName {}", queueSize, threadNum,
                functionExecutorList == null ? 0 : functionExecutorList.size(), threadName);
        try {
            if (functionExecutorList == null || functionExecutorList.isEmpty()) {
                // A null or empty list returns at once without a pool; the returned list is
                // immutable.
                return Collections.EMPTY_LIST;
            }
            // ThreadPoolExecutor throws IllegalArgumentException when the maximum size is below
            // the core size, so the queue size is raised. For example, threadNum 8 and queueSize 4
            // become 8 and 8, and the raised value stays in the field.
            if (this.queueSize < this.threadNum) {
                LOG.warn("Queue size {} thread num {} {}, reset", this.queueSize, this.threadNum, this.threadName);
                this.queueSize = this.threadNum;
            }

            ThreadFactory consumerFactory = new ThreadFactoryBuilder().setNameFormat(this.threadName + "_worker-%d").build();
            // If there are more tasks than max threads plus queue capacity, AbortPolicy rejects a
            // submit; the rejection is wrapped and the pool is still shut down.
            ExecutorService executorService =
                    new ThreadPoolExecutor(threadNum, queueSize, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(queueSize),
                            consumerFactory, new ThreadPoolExecutor.AbortPolicy());
            // one count per submitted task
            final CountDownLatch countDownLatch = new CountDownLatch(functionExecutorList.size());
            final ListeningExecutorService downLoadExecutors = MoreExecutors.listeningDecorator(executorService);

            // callbacks run on worker threads
            final List<T> result = Collections.synchronizedList(new ArrayList<>());
            FutureCallback<T> callback = new FutureCallback<T>() {
                @Override
                public void onFailure(final Throwable e) {
                    e.printStackTrace();
                    // Counting down on failure keeps await from blocking forever when a task
                    // throws; the task's exception is only logged.
                    countDownLatch.countDown();
                    FORWARD_LOG.error("Thread [{}] execute failed for {}", Thread.currentThread().getName(), e.getLocalizedMessage());
                    LOG.info("Thread {} call back fail {} left({})", Thread.currentThread().getName(), e.getLocalizedMessage(), countDownLatch.getCount());
                }

                @Override
                public void onSuccess(final T threadResult) {
                    // Results arrive in completion order, not submission order.
                    result.add(threadResult);
                    countDownLatch.countDown();
                    FORWARD_LOG.info("Thread [{}] execute success", Thread.currentThread().getName());
                    LOG.info("Thread {} call back success,left({}) total {}", Thread.currentThread(), countDownLatch.getCount(), queueSize);
                }
            };

            try {
                for (int i = 0; i < functionExecutorList.size(); i++) {
                    ListenableFuture<T> future = downLoadExecutors.submit(functionExecutorList.get(i));
                    // The callbacks run directly on the thread that completes the task.
                    Futures.addCallback(future, callback, MoreExecutors.directExecutor());
                }
                // Waits without a timeout. An interrupt or a rejected submit lands in the catch
                // below, which wraps its message.
                countDownLatch.await();
                FORWARD_LOG.info("All thread execute over.......");
                LOG.info("All thread is down with {} ", threadNum);
            } catch (Exception e) {
                LOG.info("Execute multi thread error {}", e.getLocalizedMessage());
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Error where download data :" + e.getLocalizedMessage());
            } finally {
                // shutdown lets queued and running tasks finish without waiting for them, so after
                // an early failure they may still run after execute returns.
                downLoadExecutors.shutdown();
            }
            // Holds one entry per successful task, so it can be shorter than the task list.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Any Exception escaping the steps above is reported with this fixed message.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Local engine load data error");
        }
    }
}
