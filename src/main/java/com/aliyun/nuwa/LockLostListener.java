/*
 * Callback that receives the domain and path of a lock; it is passed to NuwaClient.lock.
 */
package com.aliyun.nuwa;

/**
 * 在锁丢失的时候调用
 */
public interface LockLostListener {
    void onLost(String domain, String path);
}
