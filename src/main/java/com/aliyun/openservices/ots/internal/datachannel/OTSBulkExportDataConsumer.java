/*
 * Completes bulk export futures: parseResult casts the already parsed response content to
 * BulkExportDataBlockReader. The cast holds when the consumer is built with the parser from
 * createBulkExportDataResultParser, as bulkExportData does.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.internal.OTSAsyncResponseConsumer;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;

import org.slf4j.Logger;

public class OTSBulkExportDataConsumer extends OTSAsyncResponseConsumer<BulkExportDataBlockReader> {

    public OTSBulkExportDataConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected BulkExportDataBlockReader parseResult() throws Exception {
        return (BulkExportDataBlockReader)this.getParsedResponseContent();
    }
}
