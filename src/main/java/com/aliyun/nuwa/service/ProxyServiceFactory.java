/*
 * Supplies ProxyService instances; create takes no arguments, so any settings live in the factory.
 */
package com.aliyun.nuwa.service;

public interface ProxyServiceFactory {

	public ProxyService create();

}
