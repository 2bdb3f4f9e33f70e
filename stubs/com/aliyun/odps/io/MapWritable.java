// Stand-in for the compute-service SDK's map Writable (outside code): an insertion-ordered map of
// Writables; written as a four-byte count, then per entry key and value as class name and bytes.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MapWritable implements Writable {

  private final Map<Writable, Writable> map = new LinkedHashMap<Writable, Writable>();

  public MapWritable() {
  }

  public Writable put(Writable key, Writable value) {
    return map.put(key, value);
  }

  public Writable get(Object key) {
    return map.get(key);
  }

  public Set<Map.Entry<Writable, Writable>> entrySet() {
    return map.entrySet();
  }

  public int size() {
    return map.size();
  }

  public void clear() {
    map.clear();
  }

  @Override
  public void write(DataOutput out) throws IOException {
    out.writeInt(map.size());
    for (Map.Entry<Writable, Writable> e : map.entrySet()) {
      WritableUtils.writeTagged(out, e.getKey());
      WritableUtils.writeTagged(out, e.getValue());
    }
  }

  @Override
  public void readFields(DataInput in) throws IOException {
    map.clear();
    int n = in.readInt();
    for (int i = 0; i < n; i++) {
      Writable k = WritableUtils.readTagged(in);
      map.put(k, WritableUtils.readTagged(in));
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MapWritable && map.equals(((MapWritable) o).map);
  }

  @Override
  public int hashCode() {
    return map.hashCode();
  }

  @Override
  public String toString() {
    return map.toString();
  }
}
