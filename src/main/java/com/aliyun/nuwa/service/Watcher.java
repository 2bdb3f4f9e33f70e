/*
 * Keeps a set of watched paths registered with a proxy service and delivers change callbacks on a
 * separate thread. The public watch, unWatch and fullWatch methods stage a new path list in
 * WatchThread, shut its current proxy service down, start both threads on first use, and then wait
 * on the WatchThread monitor until it sets notified. WatchThread's run loop pulls changes and
 * compares each version with the one stored in watchList. For each newer version it queues a
 * ChangeEventRunnable on CallbackRunner, which runs them one at a time in queue order. When a pull
 * fails, the loop either applies the staged list or reconnects with backoff, and it calls
 * onWatchBroken for every path if that does not succeed.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.WatchEntry;
import com.aliyun.nuwa.exception.InvalidParameterError;
import com.aliyun.nuwa.exception.NuwaException;
import com.aliyun.nuwa.exception.ServerFailure;
import com.aliyun.nuwa.retrypolicy.ExponentialRandomBackoffPolicy;
import com.aliyun.nuwa.retrypolicy.OneShotTimeoutPolicy;
import com.aliyun.nuwa.retrypolicy.RetryPolicy;
import com.aliyun.nuwa.service.event.ChangeEventRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three public mutators are synchronized on the Watcher, so only one staged change is in
 * flight at a time. They wait on the WatchThread's own monitor, which is a different lock from the
 * Watcher's.
 */
public class Watcher {
    private static final Logger LOGGER = LoggerFactory.getLogger(Watcher.class.getName());

    /**
     * A single consumer thread over an unbounded queue. Callbacks run in the order they were
     * queued, and a callback that throws is logged without ending the loop.
     */
    public class CallbackRunner extends Thread {
        private LinkedBlockingQueue<Runnable> pendingCallback;
        private volatile boolean stopped;

        public CallbackRunner() {
            this.pendingCallback = new LinkedBlockingQueue<Runnable>();
            // stopped starts true so that isStopped reports true until run begins; Watcher relies
            // on that to decide when to call start().
            this.stopped = true;
        }

        public boolean isStopped() {
            return this.stopped;
        }

        /**
         * add on an unbounded LinkedBlockingQueue does not block the watch thread that produces
         * the events.
         */
        public void put(ChangeEventRunnable callable) {
            this.pendingCallback.add(callable);
        }

        public int getPendingCallbackNum() {
            return this.pendingCallback.size();
        }

        /**
         * Queuing the shared sentinel wakes a take() that is blocked on an empty queue. Setting
         * stopped also ends the loop at its next check, so callbacks still queued at that point
         * are discarded by the clear in run. join waits for the thread to end, and an interrupt
         * during the join is rethrown unchecked.
         */
        public void cancel() {
            this.put(ChangeEventRunnable.invalidChangeEvent);
            this.stopped = true;
            try {
                this.join();
            }catch (InterruptedException e){
                LOGGER.warn("callbackRunner join interrupt.");
                throw new RuntimeException(e);
            }
        }

        @Override
        public void run() {
            this.stopped = false;
            LOGGER.info("CallbackRunner Thread start");
            try {
                while (!this.isStopped()) {
                    // take blocks until either a callback or the sentinel arrives; the sentinel is
                    // recognised by identity, not by equals.
                    Runnable callable = this.pendingCallback.take();
                    if (callable == ChangeEventRunnable.invalidChangeEvent) {
                        break;
                    }
                    try {
                        callable.run();
                    } catch (Exception e) {
                        LOGGER.error("execute callback failed. ", e);
                    }
                }

            } catch (Exception e) {
                LOGGER.error("Unexpected exception.", e);
            }
            // On any exit, stopped is set back to true and every callback still pending is
            // dropped.
            this.stopped = true;
            this.pendingCallback.clear();
            LOGGER.warn("CallbackRunner Thread exit");
        }
    }

