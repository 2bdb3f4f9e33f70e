/*
 * Fixed set of worker threads that take work items from one shared FIFO queue, keeping service
 * calls off the network threads. start launches the workers once. push enqueues without any limit,
 * while isQueueFull compares the queue length with queueSize for callers that reject early. stop
 * queues one stop marker per worker, so each worker exits after the work queued ahead of it.
 */
package com.alibaba.erpc;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * erpc 线程池，防止server端的阻塞操作阻塞接受数据的操作
 *
 */
public class EasyThreadPool {

    private Logger logger = LoggerFactory.getLogger(EasyThreadPool.class);
    private String name;
    private int number;
    private int queueSize;
    private boolean started = false;
    private boolean stoped = false;
    private ExecutorService executor;
    private BlockingQueue<EasyWorkItem> queue;

    public EasyThreadPool(String threadName, int threadNumber, int maxQueueSize) {
        name = threadName;
        number = threadNumber;
        queueSize = maxQueueSize;
        queue = new LinkedBlockingQueue<EasyWorkItem>();
        logger.info("name:" + name + ", number:" + number + ", queueSize:" + queueSize);
    }

    public boolean start() {
        // A pool starts only once, and started stays true after stop, so a stopped pool cannot be
        // restarted.
        if (!started) {
            executor = Executors.newFixedThreadPool(number);
            for (int i = 0; i < number; i++) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                EasyWorkItem wi = queue.take();
                                // Each worker exits on the first stop marker it takes, and since
                                // there is one marker per worker, all of them end.
                                if (wi instanceof EasyWorkItemStop) {
                                    return;
                                }
                                wi.run();
                            } catch (InterruptedException e) {
                                logger.error("RunFail", e);
                            }
                        }
                    }
                });
            }
            started = true;
            return true;
        }
        return false;
    }

    public boolean stop() {
        if (started && !stoped) {
            for (int i = 0; i < number; i++) {
                queue.offer(new EasyWorkItemStop());
            }
            // shutdown lets the workers finish their current loop; it neither interrupts them nor
            // waits for them.
            executor.shutdown();
            stoped = true;
            return true;
        }
        return false;
    }

    public void push(EasyWorkItem item) {
        queue.offer(item);
    }

    public boolean isQueueFull() {
        // With queueSize 128, this returns true once 128 items are waiting; items already taken by
        // a worker no longer count.
        return (queue.size() >= queueSize);
    }

    public String detailString() {
        return "ThreadPool:" + name + ", ThreadNumber:" + number + ", MaxQueueSize:" + queueSize + ", CurrentQueueSize:" + queue.size();
    }

    /**
     * Parses a decimal string and returns def on any failure, so "8" gives 8, while "x" or null
     * gives def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s, 10);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Used only as a marker; workers return on seeing it and never call its run.
     */
    private class EasyWorkItemStop implements EasyWorkItem {
        @Override
        public void run() {
            return;
        }
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int size) {
        queueSize = size;
    }
}
