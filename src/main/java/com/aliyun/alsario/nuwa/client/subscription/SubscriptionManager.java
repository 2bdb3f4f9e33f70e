/*
 * Contract for registering callbacks by cluster, path and key, firing them per path, per cluster
 * or for all, and halting delivery.
 */
package com.aliyun.alsario.nuwa.client.subscription;

public interface SubscriptionManager {

    void add(String cluster, String path, String subcribeKey, SubscribeCallback callback);
    void remove(String cluster, String path, String subcribeKey);

    void trigger(String cluster, String path, ChangeEvent event);
    void triggerSessionEvent(String cluster, ChangeEvent event);
    void triggerSessionEvent(ChangeEvent event);

    void stop();
}
