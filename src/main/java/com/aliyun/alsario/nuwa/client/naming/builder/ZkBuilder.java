/*
 * Base for builders that act on a NuwaClientAsync. setZkClient stores the client and returns this;
 * it must be chained before process, or subclasses dereference null.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.NuwaClientAsync;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public abstract class ZkBuilder {
    protected NuwaClientAsync zkClient;

    public ZkBuilder setZkClient(NuwaClientAsync client) {
        zkClient = client;
        return this;
    }

    public abstract Object process(Object... args) throws BaseException;
}
