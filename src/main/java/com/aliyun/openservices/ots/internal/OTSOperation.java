/*
 * Shared request path for every operation. Subclasses check their arguments, build a body and call
 * asyncInvoke with a consumer, the caller's future and a retry handler. asyncInvoke builds and
 * signs a fresh request, sends it through the ServiceClient, and sorts the outcome into a
 * transport error, a service error from the overridable parseError, or a success that the consumer
 * turns into the result. A failure goes to the configuration's RetryStrategy, which either
 * schedules the handler on the retry pool or fails the future. extraHeaders is the one mutable
 * field and is read each time a request is built.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.auth.ServiceCredentials;
import com.aliyun.common.auth.ServiceSignature;
import com.aliyun.common.comm.RequestMessage;
import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.comm.RetryStrategy;
import com.aliyun.common.comm.ServiceClient;
import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.HttpMethod;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.OTSServiceConfiguration;
import com.aliyun.openservices.ots.internal.model.RequestMeta;
import com.aliyun.openservices.ots.model.OTSBasicFuture;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 所有OTS操作的基类：构造并签名请求（POST /Action，x-ots- 消息头），异步发送，
 * 按重试策略重试，最后把结果或错误交给 future
 */
public abstract class OTSOperation {

    /**
     * Called by the retry pool to send the same operation again with retries + 1.
     */
    protected interface RetryHandler {
        /**
         * Subclasses implement this as a lambda that calls the same public method with retries + 1
         * and the same future.
         */
        void doRetry();
    }

    /**
     * getClass() names the logger after the concrete subclass, and the same logger is passed to
     * the consumers that subclasses create.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final URI endpoint;
    private final String instanceName;
    private final ServiceClient client;
    private final ScheduledExecutorService retryExecutor;
    private final ServiceCredentials credentials;
    private final OTSServiceConfiguration serviceConfig;
    /**
     * Not final, and held by reference, so headers set later, or later changes to the map, apply
     * to every request built afterwards, retries included.
     */
    private Map<String, String> extraHeaders;

