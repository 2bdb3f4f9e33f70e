package com.taobao.vipserver.client.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.taobao.vipserver.client.net.VIPServerProxy;
import com.taobao.vipserver.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the host lists of the domains asked for. The first ask of a domain fetches it from the
 * server (API srvIPXT, a JSON object whose "hosts" array holds ip, port, weight, valid and unit);
 * after that a background thread fetches every known domain again each updateHoldInterval ms and,
 * when the answer changed, replaces the hosts and tells EventDispatcher.
 */
public class HostReactor {

    /**
     * Milliseconds between two updates of a domain; VIPClient sets it from
     * com.alibaba.vipserver.update.hold.interval.
     */
    public static long updateHoldInterval = 5000L;

    /**
     * Timeout of every background fetch, and of a first fetch asked with 0 or less; -1 gives 3000
     * ms.
     */
    private static final long DEFAULT_TIMEOUT = 3000L;

    /**
     * Keyed by Domain.getKey(dom, clusters, env). Entries are never removed, so every domain once
     * asked for is fetched again on each pass.
     */
    private static final ConcurrentMap<String, Domain> DOMS = new ConcurrentHashMap<String, Domain>();

    /**
     * The last answer per domain key, to tell a change from a repeat.
     */
    private static final ConcurrentMap<String, String> LAST_CONTENT = new ConcurrentHashMap<String, String>();

    private static final AtomicBoolean UPDATER_STARTED = new AtomicBoolean(false);

    /**
     * One thread updates the domains one after another, so a slow answer delays the rest by up to
     * DEFAULT_TIMEOUT each.
     */
    private static final ScheduledExecutorService UPDATER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "VIPSERVER-CLIENT-UPDATER");
            // Daemon, so the updater never keeps the JVM alive.
            t.setDaemon(true);
            return t;
        }
    });

    private static final Gson GSON = new Gson();

    /**
     * Only "hosts" is read; other fields of the answer are ignored.
     */
    private static class DomResult {
        List<Host> hosts;
    }

    /**
     * The live domain (all hosts, valid or not) for the tenant's env.
     */
    public static Domain getDom(String dom, String clusters) {
        return getDom(dom, clusters, TenantInfo.tenantEnv);
    }

    /**
     * The live domain (all hosts, valid or not); the same instance is returned on every call.
     */
    public static Domain getDom(String dom, String clusters, String env) {
        return getDom(dom, clusters, env, true, -1);
    }

    /**
     * The valid hosts of the domain for the tenant's env.
     */
    public static Domain getDom(String dom, String clusters, long timeout) {
        return getDom(dom, clusters, TenantInfo.tenantEnv, false, timeout);
    }

    /**
     * With allIPs the live domain with every host; without, a copy holding only the valid hosts.
     * A domain the server cannot be asked about yet comes back with no hosts.
     *
     * @param timeout ms for the first fetch of the domain; -1 for the default
     */
    public static Domain getDom(String dom, String clusters, String env, boolean allIPs, long timeout) {
        String key = Domain.getKey(dom, clusters, env);
        Domain domain = DOMS.get(key);
        if (domain == null) {
            Domain created = new Domain(dom, clusters, env);
            // Locked before it is published, so a thread finding it in DOMS waits below until this
            // first fetch ends.
            synchronized (created) {
                // When another thread put first, its domain is used and created is dropped
                // unfetched.
                domain = DOMS.putIfAbsent(key, created);
                if (domain == null) {
                    domain = created;
                    update(domain, timeout > 0 ? timeout : DEFAULT_TIMEOUT);
                }
            }
            startUpdater();
        }
        // wait for a first fetch that another thread is making
        synchronized (domain) {
        }
        if (allIPs) {
            return domain;
        }
        // The copy holds the same Host objects and is not refreshed by later updates.
        Domain valid = new Domain(domain.getName(), domain.getClusters(), domain.getEnv());
        valid.setSpecifiedURL(domain.getSpecifiedURL());
        List<Host> hosts = new ArrayList<Host>();
        for (Host host : domain.getHosts()) {
            if (host.isValid()) {
                hosts.add(host);
            }
        }
        valid.setHosts(hosts);
        return valid;
    }

    public static Set<String> getDomsSubscribed() {
        Set<String> names = new HashSet<String>();
        for (Domain domain : DOMS.values()) {
            names.add(domain.getName());
        }
        return names;
    }

    /**
     * Fetches the domain; true when its hosts changed.
     */
    private static boolean update(Domain domain, long timeout) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dom", domain.getName());
        params.put("clusters", domain.getClusters());
        if (StringUtils.isNotEmpty(domain.getEnv())) {
            params.put("env", domain.getEnv());
        }
        String content;
        DomResult result;
        try {
            content = VIPServerProxy.reqAPI("srvIPXT", params, timeout);
            result = GSON.fromJson(content, DomResult.class);
        } catch (JsonParseException e) {
            VIPClient.LOG.error("NA", "bad answer for dom: " + domain.getKey(), e);
            return false;
        } catch (Exception e) {
            VIPClient.LOG.error("NA", "failed to update dom: " + domain.getKey(), e);
            return false;
        }
        // Gson gives null for an empty answer. The check compares raw text, so the same hosts in
        // other formatting still count as a change.
        if (result == null || content.equals(LAST_CONTENT.get(domain.getKey()))) {
            return false;
        }
        LAST_CONTENT.put(domain.getKey(), content);
        // The host list is replaced whole; an answer without "hosts" empties the domain.
        domain.setHosts(result.hosts == null ? new ArrayList<Host>() : result.hosts);
        VIPClient.LOG.info("dom " + domain.getKey() + " updated: " + domain.getHosts());
        return true;
    }

    private static void startUpdater() {
        if (UPDATER_STARTED.compareAndSet(false, true)) {
            // The first pass runs one interval after the first ask, which has already fetched.
            UPDATER.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (Domain domain : DOMS.values()) {
                            boolean changed;
                            synchronized (domain) {
                                // A failed fetch returns false and keeps the old hosts.
                                changed = update(domain, DEFAULT_TIMEOUT);
                            }
                            if (changed) {
                                // Called outside the lock, so listeners do not hold up getDom
                                // callers.
                                EventDispatcher.domChanged(domain);
                            }
                        }
                    } catch (Throwable e) {
                        VIPClient.LOG.error("NA", "failed to update doms", e);
                    }
                    // Scheduled after each pass, so the interval counts from its end;
                    // updateHoldInterval is read again each time and is at least 1 ms.
                    UPDATER.schedule(this, Math.max(updateHoldInterval, 1L), TimeUnit.MILLISECONDS);
                }
            }, Math.max(updateHoldInterval, 1L), TimeUnit.MILLISECONDS);
        }
    }
}
