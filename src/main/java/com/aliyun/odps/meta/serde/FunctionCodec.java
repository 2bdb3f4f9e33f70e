/*
 * Gson serializer and deserializer pair registered for Function values; both methods ignore their
 * arguments and return null.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.Function;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class FunctionCodec implements JsonSerializer<Function>, JsonDeserializer<Function> {

    @Override
    public Function deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Any Function read through a Gson instance that uses this adapter therefore comes back as
        // null.
        return null;
    }

    @Override
    public JsonElement serialize(Function function, Type type, JsonSerializationContext jsonSerializationContext) {
        return null;
    }
}
