/*
 * Turns a parsed MultiGetRowResponse into a list of MultiGetRowItem through OTSProtocolHelper,
 * passing along the request meta of the response.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.MultiGetRowItem;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import org.slf4j.Logger;

import java.util.List;

/**
 * Every item carries the request and host ids of the whole response.
 */
public class OTSMultiGetRowConsumer extends OTSAsyncResponseConsumer<List<MultiGetRowItem>> {

    public OTSMultiGetRowConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected List<MultiGetRowItem> parseResult() throws Exception {
        // The cast requires a parser built for MultiGetRowResponse, and getRequestMeta() supplies
        // the ids attached to the items.
        return OTSProtocolHelper.parseMultiGetRowResponse((OtsProtocol.MultiGetRowResponse) getParsedResponseContent(), getRequestMeta());
    }
}
