/*
 * Base for operations whose service errors arrive as a JSON object instead of a protobuf
 * ErrorMessage. It replaces only error parsing and leaves building, signing, sending and retrying
 * to OTSOperation. asyncInvoke calls parseError for each unsuccessful response, and whatever this
 * returns goes to the retry strategy.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.internal.model.RequestMeta;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 数据通道操作的基类。数据通道的错误以 JSON {"Code": ..., "Message": ...} 返回
 */
public abstract class OTSDataChannelOperationBase extends OTSOperation {

    protected OTSDataChannelOperationBase(URI endpoint, String instanceName, ServiceClient client,
            ScheduledExecutorService retryExecutor, ServiceCredentials credentials,
            OTSServiceConfiguration serviceConfig, ExecutorService callbackExecutor) {
        super(endpoint, instanceName, client, retryExecutor, credentials, serviceConfig, callbackExecutor);
    }

    /**
     * Any RuntimeException while reading the body becomes a ClientException naming the HTTP
     * status, for example when the body is not JSON, is not an object, or has no Code (get returns
     * null and getAsString throws).
     */
    @Override
    protected Exception parseError(ResponseMessage response) {
        RequestMeta meta = OTSAsyncResponseConsumer.getRequestMeta(response);
        try {
            JsonObject error = JsonParser.parseString(
                    new String(response.getContentBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Message is optional: when the key is absent, the OTSException carries a null message
            // and keeps the code and the request and host ids.
            JsonElement message = error.get("Message");
            return new OTSException(error.get("Code").getAsString(),
                    message == null ? null : message.getAsString(), meta.getRequestID(), meta.getHostID());
        } catch (RuntimeException e) {
            return new ClientException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidResponse",
                    "HTTP " + response.getStatusCode()), e);
        }
    }
}
