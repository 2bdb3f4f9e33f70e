package com.aliyun.openservices.ots.internal;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.OTSException;

/**
 * 异步请求的回调，在回调线程池中执行
 */
public interface OTSCallback<Res> {

    /**
     * For operations whose future is typed Void, Res is Void and carries no value.
     */
    void onCompleted(Res result);

    /**
     * The service answered with an error.
     */
    void onFailed(OTSException ex);

    /**
     * The request could not be sent or its response could not be read.
     */
    void onFailed(ClientException ex);
}
