package com.aliyun.odps.util;

import com.aliyun.odps.io.Writable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Helpers over Writables.
 */
public class ReflectionUtils {

  /**
   * Makes dst a copy of src by writing src out and reading the bytes into dst; both must be of the
   * same kind of Writable.
   */
  public static void cloneWritableInto(Writable dst, Writable src) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    src.write(out);
    // The flush makes sure every written byte is in the array before it is read.
    out.flush();
    // The copy holds exactly what src.write puts out and dst.readFields reads back; src is only
    // read.
    dst.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }
}
