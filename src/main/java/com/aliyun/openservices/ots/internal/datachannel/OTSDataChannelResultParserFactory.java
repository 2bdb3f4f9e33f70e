/*
 * Stateless factory for data channel result parsers. It returns a JSON parser bound to a model
 * class, or a fresh BulkExportDataBlockReader for bulk export. Each call creates a new instance,
 * so concurrent requests never share a parser.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.parser.ResultParser;

public class OTSDataChannelResultParserFactory {

    private OTSDataChannelResultParserFactory() {
    }

    public static OTSDataChannelResultParserFactory createFactory() {
        return new OTSDataChannelResultParserFactory();
    }

    public ResultParser createResultParser(Class<?> clazz) {
        return JsonResultParser.createJsonResultParser(clazz);
    }

    public ResultParser createBulkExportDataResultParser() {
        // A new reader per request, because the reader acts as both the parser and the parsed
        // result of one export response.
        return new BulkExportDataBlockReader();
    }
}
