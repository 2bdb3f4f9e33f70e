// Part of the stand-in for the compute-service SDK's io package (outside code): shared code of the
// container Writables, which write each element as its class name (empty for null) then its bytes.
package com.aliyun.odps.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class WritableUtils {

  private WritableUtils() {
  }

  static void writeTagged(DataOutput out, Writable w) throws IOException {
    if (w == null) {
      out.writeUTF("");
    } else {
      out.writeUTF(w.getClass().getName());
      w.write(out);
    }
  }

  static Writable readTagged(DataInput in) throws IOException {
    String cls = in.readUTF();
    if (cls.isEmpty()) {
      return null;
    }
    Writable w = newInstance(cls);
    w.readFields(in);
    return w;
  }

  static Writable newInstance(String className) throws IOException {
    if (className.equals(NullWritable.class.getName())) {
      return NullWritable.get();
    }
    try {
      Class<?> c = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
      return (Writable) c.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new IOException("Cannot create Writable " + className, e);
    }
  }
}
