/*
 * Passes getData straight to the adapter's blocking read, with its validation, timeout and
 * exception mapping.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public class GetDataBuilder {
    private final ZooKeeperAdapter adapter;

    public GetDataBuilder(ZooKeeperAdapter adapter) {
        this.adapter = adapter;
    }

    public byte[] getData(String path) throws BaseException {
        return adapter.getData(path);
    }
}
