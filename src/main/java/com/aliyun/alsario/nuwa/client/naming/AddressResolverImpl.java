/*
 * Registers endpoints as ephemeral files on a remote file service reached through ProxyClient,
 * keeps those files alive, and resolves endpoints by reading such files through a local cache.
 * Registration state lives in the registers map under registerLock. Asynchronous callbacks
 * (SubWatcher, SubCompletion, RecreateCompletion and the two delete completions) and delayed tasks
 * run from timeoutQueue re-check that map, then re-create, update or re-subscribe a file when
 * watch events or mismatched content show it was lost. Resolution state lives in fileCache under
 * cacheLock: ReadCompletion completes FuturePtr results that getEndPoint waits on, and ReadWatcher
 * marks cached entries stale, fuzzy or deleted. handlerError turns numeric result codes from the
 * proxy into exceptions.
 */
package com.aliyun.alsario.nuwa.client.naming;

import com.aliyun.alsario.nuwa.client.AddressResolver;
import com.aliyun.alsario.nuwa.client.common.BackoffTimeout;
import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.common.NuwaConfigManager;
import com.aliyun.alsario.nuwa.client.common.TimeoutQueue;
import com.aliyun.alsario.nuwa.client.common.TimeoutTask;
import com.aliyun.alsario.nuwa.client.naming.cache.Entry;
import com.aliyun.alsario.nuwa.client.naming.cache.FileEntry;
import com.aliyun.alsario.nuwa.client.naming.cache.FuturePtr;
import com.aliyun.alsario.nuwa.client.naming.cache.RegEntry;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.client.ProxyClient;
import com.aliyun.alsario.nuwa.client.naming.client.ProxyClientFactory;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;
import com.aliyun.alsario.nuwa.client.subscription.ChangeEvent;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.AuthenticationFailureException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.DirectoryNotExistException;
import com.aliyun.alsario.nuwa.common.exception.FailedFutureException;
import com.aliyun.alsario.nuwa.common.exception.FileExistException;
import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.alsario.nuwa.common.exception.NoPermissionToAccessException;
import com.aliyun.alsario.nuwa.common.exception.NoValidSessionException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException;
import com.aliyun.alsario.nuwa.common.exception.UnknownException;
import com.aliyun.alsario.nuwa.common.util.NuwaPathUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddressResolverImpl implements AddressResolver {
    private static final Logger logger = LoggerFactory.getLogger(AddressResolverImpl.class);

    /**
     * The two prefixes give a registration subscription and a resolver read on the same path
     * different watch ids, so unregister and ReadCompletion each remove only their own watch.
     */
    private static final String RESOLVER_KEY = "alsario::nuwa::address::resolver::";
    private static final String REGISTER_KEY = "alsario::nuwa::address::register::";

    /**
     * Used as the wait for the synchronous register and unregister results, and as the last
     * argument of the getEndPoint backoff.
     */
    private static final int defalutTimeout = Constants.NUWA_RESOLVER_SESSION_TIMEOUT;
    private ProxyClient proxyClient;

    private String configPath = Constants.NUWA_CLIENT_CONFIG_FILE_PATH;
    /**
     * Resolved files keyed by path; every access shown holds cacheLock.
     */
    private Map<String, FileEntry> fileCache;
    private Lock cacheLock = new ReentrantLock();

    /**
     * Gives getEndPoint the wait for each attempt, and through finishBackoff tells it when the
     * accumulated wait is used up.
     */
    private BackoffTimeout backoff = new BackoffTimeout(10, 1000, defalutTimeout);
    /**
     * Computes delays for scheduled RecreateTask runs from the entry's delayToRecreate counter;
     * the last argument comes from config key nuwa_client_MaxIntervalForRetryRegister, defaulting
     * to 60000.
     */
    private BackoffTimeout regBackoff = new BackoffTimeout(10, 100,
            NuwaConfigManager.getInt("nuwa_client_MaxIntervalForRetryRegister", Integer.valueOf(60000)));
    private BackoffTimeout subBackoff = new BackoffTimeout(10, 500,
            NuwaConfigManager.getInt("nuwa_client_MaxIntervalForRetrySubscribe", Integer.valueOf(10000)));

    private Lock registerLock = new ReentrantLock();
    /**
     * Paths registered by this resolver, with their expected content and pending task id; guarded
     * by registerLock, and every callback treats a missing key as a signal to stop maintaining
     * that path.
     */
    private Map<String, RegEntry> registers = new HashMap<String, RegEntry>();
    /**
     * Holds delayed RecreateTask and ReupdateTask runs; add returns the id kept in RegEntry so the
     * task can later be cancelled with remove.
     */
    private TimeoutQueue timeoutQueue = new TimeoutQueue();

    /**
     * Gets the proxy client for the given config path; the no-argument constructor keeps the
     * default path from Constants, and the regional one passes that default together with the
     * regional configuration.
     */
    public AddressResolverImpl(String configPath) {
        this.configPath = configPath;
        this.proxyClient = ProxyClientFactory.getServiceDispatcher(this.configPath);
        this.fileCache = new HashMap<String, FileEntry>();
    }

    public AddressResolverImpl() {

        this.proxyClient = ProxyClientFactory.getServiceDispatcher(this.configPath);
        this.fileCache = new HashMap<String, FileEntry>();
    }

    public AddressResolverImpl(RegionalConfiguration configuration) {
        this.proxyClient = ProxyClientFactory.getServiceDispatcher(this.configPath, configuration);
        this.fileCache = new HashMap<String, FileEntry>();
    }

    @Override
    public void close() throws InterruptedException {
        this.proxyClient.close();
    }

    /**
     * Creates the ephemeral file and blocks up to defalutTimeout for the outcome of
     * CreateCompletion. Only on success is the content recorded in registers (an earlier
     * registration of the same path gets its content overwritten) and the subscription started
     * that keeps the file alive. A failed create goes to handlerError, which always throws, so
     * nothing is recorded and no subscription starts.
     */
    @Override
    public void register(String nuwaUrl, String content) throws FileExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        NuwaPathUtil.validateFile(nuwaUrl);
        logger.warn("Register, nuwaUrl = {}, content = {}", nuwaUrl, content);
        FuturePtr done = new FuturePtr();

        // Retry starts at 0; CreateCompletion and DeleteCompletion pass it back and forth, so a
        // create that keeps returning rc 5 is deleted and retried only until the count passes 32.
        CreateCompletion cp = new CreateCompletion(nuwaUrl, content, done, 0);
        proxyClient.createEphemeralFile(nuwaUrl, content, cp);
        try {
            done.getValue(defalutTimeout);

            // Recording only after the wait means callbacks that look up registers ignore this
            // path until its create has succeeded.
            this.registerLock.lock();
            try {
                if (!registers.containsKey(nuwaUrl)) {
                    RegEntry entry = new RegEntry(content);
                    registers.put(nuwaUrl, entry);
                } else {
                    RegEntry entry = registers.get(nuwaUrl);
                    entry.setContent(content);
                }
            } finally {
                this.registerLock.unlock();
            }
        } catch (FailedFutureException e) {
            handlerError((Integer) done.getMsg(), nuwaUrl);
        }

        // Starts a read and watch under the register key; SubCompletion and SubWatcher drive any
        // later repair.
        subcribe(nuwaUrl);
    }

    /**
     * Tears down in order. First the register watch is removed, so SubWatcher stops firing. Then
     * the RegEntry and any queued task are removed, so no callback or task still finds the path
     * and brings the file back. Last, the file is deleted, waiting up to defalutTimeout.
     */
    @Override
    public void unregister(String nuwaUrl) throws FileNotExistException, ParameterInvalidException, TimeoutErrorException, AddressResolverClosedException, BaseException {
        NuwaPathUtil.validateFile(nuwaUrl);
        logger.warn("Unregister, nuwaUrl = {}", nuwaUrl);
        String watchId = getRegisterKey(nuwaUrl);
        proxyClient.removeWatch(nuwaUrl, watchId);

        this.registerLock.lock();
        try {
            if (registers.containsKey(nuwaUrl)) {
                RegEntry regEntry = registers.get(nuwaUrl);
                // A task that takes registerLock after this point finds the entry gone and does
                // nothing.
                if (regEntry.getPendingRecreateTaskId() != -1) {
                    timeoutQueue.remove(regEntry.getPendingRecreateTaskId());
                    regEntry.setPendingRecreateTaskId(-1);
                }
                registers.remove(nuwaUrl);
            }
        } finally {
            this.registerLock.unlock();
        }

        final FuturePtr done = new FuturePtr();
        proxyClient.deleteEphemeralFile(nuwaUrl, new CompletionCallback.DeleteCompletionCallback() {
            @Override
            public void processResult(int rc) throws BaseException {
                if (rc == 0) {
                    done.success(rc);
                } else {
                    done.fail(rc);
                }
            }
        });
        try {
            done.getValue(defalutTimeout);
        } catch (FailedFutureException e) {
            int rc = (Integer) done.getMsg();
            // rc 4 is the code handlerError maps to a missing file; it is ignored here because an
            // absent file is already the goal of unregister.
            if (rc != 4) {
                handlerError(rc, nuwaUrl);
            }
        }
    }

    /**
     * Returns content at once from an UPTODATE cache entry. Otherwise each attempt issues a
     * watched read and waits on the same refreshing future, with waits taken from backoff. When
     * backoff is exhausted, a FUZZY entry's last known content is returned; otherwise a
     * TimeoutErrorException is thrown. A failed future is mapped by handlerError, which always
     * throws, so the loop exits only by return or exception.
     */
    @Override
    public String getEndPoint(String nuwaUrl) throws BaseException {
        NuwaPathUtil.validateFile(nuwaUrl);
        FuturePtr refreshing = resolveFileFromCache(nuwaUrl);

        if (refreshing.isSuccess()) {
            return (String) refreshing.getMsg();
        } else {
            int retry = 1;
            int usedTimeout = 0;
            while (true) {
                int currentTimeout = backoff.getBackoffTimeout(retry, usedTimeout);
                try {
                    ReadCompletion readCompletion = new ReadCompletion(nuwaUrl);
                    ReadWatcher readWatcher = new ReadWatcher(nuwaUrl);
                    // A read and watch are issued again on every retry; whichever completion
                    // arrives while the future is still pending completes it, and ReadCompletion
                    // ignores later ones.
                    proxyClient.readFile(nuwaUrl, getResolverKey(nuwaUrl), readCompletion, readWatcher);
                    return (String) refreshing.getValue(currentTimeout);
                } catch (com.aliyun.alsario.nuwa.common.exception.TimeoutErrorException e) {
                    retry++;
                    logger.debug("GetEndPoint timeout = {}, retry = {}", currentTimeout, retry);
                    usedTimeout += currentTimeout;
                    // usedTimeout sums the waits so far (waits of 10 and then 20 give 30), and
                    // finishBackoff decides from that total when to stop retrying.
                    if (backoff.finishBackoff(usedTimeout)) {
                        this.cacheLock.lock();
                        try {
                            FileEntry fileEntry = fileCache.get(nuwaUrl);
                            // ReadWatcher sets FUZZY on a session event; such an entry keeps its
                            // last content, which is served here instead of failing.
                            if (fileEntry != null && fileEntry.getStatus() == Entry.Status.FUZZY) {
                                logger.warn("GetEndPoint path = {}, status = fuzzy, content = {}", nuwaUrl, fileEntry.getContent());
                                return fileEntry.getContent();
                            } else {
                                handlerError(7, nuwaUrl);// shoud throw exception
                            }
                        } finally {
                            this.cacheLock.unlock();
                        }
                    }
                } catch (FailedFutureException e) {
                    handlerError((Integer) refreshing.getMsg(), nuwaUrl);
                }
            }
        }
    }

    private class CreateCompletion implements CompletionCallback.CreateCompletionCallback {
        private String nuwaUrl;
        private String content;
        private FuturePtr done;
        private int retry;

        public CreateCompletion(String nuwaUrl, String content, FuturePtr done, int retry) {
            this.nuwaUrl = nuwaUrl;
            this.content = content;
            this.done = done;
            this.retry = retry;
        }

        /**
         * rc 0 completes done. rc 5 starts a delete through DeleteCompletion, which creates again
         * with retry + 1, until retry exceeds 32; with retry running from 0 through 33, at most 34
         * creates happen before done fails. Any other rc fails done, and register passes that rc
         * to handlerError.
         */
        @Override
        public void processResult(int rc) throws BaseException {
            logger.info("CreateCompletion nuwaUrl = {}, rc = {}, retry = {}", nuwaUrl, rc, retry);
            if (rc == 0) {
                done.success(rc);
            } else if (rc == 5) {
                if (retry > 32) {
                    done.fail(rc); // retry too many times
                } else { // node exist, remove it fist.
                    DeleteCompletion cp = new DeleteCompletion(nuwaUrl, content, done, retry);
                    proxyClient.deleteEphemeralFile(nuwaUrl, cp);
                }
            } else {
                done.fail(rc);
            }
        }
    }

    /**
     * Reads the registered file with the register key as watch id; called from register without
     * the lock and from callbacks holding registerLock, and only the callbacks touch RegEntry.
     */
    private void subcribe(String nuwaUrl) throws BaseException {
        SubWatcher cb = new SubWatcher(nuwaUrl);
        SubCompletion cp = new SubCompletion(nuwaUrl);
        proxyClient.readFile(nuwaUrl, getRegisterKey(nuwaUrl), cp, cb);
    }

    /**
     * Watches a registered file and acts under registerLock only while the path is still
     * registered. A session event re-subscribes with a fresh read and watch. Any other event calls
     * delayToRecreate with isChangedEvent true, which queues a RecreateTask unless a task is
     * already pending.
     */
    private class SubWatcher implements SubscribeCallback {
        private String nuwaUrl;

        public SubWatcher(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void callback(ChangeEvent event, String nuwaPath) {
            logger.info("SubWatcher nuwaUrl = {}, event = {}", nuwaUrl, event);
            AddressResolverImpl.this.registerLock.lock();
            try {
                if (registers.containsKey(nuwaUrl)) {//maybe deleted
                    if (event == ChangeEvent.SESSION_EVENT) {
                        logger.info("To subscribe, nuwaUrl = {}, event = {}", nuwaUrl, event);
                        try {
                            subcribe(nuwaUrl);
                        } catch (BaseException e) {
                            logger.warn("SubWatcher subcribe exception", e);
                        }
                    } else {
                        logger.info("To recreate, nuwaUrl = {}, event = {}", nuwaUrl, event);
                        delayToRecreate(nuwaUrl, true);
                    }
                }
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * Compares the file's current content with the registered content, whatever the rc. A match
     * resets the entry's subscribe delay to 1; a mismatch schedules repair through delayToRecreate
     * with isChangedEvent false.
     */
    private class SubCompletion implements CompletionCallback.ReadCompletionCallback {
        private String nuwaUrl;

        public SubCompletion(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void processResult(int rc, String content) throws BaseException {
            logger.debug("SubCompletion nuwaUrl = {}, rc = {}, content = {}", nuwaUrl, rc, content);
            AddressResolverImpl.this.registerLock.lock();
            try {
                RegEntry regEntry = registers.get(nuwaUrl);
                if (regEntry == null) return;

                if (content.equals(regEntry.getContent())) {
                    regEntry.setDelayToSubscribe(1);
                } else {
                    logger.warn("To recreate, nuwaUrl = {}, expected = {},  rc = {}, content = {}", nuwaUrl, regEntry.getContent(), rc, content);
                    delayToRecreate(nuwaUrl, false);
                }
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * Delayed task that creates the file again. A pending id of -1 means the task was cancelled or
     * already consumed, so it does nothing. Clearing the id before recreate lets a later
     * delayToRecreate queue a new task.
     */
    private class RecreateTask implements Runnable {
        private String nuwaUrl;

        public RecreateTask(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void run() {
            logger.debug("Start the recreate task, nuwaUrl = {}", nuwaUrl);
            AddressResolverImpl.this.registerLock.lock();
            try {
                if (registers.containsKey(nuwaUrl)) {
                    //entry should never be null.
                    RegEntry entry = registers.get(nuwaUrl);
                    if (entry.getPendingRecreateTaskId() != -1) {
                        entry.setPendingRecreateTaskId(-1);
                        try {
                            recreate(nuwaUrl, entry.getContent());
                        } catch (BaseException e) {
                            logger.error("RecreateTask error", e);
                        }
                    }
                }
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * Uses the same guard as RecreateTask, but updates the existing ephemeral file instead of
     * creating it; delayToRecreate schedules it with a random delay for non-master addresses.
     */
    private class ReupdateTask implements Runnable {
        private String nuwaUrl;

        public ReupdateTask(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void run() {
            logger.debug("Start the update task, nuwaUrl = {}", nuwaUrl);
            AddressResolverImpl.this.registerLock.lock();
            try {
                if (registers.containsKey(nuwaUrl)) {
                    //entry should never be null.
                    RegEntry entry = registers.get(nuwaUrl);
                    if (entry.getPendingRecreateTaskId() != -1) {
                        entry.setPendingRecreateTaskId(-1);
                        try {
                            reupdate(nuwaUrl, entry.getContent());
                        } catch (BaseException e) {
                            logger.warn("reupdate exception", e);
                        }
                    }
                }
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * The update also reports to RecreateCompletion, so a failed update is handled exactly like a
     * failed re-create.
     */
    private void reupdate(String nuwaUrl, String content) throws BaseException {
        logger.debug("reupdate nuwaUrl = {}, content = {}", nuwaUrl, content);
        RecreateCompletion cp = new RecreateCompletion(nuwaUrl, content);
        proxyClient.updateEphemeralFile(nuwaUrl, content, cp);
    }

    private void recreate(String nuwaUrl, String content) throws BaseException {
        logger.debug("recreate nuwaUrl = {}, content = {}", nuwaUrl, content);
        RecreateCompletion cp = new RecreateCompletion(nuwaUrl, content);
        proxyClient.createEphemeralFile(nuwaUrl, content, cp);
    }

    /**
     * Completion for both re-create and re-update; it ignores results for paths that were
     * unregistered, or registered again with different content, after the request was sent.
     */
    private class RecreateCompletion implements CompletionCallback.CreateCompletionCallback {
        private String nuwaUrl;
        private String content;

        public RecreateCompletion(String nuwaUrl, String content) {
            this.nuwaUrl = nuwaUrl;
            this.content = content;
        }

        @Override
        public void processResult(int rc) throws BaseException {
            AddressResolverImpl.this.registerLock.lock();
            try {
                RegEntry entry = registers.get(nuwaUrl);
                if (entry == null || !content.equals(entry.getContent()))
                    return; // just for safe
                // Success resets the counter so the next failure starts from the first regBackoff
                // step, cancels any task still queued, and subscribes again to watch the new file.
                if (rc == 0) {
                    entry.setDelayToRecreate(1); // reset delay.
                    if (entry.getPendingRecreateTaskId() != -1) {
                        timeoutQueue.remove(entry.getPendingRecreateTaskId());
                        entry.setPendingRecreateTaskId(-1);
                    }
                    subcribe(nuwaUrl);
                } else if (rc == 5) { // node exit when recreate, we should delete it first.
                    DeleteCompletionForRecreate cp = new DeleteCompletionForRecreate(nuwaUrl, content);
                    proxyClient.deleteEphemeralFile(nuwaUrl, cp);
                } else {
                    // Other codes retry through delayToRecreate, which queues a new task unless
                    // one is already pending.
                    delayToRecreate(nuwaUrl, false);//try again later
                }
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * Deletes the file that blocks register's create. rc 0, or rc 4 (the code handlerError maps to
     * a missing file), leads to another create with retry + 1; any other rc fails register's
     * future.
     */
    private class DeleteCompletion implements CompletionCallback.DeleteCompletionCallback {
        private String nuwaUrl;
        private String content;
        private FuturePtr done;
        private int retry;

        public DeleteCompletion(String nuwaUrl, String content, FuturePtr done, int retry) {
            this.nuwaUrl = nuwaUrl;
            this.content = content;
            this.done = done;
            this.retry = retry;
        }

        @Override
        public void processResult(int rc) throws BaseException {
            logger.debug("DeleteCompletion nuwaUrl = {}, rc = {}", nuwaUrl, rc);
            if (rc == 0 || rc == 4) {
                CreateCompletion cp = new CreateCompletion(nuwaUrl, content, done, retry + 1);
                proxyClient.createEphemeralFile(nuwaUrl, content, cp);
            } else {
                done.fail(rc);
            }
        }
    }

    /**
     * Delete step of the re-create loop; whatever rc the delete returns, it creates the file
     * again, provided the path is still registered with the same content.
     */
    private class DeleteCompletionForRecreate implements CompletionCallback.DeleteCompletionCallback {
        private String nuwaUrl;
        private String content;

        public DeleteCompletionForRecreate(String nuwaUrl, String content) {
            this.nuwaUrl = nuwaUrl;
            this.content = content;
        }

        @Override
        public void processResult(int rc) throws BaseException {
            logger.debug("DeleteCompletion2 nuwaUrl = {}, rc = {}", nuwaUrl, rc);
            AddressResolverImpl.this.registerLock.lock();
            try {
                RegEntry entry = registers.get(nuwaUrl);
                if (entry == null || !content.equals(entry.getContent()))
                    return; // just for safe
                recreate(nuwaUrl, content);
            } finally {
                AddressResolverImpl.this.registerLock.unlock();
            }
        }
    }

    /**
     * Must run with registerLock held, and every caller shown holds it. Each entry gets at most
     * one queued task, since nothing happens while a pending id is set. Master addresses and
     * changed events get a RecreateTask after a regBackoff delay that grows with the entry's
     * counter. Otherwise the session's remaining time minus NUWA_CLIENT_DELTA_FOR_RECREAT_EDELAY
     * decides: a negative result takes the same RecreateTask path, and a non-negative one queues a
     * ReupdateTask after a random delay within that time.
     */
    private void delayToRecreate(String nuwaUrl, boolean isChangedEvent) {
        logger.debug("Random delay to recreate, nuwaUrl = {}", nuwaUrl);
        long delayToRecreate = 0;
        long taskId = -1;
        TimeoutTask task = null;
        if (registers.containsKey(nuwaUrl)) {
            RegEntry regEntry = registers.get(nuwaUrl);
            if (regEntry.getPendingRecreateTaskId() == -1) {/// prevent recreate endlessly.
                if (regEntry.getIsMasterAddress() || isChangedEvent) {
                    regEntry.setDelayToRecreate(regEntry.getDelayToRecreate() + 1);
                    int currentTimeout = regBackoff.getBackoffTimeout(regEntry.getDelayToRecreate());
                    task = new TimeoutTask(new RecreateTask(nuwaUrl), currentTimeout);
                    taskId = timeoutQueue.add(task);
                    regEntry.setPendingRecreateTaskId(taskId);
                    return;
                }

                // Example: if getSessionRestTime minus the delta is 20000, randomDelay yields a
                // value from 0 to 19999, such as 5000 when Math.random returns 0.25.
                long sessionRestTime = proxyClient.getSessionRestTime() - Constants.NUWA_CLIENT_DELTA_FOR_RECREAT_EDELAY;
                if (sessionRestTime < 0) {
                    regEntry.setDelayToRecreate(regEntry.getDelayToRecreate() + 1);
                    int currentTimeout = regBackoff.getBackoffTimeout(regEntry.getDelayToRecreate());
                    task = new TimeoutTask(new RecreateTask(nuwaUrl), currentTimeout);
                    taskId = timeoutQueue.add(task);
                    regEntry.setPendingRecreateTaskId(taskId);
                } else {
                    delayToRecreate = randomDelay(sessionRestTime);

                    ReupdateTask reupdateTask = new ReupdateTask(nuwaUrl);
                    task = new TimeoutTask(reupdateTask, delayToRecreate);
                    taskId = timeoutQueue.add(task);
                    regEntry.setPendingRecreateTaskId(taskId);
                    logger.warn("To recreate for non-master address, nuwaUrl = {}, Delay = {}", nuwaUrl, delayToRecreate);
                }
            }
        }
    }

    /**
     * Uniform in [0, sessionRestTime), truncated toward zero; 0.5 × 9001 = 4500.5 gives 4500.
     */
    private long randomDelay(long sessionRestTime) {
        return (long) (Math.random() * sessionRestTime);
    }

    /**
     * Doubles the delay, capped at 60000: 20000 gives 40000, and 40000 gives 60000 because 80000
     * exceeds the cap.
     */
    private int passiveDelay(int delay) {
        return delay * 2 > 60000 ? 60000 : delay * 2;
    }

    private String getRegisterKey(String nuwaUrl) {
        return REGISTER_KEY + nuwaUrl;
    }

    /**
     * Completes the entry's refreshing future under cacheLock; a late result for an erased entry
     * or an already completed future is dropped.
     */
    private class ReadCompletion implements CompletionCallback.ReadCompletionCallback {
        private String nuwaUrl;

        ReadCompletion(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void processResult(int rc, String content) throws BaseException {
            logger.debug("ReadCompletion nuwaUrl = {}, rc = {}, content = {}", nuwaUrl, rc, content);
            AddressResolverImpl.this.cacheLock.lock();
            try {
                if (!fileCache.containsKey(nuwaUrl)) {
                    logger.warn("readCompletion , nuwaUrl {} has been erased", nuwaUrl);
                    return;
                }
                FileEntry entry = fileCache.get(nuwaUrl);
                FuturePtr refreshing = entry.getRefreshing();
                if (!refreshing.isPending()) {
                    logger.warn("Timedout read completion, ignore it, uri ={}, content = {}", nuwaUrl, content);
                    return;
                }

                // Removes the resolver watch and the entry, so the next getEndPoint starts with a
                // fresh entry, then fails the waiter with 4.
                if (rc == 4) {
                    proxyClient.removeWatch(nuwaUrl, getResolverKey(nuwaUrl)); // remove the watch now.
                    fileCache.remove(nuwaUrl);
                    refreshing.fail(rc);
                } else if (rc == 0 || entry.getStatus() == Entry.Status.FUZZY) {
                    if (rc == 0) {
                        logger.warn("Status changed to UPTODATE, uri = {}, content = {}", nuwaUrl, content);
                        entry.setContent(content);
                        entry.setStatus(Entry.Status.UPTODATE);
                    }
                    refreshing.success(entry.getContent());
                } else {
                    fileCache.remove(nuwaUrl);
                    refreshing.fail(rc);
                }
            } finally {
                AddressResolverImpl.this.cacheLock.unlock();
            }
        }
    }

    /**
     * Handles events on the resolver watch. CHANGED and CREATED mark the entry STALE, so the next
     * resolveFileFromCache installs a new future and getEndPoint reads again. DELETED drops the
     * entry. SESSION marks it FUZZY, which lets old content be served when reads fail or time out.
     */
    private class ReadWatcher implements SubscribeCallback {
        private String nuwaUrl;

        ReadWatcher(String nuwaUrl) {
            this.nuwaUrl = nuwaUrl;
        }

        @Override
        public void callback(ChangeEvent event, String nuwaPath) {
            logger.debug("read watcher: uri = {} , event = {}", nuwaUrl, event);

            if (event == ChangeEvent.CHILD_EVENT) {
                logger.error("event {} is not expected", event);
                return;
            }

            AddressResolverImpl.this.cacheLock.lock();
            try {
                if (!fileCache.containsKey(nuwaUrl))
                    return;
                FileEntry fileEntry = fileCache.get(nuwaUrl);
                if (event == ChangeEvent.CHANGED_EVENT ||
                        event == ChangeEvent.CREATED_EVENT) {
                    logger.warn("Status changed to STALE, uri = {}", nuwaUrl);
                    fileEntry.setStatus(Entry.Status.STALE);
                } else if (event == ChangeEvent.DELETED_EVENT) {
                    logger.warn("Status changed to DELETED, uri = {}", nuwaUrl);
                    fileCache.remove(nuwaUrl);
                } else if (event == ChangeEvent.SESSION_EVENT) {
                    logger.warn("Status changed to FUZZY, uri = {}", nuwaUrl);
                    fileEntry.setStatus(Entry.Status.FUZZY);
                }
            } finally {
                AddressResolverImpl.this.cacheLock.unlock();
            }
        }
    }

    private String getResolverKey(String url) {
        return RESOLVER_KEY + url;
    }

    /**
     * Returns the future getEndPoint waits on, creating an entry on first use. An UPTODATE entry
     * must hold a succeeded future whose message is the content. Otherwise a new future is
     * installed only when none is pending, so concurrent callers share one future.
     */
    private FuturePtr resolveFileFromCache(String nuwaUrl) throws UnknownException {
        FileEntry e;
        this.cacheLock.lock();
        try {
            if (this.fileCache.containsKey(nuwaUrl)) {
                e = fileCache.get(nuwaUrl);
            } else {
                e = new FileEntry();
                this.fileCache.put(nuwaUrl, e);
            }

            if (e.getStatus() == Entry.Status.UPTODATE) {
                if (!e.getRefreshing().isSuccess()) {
                    throw new UnknownException("cache unknown error");
                }
            } else if ((e.getRefreshing() == null) || !e.getRefreshing().isPending()) {
                // no read is in progress then do a read.
                e.setRefreshing(new FuturePtr());
            }
            return e.getRefreshing();
        } finally {
            this.cacheLock.unlock();
        }
    }

    /**
     * Maps a proxy result code to an exception and always throws. For 4, a path ending in "/",
     * such as "a/b/", gives DirectoryNotExistException, while "a/b" gives FileNotExistException.
     * Codes not listed become UnknownException carrying the rc.
     */
    private void handlerError(int rc, String nuwaUrl) throws BaseException {
        switch (rc) {
            case 4:
                if (!nuwaUrl.endsWith("/")) {
                    throw new FileNotExistException("File doesn't exist: " + nuwaUrl);
                } else {
                    throw new DirectoryNotExistException("Directory doesn't exist: " + nuwaUrl);
                }
            case 5:
                throw new AuthenticationFailureException("Authentication failed: " + nuwaUrl);
            case 6:
                throw new NoPermissionToAccessException("Invalid capability specified: " + nuwaUrl);
            case 7:
                throw new TimeoutErrorException("Operation timedout: " + nuwaUrl);
            case 9:
                throw new NoValidSessionException("Invalid session: " + nuwaUrl);
            default:
                throw new UnknownException("RC = " + rc + ", url :" + nuwaUrl);
        }
    }
}
