/*
 * Base for turning a response into a result. consume stores the response and then calls the
 * subclass's parseResult, which reads it through getParsedResponseContent and getRequestMeta.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.parser.ResultParseException;
import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.internal.model.RequestMeta;

import org.slf4j.Logger;

/**
 * 把一个成功的响应变成操作的结果。每次发送（包括重试）都用一个新的 consumer
 */
public abstract class OTSAsyncResponseConsumer<T> {

    private final ResultParser resultParser;
    protected final OTSTraceLogger traceLogger;
    protected final Logger logger;
    /**
     * Set only by consume. The protected helpers read it, so they belong inside parseResult, after
     * consume has stored it.
     */
    private ResponseMessage response;

    public OTSAsyncResponseConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        this.resultParser = resultParser;
        this.traceLogger = traceLogger;
        this.logger = logger;
    }

    public T consume(ResponseMessage response) throws Exception {
        this.response = response;
        return parseResult();
    }

    protected abstract T parseResult() throws Exception;

    /**
     * The response body as read by the consumer's result parser.
     */
    protected Object getParsedResponseContent() throws ResultParseException {
        return resultParser.getObject(response);
    }

    protected RequestMeta getRequestMeta() {
        return getRequestMeta(response);
    }

    /**
     * Static, so the ids can be read from any response, not only the one this consumer holds. A
     * header the response lacks gives null in the RequestMeta.
     */
    static RequestMeta getRequestMeta(ResponseMessage response) {
        return new RequestMeta(response.getHeaders().get(OTSConsts.OTS_HEADER_REQUEST_ID),
                response.getHeaders().get(OTSConsts.OTS_HEADER_HOST_ID));
    }
}
