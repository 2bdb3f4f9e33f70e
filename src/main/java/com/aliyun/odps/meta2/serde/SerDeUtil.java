/*
 * Reads and writes OdpsModel and other objects with a shared Kryo pool configured for
 * CompatibleFieldSerializer, so fields can be added or removed between versions. It also provides
 * null-tolerant deep copies of Model values. serialize writes a copy of the model and flushes;
 * deserialize reads one object of the requested class from the stream. TypeInfo values are stored
 * as their type string and parsed back on read, the same scheme KryoConverter uses for the older
 * format.
 */
package com.aliyun.odps.meta2.serde;

import com.aliyun.odps.meta2.model.Model;
import com.aliyun.odps.meta2.model.OdpsModel;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;
import com.esotericsoftware.kryo.util.MapReferenceResolver;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class SerDeUtil {

  /**
   * Each pooled Kryo uses PlaybackKryoClassResolver together with MapReferenceResolver for
   * reference tracking. Instances are soft-referenced and borrowed through pool.run for the
   * duration of each call.
   */
  private static final KryoPool pool = new KryoPool.Builder(
      () -> {
        Kryo kryo = new Kryo(new PlaybackKryoClassResolver(), new MapReferenceResolver());
        // CompatibleFieldSerializer used here for backward or forward compatibility
        kryo.setDefaultSerializer(CompatibleFieldSerializer.class);
        kryo.addDefaultSerializer(TypeInfo.class, new TypeInfoSerDe());
        kryo.getFieldSerializerConfig().setIgnoreSyntheticFields(false);

        return kryo; }).softReferences().build();

  public static void serialize(OdpsModel odps, OutputStream os) {
    Output output = new Output(os);
    pool.run(kryo -> {
      kryo.writeObject(output, odps.copy());
      return null;
    });
    output.flush();
  }

  public static OdpsModel deserialize(InputStream is) {
    return deserialize(is, OdpsModel.class);
  }

  /**
   * This generic form writes o itself, not a copy, and works for any class the pooled Kryo can
   * handle.
   */
  public static <T> void serialize(OutputStream os, T o) {
    Output output = new Output(os);
    pool.run(kryo -> {kryo.writeObject(output, o); return null;});
    output.flush();
  }

  /**
   * Input reads the stream in buffered chunks and may consume bytes past the end of the object, so
   * data after it in the same stream should not be relied on.
   */
  public static <T> T deserialize(InputStream is, Class<T> tClz) {
    return pool.run(kryo -> kryo.readObject(new Input(is), tClz));
  }

  public static class TypeInfoSerDe extends Serializer<TypeInfo> {
    @Override
    public void write(Kryo kryo, Output output, TypeInfo typeInfo) {
      // Only the textual type is stored, so read works only as long as TypeInfoParser accepts
      // exactly what toString produced.
      output.writeString(typeInfo.toString());
    }

    @Override
    public TypeInfo read(Kryo kryo, Input input, Class<TypeInfo> aClass) {
      return TypeInfoParser.getTypeInfoFromTypeString(input.readString());
    }
  }

  /**
   * Null passes through as null; otherwise the value's own copy method produces the clone.
   */
  public static <T extends Model<T>> T cloneValue(T o) {
    if (o == null) {
      return null;
    }
    return o.copy();
  }

  public static <T extends Model<T>> Map<String, T> cloneValues(Map<String, T> m) {
    if (m == null) {
      return null;
    }
    // The result is always a new HashMap, so the caller's entry order is not kept. A null value in
    // m makes copy() throw a NullPointerException.
    Map<String, T> n = Maps.newHashMap();
    for (Map.Entry<String, T> e : m.entrySet()) {
      n.put(e.getKey(), e.getValue().copy());
    }
    return n;
  }
}
