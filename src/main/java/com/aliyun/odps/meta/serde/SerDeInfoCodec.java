/*
 * Gson serializer and deserializer pair for SerDeInfo values; both methods return null and ignore
 * the element, object, type and context.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SerDeInfoCodec implements JsonSerializer<SerDeInfo>, JsonDeserializer<SerDeInfo> {

    @Override
    public SerDeInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Reading a SerDeInfo through this adapter yields null for any input.
        return null;
    }

    @Override
    public JsonElement serialize(SerDeInfo src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
