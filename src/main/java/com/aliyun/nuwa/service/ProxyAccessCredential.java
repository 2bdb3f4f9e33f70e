/*
 * Holds an access key and secret, taken from an AccessCredential once at construction and exposed
 * read-only through getters.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.AccessCredential;

public class ProxyAccessCredential {
	private String accessKey;
	private String secret;

	public ProxyAccessCredential(AccessCredential credential) {

		accessKey = new String(credential.getAccessKey());
		secret = new String(credential.getSecret());
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecret() {
		return secret;
	}
}
