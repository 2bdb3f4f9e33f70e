/*
 * Delivers host-list changes to registered listeners on one background daemon thread. Callers
 * register HostListener or IPListener objects under a key built from domain, clusters and env.
 * domChanged then puts a Domain on a shared queue, and the Notifier loop started in the static
 * block takes each queued Domain and calls every listener stored under its key. HostListeners
 * receive the host objects, while IPListeners receive "ip:port" strings repeated by weight.
 * Registering a listener also queues its domain, so the listeners under that key are soon notified
 * with the current hosts.
 */
package com.taobao.vipserver.client.core;

import com.taobao.vipserver.client.utils.CollectionUtils;
import com.taobao.vipserver.client.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EventDispatcher {

    private static ExecutorService executor = null;
    // shared changedDoms for every service
    private static BlockingQueue<Domain> changedDoms = new LinkedBlockingQueue<Domain>();
    /**
     * Keyed by Domain.getKey(dom, clusters, env). Each value is a synchronized list that may hold
     * the same listener more than once.
     */
    private static ConcurrentMap<String, List<HostListener>> observerMap = new ConcurrentHashMap<String, List<HostListener>>();
    private static ConcurrentMap<String, List<IPListener>> oldObserverMap = new ConcurrentHashMap<String, List<IPListener>>();

    static {
        // The thread is a daemon, so the endless Notifier loop does not keep the JVM from exiting.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "VIPSERVER-CLIENT-LISTENER");
                t.setDaemon(true);
                return t;
            }
        });

        executor.execute(new Notifier());
    }

    public static void addListener(String dom, String  clusters, HostListener listener) {

        EventDispatcher.addListener(dom, clusters, "", listener);
    }

    public static void addListener(String dom, String clusters, String env ,HostListener listener) {
        EventDispatcher.addListener(dom, clusters, env,"", listener);
    }

    /**
     * putIfAbsent keeps the first list stored for a key. If a list already exists, the freshly
     * built one is dropped and the listener is appended to the existing list, so adding the same
     * listener twice stores it twice. The domain's specified URL is overwritten on each call, with
     * an empty string from the shorter overloads, and the domain is queued so the Notifier reports
     * its hosts.
     */
    public static void addListener(String dom, String clusters, String env, String sepcifiedURL, HostListener listener) {
        List<HostListener> observers = Collections.synchronizedList(new ArrayList<HostListener>());
        observers.add(listener);
        observers = observerMap.putIfAbsent(Domain.getKey(dom , clusters, env), observers);
        if (observers != null) {
            observers.add(listener);
        }
        Domain domain = HostReactor.getDom(dom,clusters, env);
        domain.setSpecifiedURL(sepcifiedURL);
        domChanged(domain);
    }
    
    /**
     * Keys IPListeners by TenantInfo.tenantEnv, or by the empty env when that is unset.
     */
    public static void addListener(String dom, String  clusters, IPListener listener) {
        List<IPListener> observers = Collections.synchronizedList(new ArrayList<IPListener>());
        observers.add(listener);
        String unit = "";
        if (StringUtils.isNotEmpty(TenantInfo.tenantEnv)) {
            unit = TenantInfo.tenantEnv;
        }
        observers = oldObserverMap.putIfAbsent(Domain.getKey(dom,clusters, unit), observers);
        if (observers != null) {
            observers.add(listener);
        }
        domChanged(HostReactor.getDom(dom,clusters));
    }

    /**
     * Looks under tenantEnv and under the empty env used by the three-argument addListener, so a
     * listener added with any other env is not found here. Every entry equal to the listener is removed.
     */
    public static void removeListener(String dom, String clusters, HostListener listener) {
        String unit = "";
        if (StringUtils.isNotEmpty(TenantInfo.tenantEnv)) {
            unit = TenantInfo.tenantEnv;
        }
        for (String key : new String[]{Domain.getKey(dom,clusters, unit), Domain.getKey(dom,clusters, "")}) {
            List<HostListener> observers = observerMap.get(key);
            if (observers != null) {
                Iterator<HostListener> iter = observers.iterator();
                while (iter.hasNext()) {
                    HostListener oldListener = iter.next();
                    if (oldListener.equals(listener)) {
                        iter.remove();
                    }
                }
            }
        }
    }

    public static void removeListener(String dom, String clusters, IPListener listener) {
        // same key as used when the IPListener was added
        String unit = "";
        if (StringUtils.isNotEmpty(TenantInfo.tenantEnv)) {
            unit = TenantInfo.tenantEnv;
        }
        List<IPListener> observers = oldObserverMap.get(Domain.getKey(dom,clusters, unit));
        if (observers != null) {
            Iterator<IPListener> iter = observers.iterator();
            while (iter.hasNext()) {
                IPListener oldListener = iter.next();
                if (oldListener.equals(listener)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * A null domain is ignored. The queue is unbounded, so add does not block, and the same domain
     * can be queued several times, each time leading to a separate notification pass.
     */
    public static void domChanged(Domain dom) {
        if (dom == null) {
            return;
        }
        changedDoms.add(dom);
    }

    private static class Notifier implements Runnable {

        @Override
        public void run() {
            while (true) {
                Domain dom = null;
                try {
                    // The five-minute timeout only bounds each wait. A timeout gives null and an
                    // interrupt is swallowed, and both simply restart the loop.
                    dom = changedDoms.poll(5L, TimeUnit.MINUTES);
                } catch (Exception ignore) {
                }
                if (dom == null) {
                    continue;
                }

                // A Throwable from any listener ends this domain's pass, skipping its remaining
                // listeners, and is logged. The loop then moves on to the next queued domain.
                try {

                    List<HostListener> listeners = observerMap.get(dom.getKey());
                    List<IPListener> oldListeners = oldObserverMap.get(dom.getKey());

                    if( observerMap.containsKey(dom.getKey()) ) {
                        // Iterates a snapshot of the list, so concurrent addListener or
                        // removeListener calls do not disturb this pass.
                        Iterator<HostListener> iterator = new ArrayList<HostListener>(listeners).iterator();
                        if (!CollectionUtils.isEmpty(listeners)) {
                            while (iterator.hasNext()) {
                                HostListener listener = iterator.next();
                                // The list is wrapped read-only so a listener cannot change the
                                // domain's hosts through it. An empty host list skips the call
                                // entirely.
                                List<Host> hosts = Collections.unmodifiableList(dom.getHosts());
                                if (!CollectionUtils.isEmpty(hosts)) {
                                    listener.ipChanged(hosts);
                                    VIPClient.LOG.info("NOTIFY", "finish notifying HostListener, dom: " + dom.getKey() + ", hosts size: " + hosts.size());
                                }
                            }
                        }
                    }

                    //only notify old ipListener if necessary
                    if( oldObserverMap.containsKey(dom.getKey()) ) {
                        Iterator<IPListener> ipListenerIterator = new ArrayList<IPListener>(oldListeners).iterator();
                        if (!CollectionUtils.isEmpty(oldListeners)) {
                            while (ipListenerIterator.hasNext()) {
                                IPListener listener = ipListenerIterator.next();
                                List<Host> hosts = Collections.unmodifiableList(dom.getHosts());
                                List<String> ips = new ArrayList<String>();
                                for (Host host : hosts) {
                                    if (!host.isValid()) {
                                        continue;
                                    }
                                    String ip = host.getIp() + ":" + host.getPort();
                                    for (int i = 0; i < host.getWeight(); i++) {
                                        ips.add(ip);
                                    }
                                }
                                List<String> results = Collections.unmodifiableList(ips);
                                if (!CollectionUtils.isEmpty(results)) {
                                    listener.ipChanged(results);
                                    VIPClient.LOG.info("NOTIFY", "finish notifying IPListener, dom: " + dom.getKey() + ", hosts size: " + results.size());
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    VIPClient.LOG.error("NA", "notify error for dom: " + dom.getName() + ", clusters: " + dom.getClusters(), e);
                }
            }
        }

    }

    /**
     * Replaces the stored executor and calls shutdown on the previous one; no task is submitted to
     * the replacement here.
     */
    public static void setExecutor(ExecutorService executor) {
        ExecutorService oldExecutor = EventDispatcher.executor;
        EventDispatcher.executor = executor;
        oldExecutor.shutdown();
    }

}
