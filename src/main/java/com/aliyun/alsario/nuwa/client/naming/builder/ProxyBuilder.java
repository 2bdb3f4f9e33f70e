/*
 * Base for builders that pass an untyped argument list to a ProxyClient. setProxyClient returns
 * this, so it can be chained before the subclass's process.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.naming.client.ProxyClient;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public abstract class ProxyBuilder {
    protected ProxyClient proxyClient;

    public ProxyBuilder setProxyClient(ProxyClient proxyClient) {
        this.proxyClient = proxyClient;
        return this;
    }

    public abstract Object process(Object... args) throws BaseException;
}
