/*
 * Turns a successful GetRowsByRange response into a RowListing: the result parser decodes the
 * body, and OTSProtocolHelper converts it.
 */
package com.aliyun.openservices.ots.internal;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.model.OTSProtocolHelper;
import com.aliyun.openservices.ots.model.RowListing;
import com.aliyun.openservices.ots.protocol.OtsProtocol;

import org.slf4j.Logger;

public class OTSGetRowsByRangeConsumer extends OTSAsyncResponseConsumer<RowListing> {

    public OTSGetRowsByRangeConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected RowListing parseResult() throws Exception {
        // The cast requires the consumer's parser to have been built for GetRowsByRangeResponse.
        return OTSProtocolHelper.parseGetRowsByRangeResponse((OtsProtocol.GetRowsByRangeResponse) getParsedResponseContent());
    }
}
