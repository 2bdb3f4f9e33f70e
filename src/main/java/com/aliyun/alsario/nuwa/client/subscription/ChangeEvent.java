/*
 * Event kinds that the subscription manager passes to each fired callback.
 */
package com.aliyun.alsario.nuwa.client.subscription;

public enum ChangeEvent {
    CREATED_EVENT,
    DELETED_EVENT,
    CHANGED_EVENT,
    CHILD_EVENT,
    SESSION_EVENT
}
