/*
 * Gson adapter that stores a TypeInfo as one JSON string. serialize writes the type's toString
 * text, and deserialize passes the stored string to TypeInfoParser to build the type again, so the
 * JSON form is a plain string rather than an object.
 */
package com.aliyun.odps.meta.serde;

import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class TypeInfoCodec implements JsonSerializer<TypeInfo>, JsonDeserializer<TypeInfo> {

    @Override
    public TypeInfo deserialize(JsonElement jsonElement,
                                Type type,
                                JsonDeserializationContext jsonDeserializationContext)
        throws JsonParseException {
        // getAsJsonPrimitive throws IllegalStateException when the element is an object or array,
        // so the type must be stored as a bare string value.
        return TypeInfoParser.getTypeInfoFromTypeString(jsonElement.getAsJsonPrimitive()
                .getAsString());
    }

    @Override
    public JsonElement serialize(TypeInfo typeInfo,
                                 Type type,
                                 JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(typeInfo.toString());
    }
}
