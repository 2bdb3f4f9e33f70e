package com.aliyun.alsario.nuwa.client.subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubsciptionManagerImpl implements SubscriptionManager {
    private static final Logger logger = LoggerFactory.getLogger(SubsciptionManagerImpl.class);
    //Map<clusterName, Map<path, Map<subscribekey, SubscribeCallback>>>
    private Map<String, Map<String, Map<String, SubscribeCallback>>> subsciptions = new HashMap<String, Map<String, Map<String, SubscribeCallback>>>();
    /**
     * Nothing ever resets this, so once set it stays set.
     */
    private volatile boolean stop = false;

    /**
     * Creates missing cluster and path maps as needed; adding the same key on the same path again
     * replaces the earlier callback.
     */
    @Override
    public synchronized void add(String cluster, String path, String subcribeKey, SubscribeCallback callback) {
        if (!subsciptions.containsKey(cluster)) {
            subsciptions.put(cluster, new HashMap<String, Map<String, SubscribeCallback>>());
        }

        if (!subsciptions.get(cluster).containsKey(path)) {
            subsciptions.get(cluster).put(path, new HashMap<String, SubscribeCallback>());
        }

        subsciptions.get(cluster).get(path).put(subcribeKey, callback);
    }

    /**
     * Returns quietly for an unknown cluster, path or key, and prunes a path map and then a
     * cluster map that become empty.
     */
    @Override
    public synchronized void remove(String cluster, String path, String subcribeKey) {
        if (!subsciptions.containsKey(cluster) || !subsciptions.get(cluster).containsKey(path) || !subsciptions.get(cluster).get(path).containsKey(subcribeKey)) {
            return;
        }

        Map<String, Map<String, SubscribeCallback>> paths = subsciptions.get(cluster);
        Map<String, SubscribeCallback> callbacks = paths.get(path);

        callbacks.remove(subcribeKey);

        if (callbacks.isEmpty()) {
            paths.remove(path);
        }

        if (paths.isEmpty()) {
            subsciptions.remove(cluster);
        }
    }

    /**
     * Fires only the callbacks registered on this exact path key; other paths in the cluster stay
     * registered.
     */
    @Override
    public void trigger(String cluster, String path, ChangeEvent event) {
        scheduleCallback(collect(cluster, path), event, getUri(cluster, path));
    }

    @Override
    public void triggerSessionEvent(String cluster, ChangeEvent event) {
        scheduleCallback(collect(cluster), event, "");
    }

    /**
     * Consumes every registration in every cluster, clearing the whole map before any callback
     * runs.
     */
    @Override
    public void triggerSessionEvent(ChangeEvent event) {
        scheduleCallback(collect(), event, "");
    }

    @Override
    public synchronized void stop() {
        stop = true;
    }

    private synchronized List<SubscribeCallback> collect() {
        List<SubscribeCallback> callbacks = new ArrayList<SubscribeCallback>();

        for (Map<String, Map<String, SubscribeCallback>> paths : subsciptions.values()) {
            for (Map<String, SubscribeCallback> cbs : paths.values()) {
                for (SubscribeCallback cb : cbs.values()) {
                    callbacks.add(cb);
                }
            }
        }

        // Clearing happens here, so callbacks skipped later because of stop are unregistered too.
        subsciptions.clear();

        return callbacks;
    }

    private synchronized List<SubscribeCallback> collect(String cluster) {
        List<SubscribeCallback> callbacks = new ArrayList<SubscribeCallback>();

        if (!subsciptions.containsKey(cluster)) {
            return callbacks;
        }

        // remove both fetches the cluster's paths and detaches them in one step.
        Map<String, Map<String, SubscribeCallback>> paths =  subsciptions.remove(cluster);

        for (Map<String, SubscribeCallback> path : paths.values()) {
            for (SubscribeCallback cb : path.values()) {
                callbacks.add(cb);
            }
        }

        return callbacks;
    }

    private synchronized List<SubscribeCallback> collect(String cluster, String path) {
        List<SubscribeCallback> callbacks = new ArrayList<SubscribeCallback>();

        if (!subsciptions.containsKey(cluster) || !subsciptions.get(cluster).containsKey(path)) {
            return callbacks;
        }

        Map<String, Map<String, SubscribeCallback>> paths = subsciptions.get(cluster);

        Map<String, SubscribeCallback> cbs =  paths.remove(path);
        for (SubscribeCallback cb : cbs.values()) {
            callbacks.add(cb);
        }

        // Keeps the no-empty-cluster rule after the last path of a cluster is taken.
        if (paths.isEmpty()) {
            subsciptions.remove(cluster);
        }

        return callbacks;
    }

    /**
     * The lock is taken for each callback, not for the whole loop, so other threads can add or
     * remove between callbacks. Stop is checked before each one. A callback that throws ends the
     * loop and the rest of the batch is not invoked.
     */
    private void scheduleCallback(List<SubscribeCallback> callbacks, ChangeEvent event, String nuwaUrl) {
        for (SubscribeCallback cb : callbacks) {
            synchronized(this) {
                if (!stop) {
                    cb.callback(event, nuwaUrl);
                } else {
                    logger.warn("scheduleCallback, Event={} , path = {}", event, nuwaUrl);
                    break;
                }
            }
        }
    }

    public String getUri(String clusterName, String path) {
        return "nuwa://" + clusterName + path;
    }
}
