/*
 * Keeps one heartbeat thread per domain, each registering a session with the proxy service and
 * then touching it periodically to extend its lease. addSession registers synchronously and then
 * starts the thread; the thread sleeps one heartbeat, touches the session under a retry policy
 * bounded by the remaining lease, and moves the expiry forward on success. On a failed or late
 * touch the thread reports the domain lost through the callback, removes itself from the shared
 * map and exits. Closing sets a validity flag before interrupting, so a deliberate shutdown is not
 * reported as a loss.
 */
package com.aliyun.nuwa.session;

import com.aliyun.nuwa.IntervalTime;
import com.aliyun.nuwa.MonotonicTime;
import com.aliyun.nuwa.NuwaSessionId;
import com.aliyun.nuwa.exception.InvalidSessionError;
import com.aliyun.nuwa.exception.NuwaException;
import com.aliyun.nuwa.retrypolicy.ExponentialRandomBackoffPolicy;
import com.aliyun.nuwa.retrypolicy.InterruptableRetryPolicy;
import com.aliyun.nuwa.retrypolicy.InterruptionListener;
import com.aliyun.nuwa.retrypolicy.RetryPolicy;
import com.aliyun.nuwa.service.NuwaCallBack;
import com.aliyun.nuwa.service.ProxyRegisterResponse;
import com.aliyun.nuwa.service.ProxyService;
import com.aliyun.nuwa.service.ProxyServiceFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionManager implements NuwaSession {
    private final static Logger LOGGER = LoggerFactory.getLogger(SessionManager.class.getName());
    /**
     * Keyed by the bare domain; each keeper's own path is that domain followed by "/".
     */
    private Map<String, SessionKeeper> sessionKeepers;
    private int sessionTimeout;
    private int heartBeatTime;
    private int gracePeriod;
    private NuwaCallBack nuwaCallback;
    private ProxyService proxyService;

    public SessionManager(int sessionTimeout, NuwaCallBack nuwaCallback, ProxyServiceFactory proxyServiceFactory) {
        this.sessionKeepers = new ConcurrentHashMap<String, SessionKeeper>();
        this.sessionTimeout = sessionTimeout;
        // For example a sessionTimeout of 30000 gives a heartbeat, sleep interval and per-request
        // timeout of 10000 ms.
        this.heartBeatTime = sessionTimeout / 3;
        // Milliseconds added on top of four heartbeats when computing the lease length.
        this.gracePeriod = 9000;
        this.nuwaCallback = nuwaCallback;
        this.proxyService = proxyServiceFactory.create();
    }

    public boolean containsSession(String domain) {
        if (this.sessionKeepers.containsKey(domain)) {
            return true;
        }
        return false;
    }

    /**
     * Registration happens before the keeper is stored, so if register throws, nothing is added
     * and no thread is started.
     */
    public synchronized void addSession(String domain) {
        if (!this.sessionKeepers.containsKey(domain)) {
            SessionKeeper session = new SessionKeeper(domain + "/");
            session.register();
            session.start();
            this.sessionKeepers.put(domain, session);
        }
    }

    /**
     * Removing from the map before closing means the keeper's own loss handling is skipped,
     * because close has already cleared its validity flag.
     */
    public synchronized void removeSession(String domain) {
        SessionKeeper keeper = this.sessionKeepers.remove(domain);
        if (keeper != null) {
            keeper.close();
        }
        
    }

    public synchronized NuwaSessionId getSessionId(String domain) {
        SessionKeeper keeper = this.sessionKeepers.get(domain);
        if (keeper != null) {
            return keeper.getSessionId();
        }
        return null;
    }

    /**
     * Closes and joins every keeper but leaves the map entries in place.
     */
    public synchronized void close() {
        for (Map.Entry<String, SessionKeeper> entry : this.sessionKeepers.entrySet()) {
            entry.getValue().close();
        }
    }

    /**
     * Returns the keeper's current expiry regardless of the id passed, or throws
     * InvalidSessionError when the domain has no keeper.
     */
    public MonotonicTime getSessionExpiredMonotonicTime(String domain, NuwaSessionId sessionId) {
        SessionKeeper sessionKeeper = this.sessionKeepers.get(domain);
        if (sessionKeeper != null) {
            return sessionKeeper.getSessionExpiredMonotonicTime(sessionId);
        }
        throw new InvalidSessionError("session not found");
    }

    /**
     * One thread per registered session; register must be called before start so that sessionId,
     * hbTimeout, leaseTime and expiredUsec are set when run begins.
     */
    class SessionKeeper extends Thread {

        private NuwaSessionId sessionId;
        private int hbTimeout;
        private boolean connected;
        private MonotonicTime touchAt; // the uptime when last touch session is going to be issued
        private IntervalTime leaseTime;

        private String path;
        private Object obj = new Object();
        /**
         * Nonzero while the session is wanted; cleared by close so the retry policy and the loss
         * handling both see a deliberate shutdown.
         */
        private AtomicInteger isValid = new AtomicInteger();
        /**
         * Time after which the lease counts as expired; guarded by obj when written by the loop
         * and read by getters.
         */
        private MonotonicTime expiredUsec;

        public SessionKeeper(String path) {
            this.sessionId = null;
            this.connected = false;
            this.path = path;
            this.isValid.set(1);
        }

        public void close() {
            // Must be cleared before interrupting so the catch block in run does not fire the
            // session-lost callback.
            this.isValid.set(0);
            // Wakes the thread if it is in Thread.sleep, making run return.
            this.interrupt();
            try {
                // Blocks until run has returned; an interruption of the caller while waiting is
                // rethrown unchecked.
                this.join();
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void run() {
            long requestTimeout = heartBeatTime;
            long sendInterval = heartBeatTime;
            LOGGER.info("start touch loop for path '{}' with heartbeat of {}", this.path, heartBeatTime);

            while (true) {
                try {
                    Thread.sleep(sendInterval);
                }
                catch (InterruptedException e) {
                    LOGGER.info("session touch loop is interrupted while waiting for next touch");
                    return;
                }

                MonotonicTime start = MonotonicTime.getCurrentMonotonicTime();
                // Milliseconds left before expiry, measured from the start of this attempt;
                // negative once the lease has already run out.
                long totalTimeout = MonotonicTime.eclapsedUsec(this.expiredUsec, start).toMsec();
                LOGGER.debug("timeout changes to be {} ms", totalTimeout);

                // Retries are bounded overall by the remaining lease and per request by one
                // heartbeat, and stop early once close clears isValid.
                RetryPolicy policy = new InterruptableRetryPolicy(
                        new ExponentialRandomBackoffPolicy(30, totalTimeout, requestTimeout))
                        .setInterruptionListener(new InterruptionListener() {
                            @Override
                            public boolean canContinue() {
                                return isValid.get() != 0;
                            }
                        });

                try {
                    if (totalTimeout < 0) {
                        LOGGER.warn("no remain time to touch session");
                        // Thrown inside the try, so the session is reported lost like a failed
                        // touch.
                        throw new NuwaException("touchSession timeout");
                    }
                    // Records the time the touch is issued, which is earlier than when it
                    // completes.
                    this.touchAt = new MonotonicTime(start);
                    proxyService.touchSession(this.path, this.sessionId, this.hbTimeout, policy);

                    MonotonicTime now = MonotonicTime.getCurrentMonotonicTime();
                    // A touch that succeeds only after the lease has expired is still treated as a
                    // loss.
                    if (now.compareTo(this.expiredUsec) > 0) {
                        IntervalTime elapsedTime = MonotonicTime.eclapsedUsec(now, start);
                        LOGGER.warn("touchSession return after {}ms", elapsedTime.toMsec());
                        throw new NuwaException("touchSession return exceed " +
                                MonotonicTime.eclapsedUsec(now, this.expiredUsec).toMsec() + "ms");
                    }

                    synchronized (this.obj) {
                        // The new expiry counts from when the touch began, not from when it
                        // returned; with a 10000 ms heartbeat this is start plus 49000 ms.
                        this.expiredUsec = start.add(this.leaseTime);
                    }

                    LOGGER.info("touchSession done for path '{}'", this.path);
                }
                catch (NuwaException e) {
                    LOGGER.info("touchSession throws exception", e);
                    // Skipped after close, so only unexpected failures reach the callback.
                    if (this.isValid.get() != 0) {
                        LOGGER.warn("session={} is expired for path '{}'", sessionId.toString(), this.path);
                        synchronized (this) {
                            this.connected = false;
                            // Strips the trailing "/" to recover the domain key, e.g. "d1/"
                            // becomes "d1", for both the callback and the map removal.
                            nuwaCallback.onSessionLost(this.path.substring(0, this.path.length()-1));
                            sessionKeepers.remove(this.path.substring(0, this.path.length()-1));
                        }
                    }

                    // The loop ends after any failure; the keeper is not restarted here.
                    return;
                }
            }
        }

        /**
         * Runs on the caller's thread with a 10-second retry budget, and fills in the id,
         * heartbeat timeout and lease from the proxy response.
         */
        private void register() {
            long registerTimeout = 10 * 1000;
            RetryPolicy policy = new ExponentialRandomBackoffPolicy(30, registerTimeout);
            MonotonicTime start = MonotonicTime.getCurrentMonotonicTime();
            this.touchAt = new MonotonicTime(start);
            ProxyRegisterResponse response = proxyService.registerSession(this.path, policy);
            MonotonicTime end = MonotonicTime.getCurrentMonotonicTime();
            IntervalTime elapsedTime = MonotonicTime.eclapsedUsec(end, start);
            assert elapsedTime.toMsec() < registerTimeout;

            this.sessionId = response.getNuwaSessionId();
            this.hbTimeout = response.getHb_timeout();
            this.connected = true;
            // Four heartbeats plus the grace period, e.g. 4 * 10000 + 9000 = 49000 ms.
            this.leaseTime = IntervalTime.fromMsec(4 * heartBeatTime + gracePeriod);
            start.add(this.leaseTime);
            this.expiredUsec = start;
            LOGGER.debug("session {} is registered.", this.sessionId.toString());
        }

        /**
         * Returns null once a touch failure has marked the session disconnected.
         */
        public NuwaSessionId getSessionId() {
            synchronized (this.obj) {
                if (this.connected) {
                    return this.sessionId;
                }
                return null;
            }
        }

        private void setSessionId(NuwaSessionId sessionId) {
            this.sessionId = sessionId;
        }

        /**
         * Read under obj so it pairs with the loop's update of expiredUsec.
         */
        public MonotonicTime getSessionExpiredMonotonicTime(NuwaSessionId sessionId) {
            synchronized (this.obj) {
                return this.expiredUsec;
            }
        }


    }
}
