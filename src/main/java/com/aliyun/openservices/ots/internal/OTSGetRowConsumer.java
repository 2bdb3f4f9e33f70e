/*
 * Turns a successful GetRow response into a Row: the result parser has already decoded the body,
 * and OTSProtocolHelper converts it.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.Row;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import org.slf4j.Logger;

public class OTSGetRowConsumer extends OTSAsyncResponseConsumer<Row> {

    public OTSGetRowConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected Row parseResult() throws Exception {
        // The cast requires the consumer's parser to have been built for GetRowResponse.
        return OTSProtocolHelper.parseGetRowResponse((OtsProtocol.GetRowResponse) getParsedResponseContent());
    }
}
