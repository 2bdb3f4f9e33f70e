/*
 * Receiver that is given the event kind and URL, which is empty for session triggers.
 */
package com.aliyun.alsario.nuwa.client.subscription;

public interface SubscribeCallback {
    void callback(ChangeEvent e, String nuwaUrl);
}