    /**
     * Owns the proxy service and the authoritative watchList, which maps each full path to the
     * last version and existence seen. The fields pathList, watchCells, unWatchList and
     * newWatchList are written by the caller thread and applied by the run loop. notified is the
     * handshake that tells a waiting caller the staged list has been applied.
     */
    private class WatchThread extends Thread{
        private volatile boolean stopped;
        private volatile boolean newWatchList;
        private ProxyService service;
        /**
         * Keyed by the full path "/domain/path", the same form built in updateWatchList and
         * callOnPullResponse. The caller thread reads it in watch and unWatch while the run loop
         * changes it.
         */
        private Map<String, WatchEntry> watchList;
        List<WatchEntry> watchCells;
        List<WatchEntry> watchEntryList;
        private List<String> pathList;
        private List<String> unWatchList;
        /**
         * Set under this thread's monitor once a staged list has been applied, and cleared by the
         * waiting caller under the same monitor.
         */
        private boolean notified;

        public WatchThread(){
            this.watchList = new ConcurrentHashMap<String, WatchEntry>();
            this.stopped = true;
            this.newWatchList = false;
            // Watcher.watch shuts this first service down before starting the thread, so the first
            // pull is issued on a service that is already shut down. The run loop makes watch
            // calls only from its exception branch.
            this.service = proxyServiceFactory.create();
            this.watchEntryList = new ArrayList<WatchEntry>();
            this.unWatchList = null;
            this.watchCells = null;
            this.pathList = new ArrayList<String>();
            this.notified = false;
        }

        /**
         * stopped is set before the shutdown so that, when the current pull ends, the run loop
         * sees the flag and returns instead of reconnecting.
         */
        public void cancel(){
            this.stopped = true;
            this.service.shutdown();
            try{
                this.join();
            }catch (InterruptedException e){
                throw new RuntimeException(e);
            }
        }

        /**
         * Checks the new cells against a copy of watchList without touching the real map, which
         * the run loop updates only after the service watch returns. A path that is already
         * watched, or repeated within watchCells, throws InvalidParameterError before any staging
         * field changes. Example: with /a/x watched and watchCells [/a/y], pathList becomes /a/x
         * and /a/y, in map iteration order.
         */
        private boolean watch(List<WatchEntry> watchCells){
            Map<String, WatchEntry> watch = new ConcurrentHashMap<String, WatchEntry>();
            for (Map.Entry<String, WatchEntry> node: this.watchList.entrySet()) {
                watch.put(node.getKey(), node.getValue());
            }

            for (WatchEntry watchCell: watchCells) {
                if (!watch.containsKey(watchCell.getFullPath())) {
                    watch.put(watchCell.getFullPath(),
                            new WatchEntry(watchCell.getDomain(), watchCell.getPath(), watchCell.getWatchCallback()));
                }else{
                    LOGGER.warn(String.format("path was already existed, path: %s", watchCell.getFullPath()));
                    throw new InvalidParameterError(String.format("path was already existed, path: %s", watchCell.getFullPath()));
                }
            }

            // update the pathList to the new watch list
            this.pathList = new ArrayList<String>();
            for (Map.Entry<String, WatchEntry> node: watch.entrySet() ) {
                this.pathList.add(node.getKey());
            }
            this.watchCells = watchCells;
            this.newWatchList = true;
            this.closeService();
            return true;
        }

        /**
         * Replaces pathList wholesale and has no duplicate check. When the run loop applies the
         * cells, paths already in watchList only get their callback replaced.
         */
        private boolean fullWatch(List<WatchEntry> watchCells) {
            this.pathList = new ArrayList<String>();
            for (WatchEntry entry : watchCells) {
                this.pathList.add(entry.getFullPath());
            }
            this.watchCells = watchCells;
            this.newWatchList = true;
            this.closeService();
            return true;
        }

