/*
 * Gson adapter pair for ColumnMetaData that works one way only: serialize emits the object's
 * toString text, while deserialize returns null for any input.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ColumnMetaDataCodec implements JsonSerializer<ColumnMetaData>, JsonDeserializer<ColumnMetaData> {

    @Override
    public com.aliyun.odps.compiler.meta.ColumnMetaData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return null;
    }

    @Override
    public JsonElement serialize(com.aliyun.odps.compiler.meta.ColumnMetaData columnMetaData, Type type, JsonSerializationContext jsonSerializationContext) {
        // Passing a String to the context makes Gson build a JSON string primitive, so the output
        // holds exactly what toString returns and nothing of the object's fields.
        return jsonSerializationContext.serialize(columnMetaData.toString());
    }
}
