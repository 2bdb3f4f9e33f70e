/*
 * Contract for signing an outgoing RequestMessage, with failures raised as ClientException.
 */
package com.aliyun.common.auth;

import com.aliyun.common.comm.RequestMessage;
import com.aliyun.openservices.ClientException;

/**
 * 主要负责签名
 */
public interface RequestSigner {
    public void sign(RequestMessage req) throws ClientException;
}
