package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.internal.OTSAsyncResponseConsumer;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;
import com.aliyun.openservices.ots.model.datachannel.DataTransferStatus;

import org.slf4j.Logger;

/**
 * Reads the JSON reply of GetSessionStatus; it must be paired with the JSON parser for that reply.
 */
public class OTSGetSessionStatusConsumer extends OTSAsyncResponseConsumer<DataTransferStatus> {

    public OTSGetSessionStatusConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected DataTransferStatus parseResult() throws Exception {
        // The parsed content must be a DataTransferStatus. Content from any other parser makes
        // this cast throw ClassCastException.
        return (DataTransferStatus) getParsedResponseContent();
    }
}
