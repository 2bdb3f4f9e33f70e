/*
 * Serialises a MapWritable as a 4-byte entry count followed by each key and its value, handing
 * every key to keySerde and every value to valueSerde, so nested or nullable element types work by
 * composing serdes. put and getSize walk the same entries and give the same byte count, and get
 * rebuilds the map in place from that layout.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import com.aliyun.odps.io.MapWritable;
import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.impl.batch.WritableSerde;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class MapWritableBinary implements WritableSerde {

  static MapWritableBinary of(WritableSerde keySerde, WritableSerde valueSerde) {
    return new MapWritableBinary(keySerde, valueSerde);
  }

  private MapWritableBinary(WritableSerde keySerde, WritableSerde valueSerde) {
    this.keySerde = keySerde;
    this.valueSerde = valueSerde;
  }

  @Override
  public Writable get(ByteBuffer buf, Writable obj) {
    MapWritable writable = (MapWritable) obj;
    // Clearing first makes the reused writable hold only the entries read here.
    writable.clear();
    int size = buf.getInt();
    for (int i = 0; i < size; i++) {
      // Each entry gets fresh writables from create(), since the map keeps references to them and
      // reusing one would alias every key or value.
      writable.put(this.keySerde.get(buf, this.keySerde.create()), this.valueSerde.get(buf, this.valueSerde.create()));
    }
    return obj;
  }

  @Override
  public Writable create() {
    return new MapWritable();
  }

  @Override
  public int put(ByteBuffer buf, Writable obj) {
    MapWritable map = (MapWritable) obj;
    // Starts at 4 for the count; a map of two int-to-long entries totals 4 + 2 * (4 + 8) = 28
    // bytes.
    int size = 4;
    buf.putInt(map.size());
    for (Map.Entry<Writable, Writable> entries : map.entrySet()) {
      size += this.keySerde.put(buf, entries.getKey());
      size += this.valueSerde.put(buf, entries.getValue());
    }
    return size;
  }

  @Override
  public int getSize(Writable obj) {
    MapWritable map = (MapWritable) obj;
    int size = 4;
    for (Map.Entry<Writable, Writable> entry : map.entrySet()) {
      size += this.keySerde.getSize(entry.getKey());
      size += this.valueSerde.getSize(entry.getValue());
    }
    return size;
  }

  @Override
  public Object getJavaObject(Writable obj) {
    MapWritable writable = (MapWritable) obj;
    Map<Object, Object> map = new HashMap<Object, Object>(writable.size());
    for (Map.Entry<Writable, Writable> entry : writable.entrySet()) {
      map.put(this.keySerde.getJavaObject(entry.getKey()), this.valueSerde.getJavaObject(entry.getValue()));
    }
    return map;
  }

  @Override
  public void setByJavaObject(Writable writable, Object obj) {
    Map map = (Map) obj;
    MapWritable mr = (MapWritable) writable;
    mr.clear();
    for (Object entry : map.entrySet()) {
      Map.Entry mapEntry = (Map.Entry) entry;
      // Null keys and values stay null instead of getting a writable, so encoding them needs
      // element serdes that accept null, such as NullableWritableSerde.
      Writable key = null;
      if (mapEntry.getKey() != null) {
        key = this.keySerde.create();
        this.keySerde.setByJavaObject(key, mapEntry.getKey());
      }
      Writable value = null;
      if (mapEntry.getValue() != null) {
        value = this.valueSerde.create();
        this.valueSerde.setByJavaObject(value, mapEntry.getValue());
      }
      mr.put(key, value);
    }
  }

  private WritableSerde keySerde;
  private WritableSerde valueSerde;
}
