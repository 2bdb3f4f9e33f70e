/*
 * Writes node data through the adapter, using the version from withVersion, or -1 by default.
 */
package com.aliyun.alsario.nuwa.client.meta.builder;

import com.aliyun.alsario.nuwa.client.meta.adapter.CreateCallback;
import com.aliyun.alsario.nuwa.client.meta.adapter.ZooKeeperAdapter;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.nuwa.client.driver.CreateMode;

import java.util.Stack;

public class SetDataBuilder {
    private final ZooKeeperAdapter adapter;
    private int version;

    public SetDataBuilder(ZooKeeperAdapter adapter) {
        this.adapter = adapter;
        version = -1;
    }

    public SetDataBuilder withVersion(int version) {
        this.version = version;
        return this;
    }

    public void setData(String path, byte[] data) throws BaseException {
        adapter.setData(path, data, version);
    }

    /**
     * The callback is built as for a create with parents and set-if-exists enabled in PERSISTENT
     * mode, and it receives the setData result. content is encoded with String.getBytes, that is,
     * the platform default charset.
     */
    public void setData(String path, String content, CompletionCallback.CreateCompletionCallback cp) throws BaseException {
        Stack<String[]> pathTree = new Stack<>();
        String[] node = new String[2];
        node[0] = path;
        node[1] = content;
        pathTree.push(node);

        CreateCallback cb = new CreateCallback(
                pathTree, cp, adapter, true, true, CreateMode.PERSISTENT);

        adapter.setData(path, content.getBytes(), version, cb);
    }
}