        /**
         * Returns false when none of the given paths is watched, detected by comparing the map
         * size after removal. Example: with {/a/x, /a/y} watched, [/a/z] leaves 2 == 2 and returns
         * false. [/a/x, /a/z] leaves 1, so pathList becomes [/a/y] and unWatchList keeps both
         * given paths.
         */
        private boolean unWatch(List<String> watchPaths){
            Map<String, WatchEntry> watch = new ConcurrentHashMap<String, WatchEntry>();
            for (Map.Entry<String, WatchEntry> node: this.watchList.entrySet()) {
                watch.put(node.getKey(), node.getValue());
            }

            for (String path: watchPaths) {
                watch.remove(path);
            }
            if (watch.size() == this.watchList.size()) {
                return false;  // no really unwatch happen.
            }

            List<String> pathList = new ArrayList<String>();
            for (Map.Entry<String, WatchEntry> node: watch.entrySet()) {
                pathList.add(node.getKey());
            }
            this.unWatchList = watchPaths;
            this.pathList = pathList;
            this.newWatchList = true;
            this.closeService();
            return true;
        }

        /**
         * run reads newWatchList only in its exception handler, so a staged change takes effect
         * after the current pull on this service fails.
         */
        private void closeService(){
            LOGGER.info("shutdown watcher's proxy service");
            service.shutdown();  // there will be short time when the thread will continue to using the service
        }

        /**
         * Rebuilds watchEntryList, the snapshot that the public watch methods return. Every node
         * must already be in watchList, otherwise a ServerFailure is thrown out of run's exception
         * handler into its outer catch, which ends the thread. Example: domain "d" and path "p"
         * give key "/d/p", while the entry itself gets path "/p".
         */
        private void updateWatchList(List<ProxyWatchNode> nodes) throws ServerFailure {
            this.watchEntryList = new ArrayList<WatchEntry>();
            for(ProxyWatchNode node:nodes){
                String key = "/" + node.getDomain() + "/" + node.getPath();
                if(!watchList.containsKey(key)){
                    throw new ServerFailure(key + " is not existed in the Watch List");
                }
                // The stored version is only raised, never lowered. The returned entry still
                // carries the node's own version and existence.
                FileVersion version = new FileVersion(node.getFileVersion().getL64b(), node.getFileVersion().getH64b());
                if(version.compareTo(watchList.get(key).getFileVersion()) > 0){
                    watchList.get(key).setFileVersion(new FileVersion(version));
                    watchList.get(key).setExisted(node.isExisted());
                }
                watchEntryList.add(new WatchEntry(node.getDomain(), "/" + node.getPath(),
                        watchList.get(key).getWatchCallback(), node.isExisted(), node.getFileVersion()));
            }
        }

        /**
         * Read from the caller thread after the notified handshake. The field is reassigned before
         * the synchronized notify, so the monitor ordering makes the new list visible to the
         * caller.
         */
        private List<WatchEntry> getWatchEntryList(){
            return watchEntryList;
        }

        /**
         * Only a strictly newer version queues a callback, which filters repeats. Example: with
         * stored version 5, a notify of 5 is ignored, while 6 is stored and queued. Notifications
         * for paths not in watchList are skipped.
         */
        private void callOnPullResponse(List<ProxyWatchNode> pullRes) {
            LOGGER.info("got {} new changes", pullRes.size());
            for (ProxyWatchNode node: pullRes ) {
                String key = "/" + node.getDomain() + "/" + node.getPath();

                WatchEntry hasNode = watchList.get(key);
                if (hasNode == null) {
                    LOGGER.debug("ignored unexpected notify: domain:{}, path:{}",
                            node.getDomain(), node.getPath());
                    continue;
                }

                if (node.getFileVersion().compareTo(hasNode.getFileVersion()) > 0) {
                    LOGGER.info("change event notify:  domain:{}, path:{}, version:{}, exist:{}, pending-callbacks:{}",
                            node.getDomain(), node.getPath(), node.getFileVersion(),
                            node.isExisted(), callbackRunner.getPendingCallbackNum());
                    // The stored version is updated before queuing, so a later repeat of the same
                    // version is ignored.
                    watchList.get(key).setFileVersion(new FileVersion(node.getFileVersion()));
                    watchList.get(key).setExisted(node.isExisted());

                    // Notify user
                    ChangeEventRunnable callable = new ChangeEventRunnable(node.getDomain(),
                            "/" + node.getPath(), node.isExisted(), new FileVersion(node.getFileVersion()),
                            watchList.get(key).getWatchCallback());
                    callbackRunner.put(callable);
                } else {
                    LOGGER.debug("ignored non-fresh notify: domain:{}, path:{}, has version:{}, notify version:{}",
                            node.getDomain(), node.getPath(), hasNode.getFileVersion(), node.getFileVersion());
                }
            }
        }

