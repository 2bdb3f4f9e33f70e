/*
 * Turns a parsed MultiDeleteRowResponse into a list of RowOperationStatus through
 * OTSProtocolHelper, passing along the request meta of the response.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.RowOperationStatus;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import org.slf4j.Logger;

import java.util.List;

/**
 * Every item carries the request and host ids of the whole response.
 */
public class OTSMultiDeleteRowConsumer extends OTSAsyncResponseConsumer<List<RowOperationStatus>> {

    public OTSMultiDeleteRowConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected List<RowOperationStatus> parseResult() throws Exception {
        // The cast requires a parser built for MultiDeleteRowResponse, and getRequestMeta()
        // supplies the ids attached to the items.
        return OTSProtocolHelper.parseMultiDeleteRowResponse((OtsProtocol.MultiDeleteRowResponse) getParsedResponseContent(), getRequestMeta());
    }
}
