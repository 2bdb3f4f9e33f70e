/*
 * Hands out DefaultNuwaLock objects that all share the one NuwaClient given at construction; each
 * call yields a fresh lock that is not yet held.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaLock;
import com.aliyun.nuwa.NuwaLockFactory;

public class DefaultNuwaLockFactory implements NuwaLockFactory {
	private NuwaClient mClient;

	public DefaultNuwaLockFactory(NuwaClient client) {
		mClient = client;
	}

	public NuwaLock createLock(String domain, String path) {
		return new DefaultNuwaLock(mClient, domain, path);
	}

}
