/*
 * Forwards a read to the attached ProxyClient, taking the url, subscribe key, read callback and
 * subscribe callback from args[0] to args[3] in that order. readFile is void, so process returns
 * null.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public class ReadFileBuilder extends ProxyBuilder {
    @Override
    public Object process(Object... args) throws BaseException {
        proxyClient.readFile((String)args[0],
                             (String)args[1],
                             (CompletionCallback.ReadCompletionCallback)args[2],
                             (SubscribeCallback)args[3]);
        return null;
    }
}
