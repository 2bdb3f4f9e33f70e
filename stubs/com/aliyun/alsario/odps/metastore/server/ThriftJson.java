// Stand-in support for the replacement of the metastore / catalog servers (the maker's metadata
// service): reads and writes thrift structs as plain JSON (fields by name, enums by name, binary
// as base64), going through the structs' field metadata so that "is set" flags stay right.
package com.aliyun.alsario.odps.metastore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TBase;
import org.apache.thrift.TEnum;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.EnumMetaData;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.meta_data.SetMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TType;

public final class ThriftJson {

  private ThriftJson() {
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static Map<? extends TFieldIdEnum, FieldMetaData> fields(Class<?> cls) {
    // thrift loads the class (its static block registers the metadata) on first use
    return FieldMetaData.getStructMetaDataMap((Class) cls);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static JsonObject toJson(TBase obj) {
    JsonObject json = new JsonObject();
    for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> e : fields(obj.getClass()).entrySet()) {
      TFieldIdEnum f = e.getKey();
      if (obj.isSet(f)) {
        json.add(f.getFieldName(), value(obj.getFieldValue(f), e.getValue().valueMetaData));
      }
    }
    return json;
  }

  @SuppressWarnings("rawtypes")
  private static JsonElement value(Object v, FieldValueMetaData meta) {
    if (v == null) {
      return JsonNull.INSTANCE;
    }
    switch (meta.type) {
      case TType.STRUCT:
        return toJson((TBase) v);
      case TType.LIST:
      case TType.SET: {
        FieldValueMetaData elem = meta.type == TType.LIST ? ((ListMetaData) meta).elemMetaData
            : ((SetMetaData) meta).elemMetaData;
        JsonArray a = new JsonArray();
        for (Object o : (Collection) v) {
          a.add(value(o, elem));
        }
        return a;
      }
      case TType.MAP: {
        MapMetaData m = (MapMetaData) meta;
        JsonObject o = new JsonObject();
        for (Object en : ((Map) v).entrySet()) {
          Map.Entry me = (Map.Entry) en;
          JsonElement k = value(me.getKey(), m.keyMetaData);
          o.add(k.isJsonPrimitive() ? k.getAsString() : k.toString(), value(me.getValue(), m.valueMetaData));
        }
        return o;
      }
      case TType.ENUM:
        return new JsonPrimitive(((Enum) v).name());
      case TType.BOOL:
        return new JsonPrimitive((Boolean) v);
      case TType.STRING:
        if (meta.isBinary()) {
          byte[] bytes;
          if (v instanceof ByteBuffer) {
            ByteBuffer b = ((ByteBuffer) v).duplicate();
            bytes = new byte[b.remaining()];
            b.get(bytes);
          } else {
            bytes = (byte[]) v;
          }
          return new JsonPrimitive(Base64.getEncoder().encodeToString(bytes));
        }
        return new JsonPrimitive((String) v);
      default:
        return new JsonPrimitive((Number) v);
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static <T extends TBase> T fromJson(JsonObject json, Class<T> cls) {
    T obj;
    try {
      obj = cls.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(cls.getName(), e);
    }
    for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> e : fields(cls).entrySet()) {
      JsonElement v = json.get(e.getKey().getFieldName());
      if (v != null && !v.isJsonNull()) {
        obj.setFieldValue((TFieldIdEnum) e.getKey(), read(v, e.getValue().valueMetaData));
      }
    }
    return obj;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object read(JsonElement v, FieldValueMetaData meta) {
    if (v == null || v.isJsonNull()) {
      return null;
    }
    switch (meta.type) {
      case TType.STRUCT:
        return fromJson(v.getAsJsonObject(), ((StructMetaData) meta).structClass);
      case TType.LIST: {
        List l = new ArrayList();
        for (JsonElement e : v.getAsJsonArray()) {
          l.add(read(e, ((ListMetaData) meta).elemMetaData));
        }
        return l;
      }
      case TType.SET: {
        Set s = new HashSet();
        for (JsonElement e : v.getAsJsonArray()) {
          s.add(read(e, ((SetMetaData) meta).elemMetaData));
        }
        return s;
      }
      case TType.MAP: {
        MapMetaData m = (MapMetaData) meta;
        Map r = new LinkedHashMap();
        for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
          r.put(read(new JsonPrimitive(e.getKey()), m.keyMetaData), read(e.getValue(), m.valueMetaData));
        }
        return r;
      }
      case TType.ENUM: {
        Class<? extends Enum> ec = (Class<? extends Enum>) ((EnumMetaData) meta).enumClass;
        if (v.getAsJsonPrimitive().isNumber()) {
          for (Enum c : ec.getEnumConstants()) {
            if (((TEnum) c).getValue() == v.getAsInt()) {
              return c;
            }
          }
          return null;
        }
        return Enum.valueOf(ec, v.getAsString());
      }
      case TType.BOOL:
        return v.getAsBoolean();
      case TType.BYTE:
        return v.getAsByte();
      case TType.I16:
        return v.getAsShort();
      case TType.I32:
        return v.getAsInt();
      case TType.I64:
        return v.getAsLong();
      case TType.DOUBLE:
        return v.getAsDouble();
      case TType.STRING:
        if (meta.isBinary()) {
          return ByteBuffer.wrap(Base64.getDecoder().decode(v.getAsString()));
        }
        return v.getAsString();
      default:
        throw new IllegalArgumentException("Unsupported thrift type " + meta.type);
    }
  }
}