    protected OTSOperation(URI endpoint, String instanceName, ServiceClient client,
            ScheduledExecutorService retryExecutor, ServiceCredentials credentials,
            OTSServiceConfiguration serviceConfig, ExecutorService callbackExecutor) {
        this.endpoint = endpoint;
        this.instanceName = instanceName;
        this.client = client;
        this.retryExecutor = retryExecutor;
        this.credentials = credentials;
        this.serviceConfig = serviceConfig;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    /**
     * The debug string is built only when debug is enabled; the trace event is always recorded.
     */
    protected void logBeforeExecution(OTSTraceLogger traceLogger, int retries) {
        traceLogger.addEventTrace("Execute, retries: " + retries);
        if (logger.isDebugEnabled()) {
            logger.debug("TraceId: " + traceLogger.getTraceId() + " execute, retries: " + retries);
        }
    }

    /**
     * Sends the request and completes the future from the consumer's result. A failure is retried
     * when the service configuration's strategy says so, after its pause, on the retry pool.
     */
    protected <T> void asyncInvoke(String action, HttpMethod method, Map<String, String> queryParameters,
            byte[] content, final OTSAsyncResponseConsumer<T> consumer, final OTSBasicFuture<T> future,
            final RetryHandler retryHandler, final int retries) {
        // A new request is built on every attempt, so each retry carries a new date, MD5 and
        // signature.
        final RequestMessage request = buildRequest(action, method, queryParameters, content,
                future.getTraceLogger().getTraceId());
        client.sendRequest(request).whenComplete((response, error) -> {
            Exception failure;
            if (error != null) {
                // Async failures may arrive wrapped in CompletionException; unwrapping lets an
                // underlying ClientException pass through unchanged.
                Throwable cause = error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error;
                // Any other throwable is wrapped in a ClientException that keeps its message and
                // cause.
                failure = cause instanceof ClientException ? (ClientException) cause
                        : new ClientException(cause.getMessage(), cause);
            } else if (!response.isSuccessful()) {
                // An unsuccessful HTTP status goes to parseError, which subclasses override for
                // non-protobuf error bodies.
                failure = parseError(response);
            } else {
                try {
                    // If consume throws, the exception falls to the catch below and becomes a
                    // retryable ClientException instead of escaping the callback.
                    T result = consumer.consume(response);
                    future.getTraceLogger().addEventTrace("Completed");
                    future.getTraceLogger().printLog();
                    future.completed(result);
                    // Returning here skips the retry logic, so a success completes the future
                    // exactly once.
                    return;
                } catch (Exception e) {
                    failure = new ClientException(
                            OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidResponse", e.toString()), e);
                }
            }
            future.getTraceLogger().addEventTrace("Failed: " + failure);
            // On a transport error, response is null here, so the strategy sees a null response
            // for those failures.
            RetryStrategy strategy = serviceConfig.getRetryStrategy();
            if (strategy.shouldRetry(failure, request, response, retries)) {
                // Waits getPauseDelay(retries) milliseconds before retrying; for example, after
                // the third attempt fails the delay is computed with retries = 2, and the handler
                // resends with retries = 3.
                retryExecutor.schedule(retryHandler::doRetry, strategy.getPauseDelay(retries),
                        TimeUnit.MILLISECONDS);
            } else {
                // The trace is printed only on the final outcome, so a retried request's events
                // accumulate in one log.
                future.getTraceLogger().printLog();
                future.failed(failure);
            }
        });
    }

    /**
     * The error body of the protobuf actions is an ErrorMessage.
     */
    protected Exception parseError(ResponseMessage response) {
        // Any failure to decode the body as an ErrorMessage yields a ClientException naming the
        // HTTP status rather than an OTSException.
        RequestMeta meta = OTSAsyncResponseConsumer.getRequestMeta(response);
        try {
            OtsProtocol.ErrorMessage error = OtsProtocol.ErrorMessage.parseFrom(response.getContentBytes());
            return new OTSException(error.getCode(), error.getMessage(), meta.getRequestID(), meta.getHostID());
        } catch (Exception e) {
            return new ClientException(OTSUtil.OTS_RESOURCE_MANAGER.getFormattedString("InvalidResponse",
                    "HTTP " + response.getStatusCode()), e);
        }
    }

    private RequestMessage buildRequest(String action, HttpMethod method, Map<String, String> queryParameters,
            byte[] content, String traceId) {
        RequestMessage request = new RequestMessage();
        request.setEndpoint(endpoint);
        // The action is the whole path; for example, "CommitTransaction" becomes
        // "/CommitTransaction".
        request.setResourcePath("/" + action);
        request.setMethod(method);
        if (queryParameters != null) {
            // Query parameters are copied, so the request never shares the caller's map.
            request.setParameters(new HashMap<String, String>(queryParameters));
        }
        // A null body is sent as an empty array, so the MD5 header and the signature still cover a
        // defined body.
        byte[] body = content == null ? new byte[0] : content;
        request.setContent(body);
        if (extraHeaders != null) {
            for (Map.Entry<String, String> h : extraHeaders.entrySet()) {
                request.addHeader(h.getKey(), h.getValue());
            }
        }
        // A new formatter is created per request because SimpleDateFormat is not thread-safe;
        // Locale.US and GMT give English day and month names in UTC.
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        request.addHeader(OTSConsts.OTS_HEADER_DATE, rfc822.format(new Date()));
        request.addHeader(OTSConsts.OTS_HEADER_API_VERSION, OTSConsts.API_VERSION);
        request.addHeader(OTSConsts.OTS_HEADER_ACCESS_KEY_ID, credentials.getAccessKeyId());
        // The instance header is added only when an instance name was given.
        if (instanceName != null) {
            request.addHeader(OTSConsts.OTS_HEADER_INSTANCE_NAME, instanceName);
        }
        // The MD5 is computed over the exact bytes set as content above.
        request.addHeader(OTSConsts.OTS_HEADER_CONTENT_MD5, OTSUtil.contentMd5(body));
        request.addHeader(OTSConsts.OTS_HEADER_TRACE_ID, traceId);
        // The canonical string is built before the signature header is added, so any header added
        // after this line would not be covered by the signature.
        String canonical = OTSUtil.buildCanonicalString(request.getResourcePath(), method.name(),
                request.getParameters(), request.getHeaders());
        request.addHeader(OTSConsts.OTS_HEADER_SIGNATURE,
                ServiceSignature.create().computeSignature(canonical, credentials.getAccessKeySecret()));
        return request;
    }
}
