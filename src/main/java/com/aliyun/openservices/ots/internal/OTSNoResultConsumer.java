/*
 * Used by commit and abort: it passes no result parser and yields null.
 */
package com.aliyun.openservices.ots.internal;

import org.slf4j.Logger;

/**
 * 用于没有返回内容的操作
 */
public class OTSNoResultConsumer extends OTSAsyncResponseConsumer<Void> {

    public OTSNoResultConsumer(OTSTraceLogger traceLogger, Logger logger) {
        super(null, traceLogger, logger);
    }

    @Override
    protected Void parseResult() {
        return null;
    }
}
