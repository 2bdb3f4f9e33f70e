/*
 * Gson adapter pair for MetaData in which both directions return null without looking at their
 * arguments.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.MetaData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MetaDataCodec implements JsonSerializer<MetaData>, JsonDeserializer<MetaData> {

    @Override
    public MetaData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Whatever JSON is supplied, a MetaData read through a Gson instance with this adapter is
        // null.
        return null;
    }

    @Override
    public JsonElement serialize(MetaData metaData, Type type, JsonSerializationContext jsonSerializationContext) {
        return null;
    }
}
