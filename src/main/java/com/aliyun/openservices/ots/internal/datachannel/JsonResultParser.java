/*
 * Turns a response body into an instance of a given model class by parsing it as JSON with
 * JSONSchemaBuilder. Gson I/O errors and syntax errors are both rethrown as ResultParseException
 * with the same localized message, keeping the cause.
 */
package com.aliyun.openservices.ots.internal.datachannel;

import com.aliyun.common.comm.ResponseMessage;
import com.aliyun.common.parser.ResultParseException;
import com.aliyun.common.parser.ResultParser;
import com.aliyun.common.utils.ResourceManager;
import com.aliyun.openservices.ots.internal.JSONSchemaBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

public class JsonResultParser implements ResultParser {
    private Class<?> modelClass;

    public JsonResultParser(Class<?> modelClass) {
        // Assertions run only when the JVM enables them, so this check is not enforced otherwise.
        assert modelClass != null;
        this.modelClass = modelClass;
    }

    @Override
    public Object getObject(ResponseMessage response) throws ResultParseException {
        assert response != null && response.getContent() != null;
        try {
            return JSONSchemaBuilder.fromJson(response.getContent(), modelClass);
        } catch (JsonIOException e) {
            throw new ResultParseException(ResourceManager.getInstance("common").getString("FailedToParseResponse"), e);
        } catch (JsonSyntaxException e) {
            throw new ResultParseException(ResourceManager.getInstance("common").getString("FailedToParseResponse"), e);
        }
    }

    /**
     * Static factory equivalent to the constructor, used by OTSDataChannelResultParserFactory.
     */
    public static JsonResultParser createJsonResultParser(Class<?> clazz){
        return new JsonResultParser(clazz);
    }
}
