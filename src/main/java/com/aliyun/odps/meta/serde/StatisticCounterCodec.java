/*
 * Gson serializer and deserializer pair for the StatisticCounter interface, which UserStat
 * implements; both methods ignore their arguments and return null.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.StatisticCounter;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class StatisticCounterCodec implements JsonSerializer<StatisticCounter>,
        JsonDeserializer<StatisticCounter> {

    @Override
    public StatisticCounter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any StatisticCounter read through a Gson instance that has this adapter registered comes
        // back as null.
        return null;
    }

    @Override
    public JsonElement serialize(StatisticCounter src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
