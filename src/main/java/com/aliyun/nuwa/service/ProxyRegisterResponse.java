/*
 * Holds a registered session id and a heartbeat timeout, which default to null and 0 until set.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.NuwaSessionId;

public class ProxyRegisterResponse {

	private NuwaSessionId nuwaSessionId = null;
	private int hb_timeout = 0;

	public NuwaSessionId getNuwaSessionId() {
		return nuwaSessionId;
	}

	public void setNuwaSessionId(NuwaSessionId nuwaSessionId) {
		// Keeps a clone rather than the caller's object; passing null throws NullPointerException.
		this.nuwaSessionId = (NuwaSessionId) nuwaSessionId.clone();
	}

	public int getHb_timeout() {
		return hb_timeout;
	}

	public void setHb_timeout(int hb_timeout) {
		this.hb_timeout = hb_timeout;
	}

}
