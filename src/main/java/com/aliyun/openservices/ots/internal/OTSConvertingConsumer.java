package com.aliyun.openservices.ots.internal;

import com.aliyun.common.parser.ResultParser;

import org.slf4j.Logger;

/**
 * Turns the parsed response body into the operation's result with a converter, for the table and
 * transaction operations.
 */
public class OTSConvertingConsumer<T> extends OTSAsyncResponseConsumer<T> {

    /**
     * Anything convert throws propagates out of consume().
     */
    public interface Converter<T> {
        T convert(Object parsedContent) throws Exception;
    }

    private final Converter<T> converter;

    public OTSConvertingConsumer(ResultParser resultParser, Converter<T> converter,
            OTSTraceLogger traceLogger, Logger logger) {
        super(resultParser, traceLogger, logger);
        this.converter = converter;
    }

    @Override
    protected T parseResult() throws Exception {
        // The converter casts the parsed content to a specific protobuf type, so it must agree
        // with the parser given to the constructor.
        return converter.convert(getParsedResponseContent());
    }
}
