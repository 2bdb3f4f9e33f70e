/*
 * Gson adapter pair for Partition values whose two methods return null regardless of input, type
 * or context.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.Partition;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PartitionCodec implements JsonSerializer<Partition>, JsonDeserializer<Partition> {

    @Override
    public Partition deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A Partition read through a Gson instance with this adapter is null for every JSON
        // element.
        return null;
    }

    @Override
    public JsonElement serialize(Partition partition, Type type, JsonSerializationContext jsonSerializationContext) {
        return null;
    }
}
