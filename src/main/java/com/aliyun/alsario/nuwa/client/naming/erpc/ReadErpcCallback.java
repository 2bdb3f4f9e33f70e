/*
 * Completes one proxy read. The response status is translated into a Nuwa return code, and that
 * code and the content go to the caller's completion callback. When the read succeeds or the path
 * does not exist, the subscription callback, if any, is registered with the subscription manager.
 * A null response, which the RPC layer delivers when it is stopped, keeps the default code and
 * empty content and registers nothing.
 */
package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.aliyun.alsario.nuwa.client.common.NuwaErrorCode;
import com.aliyun.alsario.nuwa.client.common.ReturnCodeUtil;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.client.subscription.SubscriptionManager;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.google.protobuf.RpcCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadErpcCallback implements RpcCallback<NuwaProxyServiceProto.ReadResponse> {

    private static final Logger logger = LoggerFactory.getLogger(ReadErpcCallback.class);

    /**
     * May be null, in which case the result is dropped after any subscription is registered.
     */
    private CompletionCallback.ReadCompletionCallback rcp;

    /**
     * Non-null only when the request was sent with watch set; drives the subManager.add call.
     */
    private SubscribeCallback scb;

    private String cluster;

    private String path;

    private String subcribeKey;
    private SubscriptionManager subManager;

    public ReadErpcCallback(CompletionCallback.ReadCompletionCallback rcp,
                            SubscribeCallback scb, String cluster, String path, String subcribeKey, SubscriptionManager subManager) {

        this.rcp = rcp;

        this.scb = scb;

        this.cluster = cluster;

        this.path = path;

        this.subcribeKey = subcribeKey;

        this.subManager = subManager;

    }

    /**
     * Runs once per read, either from the RPC layer with the reply or from its worker pool with
     * null.
     */
    @Override
    public void run(NuwaProxyServiceProto.ReadResponse readResponse) {
        // code reported when no response arrives
        int ret = 11;
        String content = "";
        if (readResponse != null) {
            int rc = readResponse.getHeader().getStatus().getNumber();
            ret = ReturnCodeUtil.proxyToNuwa(rc);

            // For any non-OK code, content becomes the server's error text, so a not-exist result
            // reaches rcp with that text rather than empty content.
            if (ret != NuwaErrorCode.NUWA_OK.getValue()) {
                content = readResponse.getHeader().getError();
                logger.warn("ReadErpcCallback rc = {}, errorMsg = {}", rc, content);
            }

            // The subscription is kept for a missing path as well as an existing one, but not for
            // any other error.
            if (ret == NuwaErrorCode.NUWA_OK.getValue() || ret == NuwaErrorCode.NUWA_NOT_EXIST.getValue()) {
                if (ret == NuwaErrorCode.NUWA_OK.getValue()) {
                    content = readResponse.getSnapshot().getContent();
                }

                if (scb != null) {
                    subManager.add(this.cluster, this.path, this.subcribeKey, this.scb);
                }
            }
        }

        if (rcp != null) {
            // Exceptions from the caller's handler are logged and swallowed so they do not
            // propagate back into the RPC callback thread.
            try {
                rcp.processResult(ret, content);
            } catch (BaseException e) {
                logger.warn("processResult error", e);
            }
        }
    }
}
