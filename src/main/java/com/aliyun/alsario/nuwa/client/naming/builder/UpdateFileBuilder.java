/*
 * Forwards an update of an ephemeral file to the attached async client: args[0] and args[1] as
 * strings, and args[2] as the create-style callback, which updates reuse.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;

public class UpdateFileBuilder extends ZkBuilder {

    @Override
    public Object process(Object... args) throws BaseException {
        zkClient.updateEphemeralFile((String)args[0],
            (String)args[1],
            (CompletionCallback.CreateCompletionCallback)args[2]);
        return null;
    }
}