        /**
         * Calls nuwaCallback directly on the watch thread for every entry, not through
         * CallbackRunner.
         */
        private void callOnWatchBroken() {
            LOGGER.info("OnWatchBroken is called.");
            for (Map.Entry<String, WatchEntry> entry : watchList.entrySet()) {
                nuwaCallback.onWatchBroken(entry.getValue().getDomain(), entry.getValue().getPath(), entry.getValue().getWatchCallback());
            }
        }

        private long getCurrentMonotonicTimeMillis() {
            // nanoTime is monotonic, unlike wall-clock time; dividing by 1,000,000 turns
            // nanoseconds into milliseconds.
            return System.nanoTime() / 1000000;
        }

        /**
         * Repeats the watch of pathList until it succeeds, each round on a fresh service with a
         * 10-second one-shot timeout. Between failed rounds it sleeps for the backoff taken from
         * retryPolicy. It returns true on success, or when stopped or newWatchList is seen after a
         * failure, so that the run loop deals with either case. It returns false when the policy
         * gives no time left or the watch returns null.
         */
        private boolean retryWatch(RetryPolicy retryPolicy){
            LOGGER.info("Enter retryWatch");
            List<ProxyWatchNode> nodes = null;
            retryPolicy.getRequestTimeoutMillis(1, getCurrentMonotonicTimeMillis());
            RetryPolicy onceRetryPolicy = new OneShotTimeoutPolicy(10 * 1000L);
            long retryIntervalInMs = 0;

            for (int i = 1;;i++ ) {
                try {
                    // The field is reassigned each round so that closeService or cancel from
                    // another thread shuts down the service actually in use.
                    service = proxyServiceFactory.create();
                    nodes = service.watch(pathList, onceRetryPolicy);
                } catch (Exception e) {
                    // Checked before any backoff sleep, so a close or a new watch list is not held
                    // up by retries.
                    if(stopped || newWatchList){
                        LOGGER.warn("Retry setWatch failed. stopped:{} newWatchList:{}", stopped, newWatchList);
                        return true;
                    }

                    retryIntervalInMs = retryPolicy.getBackoffIntervalMillis(i, getCurrentMonotonicTimeMillis());
                    if (retryIntervalInMs <= 0) {
                        LOGGER.error("Retry setWatch failed at round {}, no remaining time: {}", i, e);
                        return false;
                    } else {
                        LOGGER.warn("Retry setWatch failed at round {}, will sleep {} ms: {}", i, retryIntervalInMs, e);
                    }
                    // The failed service is shut down before sleeping; the next round creates a
                    // new one.
                    service.shutdown();

                    try {
                        Thread.sleep(retryIntervalInMs);
                    } catch (InterruptedException e1) {
                        throw new RuntimeException(e1);
                    }
                    continue;
                }

                if (nodes == null) {
                    LOGGER.error("RetryWatch watch no nodes");
                    return false;
                }

                LOGGER.info("watch re-established on {} paths", nodes.size());
                // Changes made while the connection was down are delivered here, as long as their
                // version is newer than the stored one.
                callOnPullResponse(nodes);
                return true;
            }
        }

        public boolean isStopped() { return this.stopped; }

