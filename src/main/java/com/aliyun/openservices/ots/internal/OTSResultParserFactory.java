package com.aliyun.openservices.ots.internal;

import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.parser.ResultParseException;
import com.aliyun.common.parser.ResultParser;
import com.aliyun.common.utils.ResourceManager;
import com.aliyun.common.utils.ServiceConstants;
import com.aliyun.ots.thirdparty.com.google.protobuf.InvalidProtocolBufferException;
import com.aliyun.ots.thirdparty.com.google.protobuf.Message;
import com.aliyun.ots.thirdparty.com.google.protobuf.UninitializedMessageException;

/**
 * Each call creates a new parser.
 */
public class OTSResultParserFactory {

    private OTSResultParserFactory() {
    }

    public static OTSResultParserFactory createFactory() {
        return new OTSResultParserFactory();
    }

    /**
     * Reads the whole body as the message type of the given default instance, through its builder,
     * which every generated message has (the older generated code has no parser).
     */
    public ResultParser createProtocolBufferResultParser(final Message defaultInstance) {
        // The returned parser holds no state beyond the default instance, so it can serve several
        // responses.
        return new ResultParser() {
            @Override
            public Object getObject(ResponseMessage response) throws ResultParseException {
                try {
                    // build() throws UninitializedMessageException when a required field is
                    // absent. Both that and a malformed body surface as ResultParseException.
                    return defaultInstance.newBuilderForType().mergeFrom(response.getContentBytes()).build();
                } catch (InvalidProtocolBufferException | UninitializedMessageException e) {
                    throw new ResultParseException(ResourceManager.getInstance(ServiceConstants.RESOURCE_NAME_COMMON)
                            .getString("FailedToParseResponse"), e);
                }
            }
        };
    }
}
