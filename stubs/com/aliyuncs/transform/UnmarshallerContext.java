// Stand-in for the cloud API SDK core's unmarshalling context
// (com.aliyuncs.transform.UnmarshallerContext). Written from the callers in com.aliyuncs.vpc_inner:
// the unmarshallers read typed values by flattened keys "Root.Field", "Root.List.Length" and
// "Root.List[i].Field". A JSON reply is flattened into those keys with Gson.
package com.aliyuncs.transform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.HashMap;
import java.util.Map;

public class UnmarshallerContext {

  private final Map<String, String> responseMap;

  public UnmarshallerContext(Map<String, String> responseMap) {
    this.responseMap = responseMap;
  }

  /** Flattens a JSON reply body under the root key (the response class's simple name). */
  public static UnmarshallerContext fromJson(String rootKey, String json) {
    Map<String, String> map = new HashMap<>();
    flatten(rootKey, JsonParser.parseString(json), map);
    return new UnmarshallerContext(map);
  }

  private static void flatten(String key, JsonElement element, Map<String, String> map) {
    if (element == null || element.isJsonNull()) {
      return;
    }
    if (element.isJsonObject()) {
      JsonObject object = element.getAsJsonObject();
      for (Map.Entry<String, JsonElement> e : object.entrySet()) {
        flatten(key + "." + e.getKey(), e.getValue(), map);
      }
    } else if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      map.put(key + ".Length", String.valueOf(array.size()));
      for (int i = 0; i < array.size(); i++) {
        flatten(key + "[" + i + "]", array.get(i), map);
      }
    } else {
      map.put(key, element.getAsString());
    }
  }

  public String stringValue(String key) {
    return responseMap.get(key);
  }

  public Integer integerValue(String key) {
    String value = responseMap.get(key);
    return value == null ? null : Integer.valueOf(value);
  }

  public Long longValue(String key) {
    String value = responseMap.get(key);
    return value == null ? null : Long.valueOf(value);
  }

  public Float floatValue(String key) {
    String value = responseMap.get(key);
    return value == null ? null : Float.valueOf(value);
  }

  public Boolean booleanValue(String key) {
    String value = responseMap.get(key);
    return value == null ? null : Boolean.valueOf(value);
  }

  /** The length of a list, 0 when the reply holds no such list. */
  public int lengthValue(String key) {
    String value = responseMap.get(key);
    return value == null ? 0 : Integer.parseInt(value);
  }
}
