/*
 * Turns session and watch notifications into runnables queued on a shared executor, so user
 * callbacks run off the notifying thread. On session loss it first queues the session callback. It
 * then queues one lock-lost event per lock that the LockManager records for that domain, and
 * finally removes the domain's entry. The same executor and LockManager are shared with whoever
 * constructed this object.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.LockLostListener;
import com.aliyun.nuwa.SessionCallback;
import com.aliyun.nuwa.WatchCallback;
import com.aliyun.nuwa.service.event.ChangeEventRunnable;
import com.aliyun.nuwa.service.event.LockLostEventRunnable;
import com.aliyun.nuwa.service.event.SessionLostEventRunnable;
import com.aliyun.nuwa.service.event.WatchBrokenEventRunnable;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NuwaCallBack {

	private static final Logger LOGGER = LoggerFactory.getLogger(NuwaCallBack.class.getName());
	
	private ExecutorService exec;
	private SessionCallback sessionCall;
	private LockManager lockManager;

	public NuwaCallBack(ExecutorService exec, LockManager lockManager, SessionCallback sessionCallback) {
		this.exec = exec;
		this.lockManager = lockManager;
		this.sessionCall = sessionCallback;
	}

	/**
	 * Being synchronized, two notifications cannot interleave their submissions; whether the
	 * queued events then run in that order depends on the executor.
	 */
	public synchronized void  onSessionLost(String domain) {
		LOGGER.warn("Session has lost : " + domain);
		exec.execute(new SessionLostEventRunnable(domain, sessionCall));

		Map<String,LockLostListener> lockList = lockManager.getLockList(domain);
		// No locks are recorded for this domain, so only the session-lost event is queued and
		// there is no entry to remove.
		if (lockList == null)
			return;
		for(Map.Entry<String, LockLostListener> item : lockList.entrySet())
		{ 
			LOGGER.warn("Lock lost : " + domain + item.getKey());
			exec.execute(new LockLostEventRunnable(domain, item.getKey(), item.getValue()));
		}
		// 清除本地锁管理中的domain条目
		lockManager.removeLockList(domain);
	}

	public synchronized void onWatchEvent(String domain, String path, FileVersion version,
			boolean isExisted, WatchCallback watchCallback) {
		exec.execute(new ChangeEventRunnable(domain, path, isExisted, version, watchCallback));
	}

	public synchronized void onWatchBroken(String domain, String path, WatchCallback watchCallback) {
		exec.execute(new WatchBrokenEventRunnable(domain, path, watchCallback));
	}
  
}
