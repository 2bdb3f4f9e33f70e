/*
 * Carries a create-file request for an async client. Callers pick a CreateMode, attach the client
 * with setZkClient, then call process with two strings and a create callback. Only the EPHEMERAL
 * mode reaches the client.
 */
package com.aliyun.alsario.nuwa.client.naming.builder;

import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.nuwa.client.driver.CreateMode;

public class CreateFileBuilder extends ZkBuilder {
    /**
     * The default is PERSISTENT, so calling process without first calling
     * withMode(CreateMode.EPHEMERAL) always throws ParameterInvalidException.
     */
    private CreateMode mode = CreateMode.PERSISTENT;

    public CreateFileBuilder withMode(CreateMode mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public Object process(Object... args) throws BaseException {
        // The async client can only create EPHEMERAL files; any other mode is refused, not skipped.
        if (mode == CreateMode.EPHEMERAL) {
            // The arguments are positional: args[0] and args[1] are cast to String and args[2] to
            // the create callback. A wrong type fails with ClassCastException, and fewer than
            // three arguments fail with ArrayIndexOutOfBoundsException.
            zkClient.createEphemeralFile((String)args[0],
                (String)args[1],
                (CompletionCallback.CreateCompletionCallback)args[2]);
        } else {
            throw new ParameterInvalidException("create mode not supported: " + mode);
        }

        return null;
    }
}
