package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.parser.ResultParser;
import com.aliyun.openservices.ots.internal.OTSAsyncResponseConsumer;
import com.aliyun.openservices.ots.internal.OTSTraceLogger;
import com.aliyun.openservices.ots.model.datachannel.TablePartitionDescriptor;

import org.slf4j.Logger;

/**
 * Reads the JSON reply of GetPartitions; it must be paired with the JSON parser for that reply.
 */
public class OTSGetPartitionsConsumer extends OTSAsyncResponseConsumer<TablePartitionDescriptor> {

    public OTSGetPartitionsConsumer(ResultParser resultParser, OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
    }

    @Override
    protected TablePartitionDescriptor parseResult() throws Exception {
        // The parsed content must be a TablePartitionDescriptor. Content from any other parser
        // makes this cast throw ClassCastException.
        return (TablePartitionDescriptor) getParsedResponseContent();
    }
}
