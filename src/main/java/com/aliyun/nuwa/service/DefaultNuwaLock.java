/*
 * Implements a lock as an ephemeral file. lock calls replaceEphemeralFile on domain/path and keeps
 * the returned FileInfo, whose session id later gives the lock's expiry time. unlock refuses when
 * no FileInfo is held, or when that session's expiry time is already past. Otherwise it deletes
 * the file and clears the held state.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.FileInfo;
import com.aliyun.nuwa.MonotonicTime;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaLock;
import com.aliyun.nuwa.exception.IllegalOwnerError;

public class DefaultNuwaLock implements NuwaLock {
	private NuwaClient mClient;

	private String mDomain, mPath;

	private volatile FileInfo mFileInfo;

	public DefaultNuwaLock(NuwaClient client, String domain, String path) {
		mClient = client;
		mDomain = domain;
		mPath = path;
	}

	public void lock() {
		mFileInfo = mClient.replaceEphemeralFile(mDomain, mPath,
				"lock".getBytes());
	}

	public void unlock() {
		if (mFileInfo == null) {
			throw new IllegalOwnerError(String.format(
					"Not the owner of lock file %s/%s", mDomain, mPath));
		}

		// Check for expired
		if (getLockExpiredMonotonicTime().compareTo(
				MonotonicTime.getCurrentMonotonicTime()) < 0) {
			throw new IllegalOwnerError(String.format(
					"Not the current owner of lock file %s/%s", mDomain, mPath));
		}

		mClient.deleteEphemeralFile(mDomain, mPath);
		mFileInfo = null;
	}

	/**
	 * Needs a held lock: when mFileInfo is null, as before lock or after unlock, this call throws
	 * NullPointerException.
	 */
	public MonotonicTime getLockExpiredMonotonicTime() {
		return mClient.getSessionExpiredMonotonicTime(mDomain,
				mFileInfo.getSessionId());
	}
}
