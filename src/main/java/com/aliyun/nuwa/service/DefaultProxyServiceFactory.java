/*
 * Creates ProxyServiceImpl instances from a stored configuration and credential, and sets a client
 * id on each one before returning it.
 */
package com.aliyun.nuwa.service;

public class DefaultProxyServiceFactory implements ProxyServiceFactory {

	private ProxyConfigure proxyConfigure;
	private ProxyAccessCredential accessCredential;
	/**
	 * Stays the empty string when the two-argument constructor is used, so create then sets "" as
	 * the client id.
	 */
	private String clientId = "";

	public DefaultProxyServiceFactory(ProxyConfigure proxyConfigure,
			ProxyAccessCredential accessCredential) {
		this.proxyConfigure = proxyConfigure;
		this.accessCredential = accessCredential;
	}

	public DefaultProxyServiceFactory(ProxyConfigure proxyConfigure,
			ProxyAccessCredential accessCredential, String clientId) {
		this.proxyConfigure = proxyConfigure;
		this.accessCredential = accessCredential;
		this.clientId = clientId;
	}

	public ProxyService create() {
		ProxyServiceImpl service = new ProxyServiceImpl(proxyConfigure,
				accessCredential);
		service.setClientId(clientId);
		return service;
	}

}
