/*
 * Runs tasks after a delay: add puts a TimeoutTask into a DelayQueue and into a map keyed by a
 * generated id, and a worker started by the constructor takes each task once its delay expires and
 * runs its inner task on a cached thread pool. remove cancels by id before firing, and stop ends
 * the worker and drops all pending tasks.
 */
package com.aliyun.alsario.nuwa.client.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutQueue {

    private static final Logger                    logger      = LoggerFactory.getLogger(TimeoutQueue.class);

    // 超时队列
    private DelayQueue<TimeoutTask>                delayQueue  = new DelayQueue<TimeoutTask>();
    private volatile AtomicLong                    taskIndex   = new AtomicLong(0);
    private ConcurrentHashMap<String, TimeoutTask> delayedMap  = new ConcurrentHashMap<String, TimeoutTask>();
    //线程池
    private ExecutorService                        threadPool  = Executors.newCachedThreadPool();
    private volatile boolean                       stopped;

    public TimeoutQueue(){
        this.start();
    }
    
    private void start() {

        stopped = false;
        threadPool.submit(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    try {
                        TimeoutTask task = delayQueue.take();
                        if (null != task && !stopped) {
                            // The fired task is unmapped by value because its id is not known
                            // here; afterwards remove with that id finds nothing and does nothing.
                            delayedMap.values().remove(task);
                            threadPool.submit(task.getTask());
                        }
                    } catch (InterruptedException e) {
                        // shutdownNow in stop interrupts the blocked take; the loop then sees
                        // stopped and exits, while an interrupt without stop just resumes waiting.
                        logger.warn("TimeoutQueue Thread interrupted", e);
                    }
                }
            }
        });
    }

    public void stop() {
        stopped = true;
        if (threadPool != null && !threadPool.isShutdown()) {
            // shutdownNow rather than shutdown, because the worker blocks in take and only an
            // interrupt frees it.
            threadPool.shutdownNow();
        }
        this.clear();
    }

    private long getTaskId() {
        return this.taskIndex.getAndIncrement();
    }

    public long add(TimeoutTask task) {
        long taskId = this.getTaskId();
        // Ids start at 0 and are stored as decimal strings, so id 7 is key "7"; the map entry goes
        // in before the queue entry so a task that fires at once still finds its entry to remove.
        delayedMap.put(Long.valueOf(taskId).toString(), task);
        delayQueue.add(task);
        return taskId;
    }

    public void remove(long taskId) {
        String key = Long.valueOf(taskId).toString();
        // Removing from the map first settles who owns the task: if the worker already unmapped
        // it, null comes back and the queue is left alone.
        TimeoutTask task = delayedMap.remove(key);
        if ( task != null ) {
            delayQueue.remove(task);
        }
    }

    public void clear() {
        delayQueue.clear();
        delayedMap.clear();
    }
}
