/*
 * Gson deserializer that builds a FieldSchema field by field from a JSON object;
 * MetadataClientUtils registers it when parsing column lists. It walks the object's entries and
 * copies six known keys through the setters: name, type, comment, id, nullable and defaultValue.
 * Unknown keys are skipped, and a key that is absent leaves its field unset.
 */
package com.aliyun.odps.metadata.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import org.apache.hadoop.hive.metastore.api.FieldSchema;

/**
 * FieldSchemaDeserializer is used in gson deserializer to explicitly convert FieldSchema.
 */
class FieldSchemaDeserializer implements JsonDeserializer<FieldSchema> {

  public FieldSchema deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    // An array or a primitive where a column object is expected fails the whole parse.
    if (!json.isJsonObject()) {
      throw new JsonParseException("Deserialize FieldSchema failed, not json object");
    }

    FieldSchema fieldSchema = new FieldSchema();
    JsonObject jsonObject = json.getAsJsonObject();

    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
      String key = entry.getKey();
      JsonElement element = entry.getValue();

      if (key.equals("name")) {
        // Each known key must hold a primitive. A nested object, an array or JSON null (JsonNull
        // is not a primitive) throws, so "comment": null fails rather than clearing the field.
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException("Deserialize name of FieldSchema failed, not json primitive");
        }
        // getAsString also accepts numbers and booleans; 5 becomes "5".
        fieldSchema.setName(element.getAsString());
      }

      if (key.equals("type")) {
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException("Deserialize type of FieldSchema failed, not json primitive");
        }

        fieldSchema.setType(element.getAsString());
      }

      if (key.equals("comment")) {
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException(
              "Deserialize comment of FieldSchema failed, not json primitive");
        }

        fieldSchema.setComment(element.getAsString());
      }

      if (key.equals("id")) {
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException("Deserialize id of FieldSchema failed, not json primitive");
        }

        fieldSchema.setId(element.getAsString());
      }

      if (key.equals("nullable")) {
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException(
              "Deserialize nullable of FieldSchema failed, not json primitive");
        }

        // A JSON boolean is used as is. Any other primitive is parsed from its text, so "true"
        // gives true, but "yes" or 1 gives false.
        fieldSchema.setNullable(element.getAsBoolean());
      }

      if (key.equals("defaultValue")) {
        if (!element.isJsonPrimitive()) {
          throw new JsonParseException(
              "Deserialize defaultValue of FieldSchema failed, not json primitive");
        }

        fieldSchema.setDefaultValue(element.getAsString());
      }
    }

    return fieldSchema;

  }
}
