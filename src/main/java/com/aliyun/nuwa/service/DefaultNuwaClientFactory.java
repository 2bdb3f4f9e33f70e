/*
 * Builds DefaultNuwaClient instances for the NuwaClientFactory interface, passing the
 * configuration and credential straight through; one overload also hands over a session callback.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.AccessCredential;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.NuwaClientFactory;
import com.aliyun.nuwa.SessionCallback;

public class DefaultNuwaClientFactory implements NuwaClientFactory {
	public NuwaClient create(NuwaClientConfiguration conf,
			AccessCredential credential, SessionCallback callback) {
		return new DefaultNuwaClient(conf, credential, callback);
	}

	/**
	 * Same as the overload above, but no session callback is given to the client.
	 */
	public NuwaClient create(NuwaClientConfiguration conf,
			AccessCredential credential) {
		return new DefaultNuwaClient(conf, credential);
	}

}
