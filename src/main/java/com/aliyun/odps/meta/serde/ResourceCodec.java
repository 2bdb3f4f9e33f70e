/*
 * Gson adapter pair for Resource values in which serialize and deserialize both return null
 * without reading their inputs.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.compiler.meta.Resource;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ResourceCodec implements JsonSerializer<Resource>, JsonDeserializer<Resource> {

    @Override
    public Resource deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // A Resource read through a Gson instance with this adapter registered is null whatever
        // the JSON holds.
        return null;
    }

    @Override
    public JsonElement serialize(Resource resource, Type type, JsonSerializationContext jsonSerializationContext) {
        return null;
    }
}
