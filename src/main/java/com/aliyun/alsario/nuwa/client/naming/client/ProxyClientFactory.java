/*
 * Builds ProxyClient instances. The two getServiceDispatcher overloads create a ServiceDispatcher
 * with the shared NUWA_CLIENT_SESSION_TIMEOUT and an address, and one also takes a
 * RegionalConfiguration. getProxyClient wraps a ProxyService.Context in a ProxyClientImpl.
 */
package com.aliyun.alsario.nuwa.client.naming.client;

import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.naming.erpc.ProxyService;
import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;

public class ProxyClientFactory {

    public static ProxyClient getServiceDispatcher(String address) {
        return new ServiceDispatcher(Constants.NUWA_CLIENT_SESSION_TIMEOUT, address);
    }

    public static ProxyClient getServiceDispatcher(String address, RegionalConfiguration configuration) {
        return new ServiceDispatcher(Constants.NUWA_CLIENT_SESSION_TIMEOUT, address, configuration);
    }

    public static ProxyClient getProxyClient(ProxyService.Context context) {
        return new ProxyClientImpl(context);
    }
}