        public void run(){
            this.stopped = false;
            try{
                while (!this.stopped){
                    List<ProxyWatchNode> noties;
                    try{
                        LOGGER.info("Issue PullChange request");
                        // Any pull failure goes to the handler below, which chooses between
                        // applying a staged list and reconnecting.
                        RetryPolicy policy = new OneShotTimeoutPolicy(60*1000L);
                        noties = service.pullChange(policy);

                        // Checked after every pull, because cancel ends the loop by shutting the
                        // service down underneath it.
                        if (this.stopped) {
                            LOGGER.warn("WatchThread will exit.");
                            return;
                        }

                        LOGGER.info("Pulled {} changes", noties.size());
                        callOnPullResponse(noties);
                    }catch (Exception e){
                        LOGGER.warn("Pull request failed", e);

                        if (this.stopped) {
                            LOGGER.warn("WatchThread will exit.");
                            return;
                        }

                        // A staged list is applied on a fresh service. If the watch throws
                        // NuwaException, onWatchBroken fires and newWatchList stays set, so the
                        // next failed pull tries again. Any other exception from the watch reaches
                        // the outer catch and ends the thread.
                        if (newWatchList){
                            LOGGER.info("newWatchList detected, will watch");
                            RetryPolicy watchRetryPolicy = new ExponentialRandomBackoffPolicy(30, 10*1000L);
                            this.service = proxyServiceFactory.create();
                            List<ProxyWatchNode> nodes = null;
                            try {
                                nodes = this.service.watch(this.pathList, watchRetryPolicy);
                            }catch (NuwaException NuwaException){
                                LOGGER.warn("user watch broken. retry again", NuwaException);
                                callOnWatchBroken();
                                try {
                                    service.shutdown();
                                }catch (Exception ee) {
                                    LOGGER.error("shutdown proxy service failed", ee);
                                }
                                continue;
                            }
                            // This runs before the new cells are added to watchList, so newly
                            // added paths find no entry here and queue no callback. Their first
                            // version is recorded by updateWatchList below and returned to the
                            // caller instead.
                            callOnPullResponse(nodes);
                            // Existing paths get the new callback, and new paths are added with no
                            // version yet, so that updateWatchList finds every returned node.
                            if (watchCells != null) {
                                for (WatchEntry watchCell: watchCells ) {
                                    if (watchList.containsKey(watchCell.getFullPath())) {
                                        watchList.get(watchCell.getFullPath()).setWatchCallback(watchCell.getWatchCallback());
                                        LOGGER.debug("Update watchList: update callback {}", watchCell.getFullPath());
                                    } else {
                                        watchList.put(watchCell.getFullPath(),
                                                new WatchEntry(watchCell.getDomain(), watchCell.getPath(), watchCell.getWatchCallback()));
                                        LOGGER.debug("Update watchList: add path {}", watchCell.getFullPath());
                                    }
                                }
                                watchCells = null;
                            }
                            updateWatchList(nodes);

                            // Removal happens after updateWatchList, so unwatched paths can no
                            // longer raise callbacks once the handshake completes.
                            if (null != unWatchList) {
                                for (String path:unWatchList ) {
                                    LOGGER.debug("Update watchList: remove path {}", path);
                                    watchList.remove(path);
                                }
                                unWatchList = null;
                            }
                            // newWatchList is cleared before notifying. notified is set under the
                            // monitor, so a caller that was not yet waiting still sees it at its
                            // next check. Example: if notifyAll comes first, the caller waits the
                            // full 10 s, then finds notified true.
                            newWatchList = false;
                            synchronized (this) {
                                notifyAll();
                                notified = true;
                            }
                        }else {
                            // With no staged change, the failure is treated as a broken
                            // connection. The old service is closed and retryWatch reconnects with
                            // backoff.
                            try {
                                service.shutdown();
                            }catch (Exception ee){
                                LOGGER.error("shutdown proxy service failed", ee);
                            }

                            RetryPolicy retryPolicy = new ExponentialRandomBackoffPolicy(50, 30*1000L);
                            if (retryWatch(retryPolicy)) {   // if there is a new watch list, retry watch returns true
                                // retryWatch returned true because a new list was staged. Shutting
                                // the service down makes the next pull fail, so the newWatchList
                                // branch applies the list.
                                if (newWatchList){
                                    LOGGER.warn("detected user set new watch list, shutdown current proxy service");
                                    try {
                                        service.shutdown();
                                    }catch (Exception ee){
                                        LOGGER.error("shutdown proxy service failed", ee);
                                    }
                                }else{
                                    LOGGER.warn("Pull connection recovered!");
                                }
                                continue;
                            }

                            LOGGER.warn("Pull connection is still broken after retry!" +
                                    " will trigger watch onLost callback.");
                            // After onWatchBroken the loop keeps running, so further pulls and
                            // reconnect attempts follow.
                            callOnWatchBroken();
                        }
                    }
                }
            }catch (Exception e){
                LOGGER.error("WatchThread exit unexpectedly", e);
            }

            LOGGER.warn("WatchThread will exit.");
            this.stopped = true;  // All possible exceptions don't reset stopped to true , so set it here.
        }
    }

