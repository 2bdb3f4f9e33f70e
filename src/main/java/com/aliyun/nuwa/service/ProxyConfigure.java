/*
 * Copies the settings the proxy layer needs from a NuwaClientConfiguration and validates them. Any
 * ProxyConfigure that exists therefore has a positive port, a session timeout above 4000 ms and at
 * least one register attempt. Authorization type and register timeout are set here and not read
 * from the source configuration.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.AuthorizationType;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.exception.InvalidParameterError;

public class ProxyConfigure {
	private final String host;
	private final int port;
	private final String vipServerDomain;
	private final AuthorizationType authorizationType;

	private final int sessionTimeOut;

	private final int registerTimeout;

	private final int registerRetryTimes;

	public ProxyConfigure(NuwaClientConfiguration nuwaConfigure) {
		host = new String(nuwaConfigure.getHost());
		port = nuwaConfigure.getPort();
		vipServerDomain = nuwaConfigure.getVipServerDomain();
		sessionTimeOut = nuwaConfigure.getSessionTimeout();
		registerRetryTimes = nuwaConfigure.getMaxRegisterRetryTimes();

		authorizationType = AuthorizationType.ALIYUN;
		registerTimeout = 10000;

		if (port <= 0)
			throw new InvalidParameterError("http port should be greater than zero");

		// The check is strict: a timeout of exactly 4000 is rejected, while 4001 passes.
		if (sessionTimeOut <= 4000)
			throw new InvalidParameterError("Timeout of session should be greater than 4000(ms)");

		// Zero or negative counts fail; 1 allows a single register attempt.
		if (registerRetryTimes < 1)
			throw new InvalidParameterError("at least one time register");
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getVipServerDomain() {
		return vipServerDomain;
	}

	public AuthorizationType getAuthorizationType() {
		return authorizationType;
	}

	public int getSessionTimeout() {
		return sessionTimeOut;
	}

	public int getRegisterTimeOut() {
		return registerTimeout;
	}

	public int getMaxRegisterRetryTimes() {
		return registerRetryTimes;
	}
}
