/*
 * Wraps the static VIPClient.srvHost domain lookup in an overridable instance method.
 */
package com.aliyun.nuwa.http;

import com.taobao.vipserver.client.core.Host;
import com.taobao.vipserver.client.core.VIPClient;

public class VIPClientAdaptor {

    public Host srvHost(String domain) throws Exception {
        return VIPClient.srvHost(domain);
    }
}