    private ProxyServiceFactory proxyServiceFactory;
    private final WatchThread watchThread;
    private NuwaCallBack nuwaCallback;
    private CallbackRunner callbackRunner;

    public Watcher(ProxyServiceFactory proxyServiceFactory, NuwaCallBack nuwaCallback, ExecutorService exec) throws NuwaException {
        // This must be assigned before the WatchThread is built, since that constructor calls
        // create() on the factory.
        this.proxyServiceFactory = proxyServiceFactory;
        this.nuwaCallback = nuwaCallback;
        this.watchThread = new WatchThread();
        this.callbackRunner = new CallbackRunner();
    }

    /**
     * @param watchCells : new watch list
     * @return each path and related watch entry
     * @throws NuwaException
     */
    public synchronized List<WatchEntry> watch(List<WatchEntry> watchCells) throws NuwaException {
        // Returns one entry per given cell, in the given order, looked up by full path in the run
        // loop's snapshot; a path the service did not return gives null. An empty list returns an
        // empty result without starting either thread.
        LOGGER.info("watch called on {} new paths", watchCells.size());
        for (WatchEntry cell : watchCells) {
            LOGGER.info("watch path: " + cell.getFullPath());
        }
        if (watchCells.isEmpty()) {
            LOGGER.warn("Watch: watchCells is empty, no path added to watch!");
            return new ArrayList<WatchEntry>();
        }

        // May throw InvalidParameterError for a duplicate path before any thread is started.
        watchThread.watch(watchCells);

        // start thread first time
        if (watchThread.isStopped()) {
            watchThread.start();
        }
        if (callbackRunner.isStopped()) {
            callbackRunner.start();
        }

        // notify change
        while (true) {
            synchronized (watchThread) {
                try {
                    // The code waits in 10-second slices and tests the notified flag rather than
                    // relying on wait returning. This covers spurious wakeups and a notify that
                    // came before the wait. A stopped thread that has not notified raises
                    // NuwaException, and so does an interrupt.
                    watchThread.wait(10000);
                    if (!watchThread.notified) {
                        if (watchThread.isStopped()) {
                            throw new NuwaException("watchThread stopped.");
                        }
                        LOGGER.warn("Watcher watch will wait for notify again.");
                        continue;
                    } else {
                        watchThread.notified = false;
                    }
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage());
                    throw new NuwaException("wait watchThread error");
                }
            }
            // The snapshot is keyed by full path so that the result follows the caller's order
            // instead of the service's order.
            HashMap<String, WatchEntry> entryMap = new HashMap<String, WatchEntry>();
            for (WatchEntry entry : watchThread.getWatchEntryList()) {
                entryMap.put(entry.getFullPath(), entry);
            }

            List<WatchEntry> result = new ArrayList<WatchEntry>(watchCells.size());
            for (WatchEntry entry : watchCells) {
                result.add(entryMap.get(entry.getFullPath()));
            }

            for (WatchEntry entry : result) {
                LOGGER.info("watch init:  domain:{}, path:{}, version:{}, exist:{}",
                        entry.getDomain(), entry.getPath(), entry.getFileVersion(), entry.isExisted());
            }
            return result;
        }
    }


    /**
     * @param watchPaths
     * @return always null
     * @throws NuwaException
     */
    public synchronized List<WatchEntry> unWatch(List<String> watchPaths) throws NuwaException {
        LOGGER.info("unWatch called on {} paths", watchPaths.size());
        for (String pp : watchPaths) {
            LOGGER.info("unwatch path: " + pp);
        }

        // Waits for the run loop only when some path was actually removed; otherwise it returns at
        // once without starting threads. The method returns null in both cases.
        if (watchThread.unWatch(watchPaths)) {
            // start thread first time
            if (watchThread.isStopped()) {
                watchThread.start();
            }
            if (callbackRunner.isStopped()) {
                callbackRunner.start();
            }

            while (true) {
                synchronized (watchThread) {
                    try {
                        watchThread.wait(10000);
                        if (watchThread.notified) {
                            watchThread.notified = false;
                            break;
                        }
                        if (watchThread.isStopped()) {
                            throw new NuwaException("watchThread stopped.");
                        }
                        LOGGER.warn("Watcher unwatch will wait for notify again.");
                        continue;
                    } catch (InterruptedException e) {
                        LOGGER.error(e.getMessage());
                        throw new NuwaException("wait watchThread error");
                    }
                }
            }
        } else {
            LOGGER.debug("no paths really unwatched, don't trigger new watch cycle");
        }
        LOGGER.debug("unWatch finished");
        return null;
    }


    /**
     * Enforced Full-Watch
     *         Replaces the whole watch list with the given entries and re-watches all of them.
     * @param entries
     * @return result:  each path and related watch entry
     * @throws NuwaException
     */
    public synchronized List<WatchEntry> fullWatch(List<WatchEntry> entries) throws NuwaException {
        LOGGER.info("fullWatch called on {} new paths", entries.size());
        for (WatchEntry cell : entries) {
            LOGGER.info("fullWatch path: " + cell.getFullPath());
        }
        if (entries.isEmpty()) {
            LOGGER.warn("Watch: parameter entries is empty, no path added to watch!");
            return new ArrayList<WatchEntry>();
        }

        // Unlike watch, this stages the whole list without checking for paths that are already
        // watched, so it does not throw for duplicates.
        watchThread.fullWatch(entries);

        // start thread first time
        if (watchThread.isStopped()) {
            watchThread.start();
        }
        if (callbackRunner.isStopped()) {
            callbackRunner.start();
        }

        // notify change
        while (true) {
            synchronized (watchThread) {
                try {
                    watchThread.wait(10000);
                    if (!watchThread.notified) {
                        if (watchThread.isStopped()) {
                            throw new NuwaException("watchThread stopped.");
                        }
                        LOGGER.warn("Watcher watch will wait for notify again.");
                        continue;
                    } else {
                        watchThread.notified = false;
                    }
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage());
                    throw new NuwaException("wait watchThread error");
                }
            }
            HashMap<String, WatchEntry> entryMap = new HashMap<String, WatchEntry>();
            for (WatchEntry entry : watchThread.getWatchEntryList()) {
                entryMap.put(entry.getFullPath(), entry);
            }

            List<WatchEntry> result = new ArrayList<WatchEntry>(entries.size());
            for (WatchEntry entry : entries) {
                // A path missing from the run loop's snapshot yields null at that position.
                result.add(entryMap.get(entry.getFullPath()));
            }

            for (WatchEntry entry : result) {
                LOGGER.info("fullWatch init:  domain:{}, path:{}, version:{}, exist:{}",
                        entry.getDomain(), entry.getPath(), entry.getFileVersion(), entry.isExisted());
            }
            return result;
        }
    }


    /**
     * Returns at once when neither thread is running. The watch thread is joined first, so it can
     * queue no more callbacks once the CallbackRunner's sentinel is in place.
     */
    public synchronized void close() {
        if (this.watchThread.isStopped() && this.callbackRunner.isStopped()) {
            return;
        }

        if (!this.watchThread.isStopped()) {
            this.watchThread.cancel();
        }
        if (!this.callbackRunner.isStopped()) {
            this.callbackRunner.cancel();
        }
        LOGGER.info("watcher closed");
    }
}
