/*
 * Records, per domain, the lock paths this client holds and the listener to notify if each lock is
 * lost. Methods are synchronized so the check-then-act steps on the outer map stay atomic. An
 * inner map is created with the first lock in a domain, and the domain entry is dropped once its
 * last lock is removed.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.LockLostListener;
import com.aliyun.nuwa.exception.InvalidParameterError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LockManager {

	private Map<String, Map<String, LockLostListener>> lockManager = new ConcurrentHashMap<String, Map<String, LockLostListener>>();

	/**
	 * A second add for the same domain and path replaces the earlier listener.
	 */
	public synchronized void addLock(String domain, String lockPath,
			LockLostListener listener) {
		if (lockManager.containsKey(domain)) {
			lockManager.get(domain).put(lockPath, listener);
		} else {
			Map<String, LockLostListener> lockLostInfo = new ConcurrentHashMap<String, LockLostListener>();
			lockLostInfo.put(lockPath, listener);
			lockManager.put(domain, lockLostInfo);
		}
	}

	public synchronized void removeLock(String domain, String lockPath) {
		if (!lockManager.containsKey(domain))
			throw new InvalidParameterError("client do not have the lock!");
		if (!lockManager.get(domain).containsKey(lockPath))
			throw new InvalidParameterError("client do not have the lock!");
		lockManager.get(domain).remove(lockPath);
		if (lockManager.get(domain).isEmpty())
			lockManager.remove(domain);
	}

	/**
	 * Returns the live inner map, not a copy, or null when the domain has no recorded locks.
	 */
	public synchronized Map<String, LockLostListener> getLockList(String domain) {
		if (lockManager.containsKey(domain))
			return lockManager.get(domain);
		return null;
	}

	public synchronized void removeLockList(String domain) {
		if (lockManager.containsKey(domain))
			lockManager.remove(domain);
	}

}
