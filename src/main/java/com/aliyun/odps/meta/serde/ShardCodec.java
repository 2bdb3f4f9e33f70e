/*
 * Gson adapter pair for Shard values whose serialize and deserialize methods both return null
 * without using their arguments.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.Shard;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ShardCodec implements JsonSerializer<Shard>, JsonDeserializer<Shard> {

    @Override
    public Shard deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A Shard read through a Gson instance with this adapter is null.
        return null;
    }

    @Override
    public JsonElement serialize(Shard src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
