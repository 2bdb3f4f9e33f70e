package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.internal.OTSAsyncResponseConsumer;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;
import com.aliyun.openservices.ots.model.datachannel.OpenSessionResponse;

import org.slf4j.Logger;

/**
 * Reads the JSON reply of OpenSession; it must be paired with the JSON parser for that reply.
 */
public class OTSOpenSessionConsumer extends OTSAsyncResponseConsumer<String> {

    public OTSOpenSessionConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected String parseResult() throws Exception {
        // Only the session ID is kept from the OpenSessionResponse. Content from another parser
        // makes the cast throw ClassCastException.
        return ((OpenSessionResponse) getParsedResponseContent()).getSessionID();
    }
}
