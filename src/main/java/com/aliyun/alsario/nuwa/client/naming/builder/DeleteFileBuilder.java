/*
 * Forwards a delete to the attached async client, casting args[0] to the path string and args[1]
 * to the delete callback. setZkClient must run first.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public class DeleteFileBuilder extends ZkBuilder {
    @Override
    public Object process(Object... args) throws BaseException {
        zkClient.deleteEphemeralFile((String)args[0], (CompletionCallback.DeleteCompletionCallback)args[1]);
        return null;
    }
}
