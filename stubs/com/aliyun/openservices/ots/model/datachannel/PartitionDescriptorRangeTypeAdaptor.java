// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the Gson adaptor that writes a range bound as {"Type": ..., "Value": ...} (binary values in
// Base64) and reads it back.
package com.aliyun.openservices.ots.model.datachannel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import java.lang.reflect.Type;
import java.util.Base64;

public class PartitionDescriptorRangeTypeAdaptor implements
    JsonSerializer<PartitionDescriptorRangeValue>, JsonDeserializer<PartitionDescriptorRangeValue> {

  @Override
  public JsonElement serialize(PartitionDescriptorRangeValue src, Type typeOfSrc,
      JsonSerializationContext context) {
    JsonObject json = new JsonObject();
    json.addProperty("Type", src.getType().name());
    switch (src.getType()) {
      case STRING:
        json.addProperty("Value", src.asString());
        break;
      case INTEGER:
        json.addProperty("Value", src.asLong());
        break;
      default:
        json.addProperty("Value", Base64.getEncoder().encodeToString(src.asBinary()));
    }
    return json;
  }

  @Override
  public PartitionDescriptorRangeValue deserialize(JsonElement json, Type typeOfT,
      JsonDeserializationContext context) {
    JsonObject object = json.getAsJsonObject();
    JsonElement value = object.get("Value");
    try {
      switch (PartitionDescriptorRangeValue.RangeValueType.valueOf(object.get("Type").getAsString())) {
        case STRING:
          return PartitionDescriptorRangeValue.fromString(value.getAsString());
        case INTEGER:
          return PartitionDescriptorRangeValue.fromLong(value.getAsLong());
        default:
          return PartitionDescriptorRangeValue.fromBinary(Base64.getDecoder().decode(value.getAsString()));
      }
    } catch (RuntimeException e) {
      throw new JsonParseException("Invalid partition range value: " + json, e);
    }
  }
}
