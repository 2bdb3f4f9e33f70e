/*
 * Lock handle with lock, unlock and an expiry point given as a MonotonicTime.
 */
package com.aliyun.nuwa;

public interface NuwaLock {

    void lock();

    void unlock();

    /**
     * 锁过期的单调时间
     * @return
     */
    MonotonicTime getLockExpiredMonotonicTime();
}
