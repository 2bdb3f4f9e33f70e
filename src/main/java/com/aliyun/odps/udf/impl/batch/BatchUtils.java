/*
 * Helpers for the batch UDTF runtime: allocating native-order direct buffers, mapping ODPS type
 * strings to OdpsType values and Java classes, and creating one serde per column type.
 * createBinarySerdes chooses writable or plain Java object serdes for all columns at once from
 * preferWritable, and a type with no serde raises InternalError.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.OdpsType;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;

public class BatchUtils {

  /**
   * Capacity-1 buffer returned by mockIfNull in place of null.
   */
  private final static ByteBuffer dummyBuffer = BatchUtils.getByteBuffer(1);

  private enum SerdeType {
    PRIMITIVE,
    WRITABLE
  }

  @Deprecated
  private static HashMap<String, OdpsType> str2OdpsType = new HashMap<String, OdpsType>();
  /**
   * Unlike str2OdpsType, this map also has binary; str2ArrayType does not.
   */
  private static HashMap<String, Class<?>> str2Type = new HashMap<String, Class<?>>();
  private static HashMap<String, Class<?>> str2ArrayType = new HashMap<String, Class<?>>();

  static {
    str2OdpsType.put("bigint", OdpsType.BIGINT);
    str2OdpsType.put("double", OdpsType.DOUBLE);
    str2OdpsType.put("boolean", OdpsType.BOOLEAN);
    str2OdpsType.put("string", OdpsType.STRING);
    str2OdpsType.put("datetime", OdpsType.DATETIME);
    str2OdpsType.put("decimal", OdpsType.DECIMAL);

    str2Type.put("bigint", Long.class);
    str2Type.put("double", Double.class);
    str2Type.put("boolean", Boolean.class);
    str2Type.put("string", String.class);
    str2Type.put("datetime", Date.class);
    str2Type.put("decimal", BigDecimal.class);
    str2Type.put("binary", byte[].class);

    str2ArrayType.put("bigint", Long[].class);
    str2ArrayType.put("double", Double[].class);
    str2ArrayType.put("boolean", Boolean[].class);
    str2ArrayType.put("string", String[].class);
    str2ArrayType.put("datetime", Date[].class);
    str2ArrayType.put("decimal", BigDecimal[].class);
  }

  /**
   * Direct allocation in native byte order, marked at position 0 so reset rewinds to the start;
   * the pullers and the collector rely on that mark.
   */
  public static ByteBuffer getByteBuffer(int capacity) {
      ByteBuffer buf = ByteBuffer.allocateDirect(capacity);
      buf.order(ByteOrder.nativeOrder());
      buf.mark();
      return buf;
  }

  /*
   * avoid null byteBuffer
   */
  public static ByteBuffer mockIfNull(ByteBuffer byteBuffer) {
    return byteBuffer == null ? dummyBuffer : byteBuffer;
  }

  /**
   * Returns null for any unmapped string, binary included.
   */
  @Deprecated
  public static OdpsType getOdpsTypeFromString(String typeStr) {
    return str2OdpsType.get(typeStr);
  }

  /**
   * Unknown strings raise InternalError instead of returning null.
   */
  public static Class<?> getTypeFromString(String typeStr) {
    Class<?> type = str2Type.get(typeStr);
    if (type == null) {
      throw new com.aliyun.odps.InternalError("No type for type string: " + typeStr);
    }
    return type;
  }

  public static Class<?> getArrayTypeFromString(String typeStr) {
    Class<?> type = str2ArrayType.get(typeStr);
    if (type == null) {
      throw new com.aliyun.odps.InternalError("No array type for type string: " + typeStr);
    }
    return type;
  }

  /**
   * One serde per type string, in the same order, all in the same mode.
   */
  public static ObjectBinarySerde[] createBinarySerdes(boolean preferWritable,
      List<String> tps, boolean isWritableReused) {
    ObjectBinarySerde[] sds = new ObjectBinarySerde[tps.size()];
    for (int i = 0; i < sds.length; i++) {
      if(preferWritable) {
        sds[i] = createBinarySerde(BatchUtils.SerdeType.WRITABLE, tps.get(i), isWritableReused);
      } else {
        sds[i] = createBinarySerde(BatchUtils.SerdeType.PRIMITIVE, tps.get(i), isWritableReused);
      }
    }
    return sds;
  }

  /**
   * Looks up a serde class by type string, returns null when absent, and wraps any reflection
   * failure in InternalError.
   */
  private static ObjectBinarySerde
  createBinarySerde(HashMap<String, Class<? extends ObjectBinarySerde>> dict,
      String tp) {
    Class<? extends ObjectBinarySerde> clz = dict.get(tp);
    if (clz == null) {
      return null;
    }
    try {
      return clz.newInstance();
    } catch (Exception e) {
      throw new com.aliyun.odps.InternalError(e);
    }
  }
 
  /**
   * @param isWritableReused whether these writable can be reused, refer to NotReuseArgumentObject
   */
  private static ObjectBinarySerde createBinarySerde(SerdeType serdeType, String tp, boolean isWritableReused) {
    // A primitive type without a serde is an error here, while the writable factory's result is
    // returned unchecked.
    if (serdeType == SerdeType.PRIMITIVE) {
      ObjectBinarySerde r = SerdeFactory.createJavaObjectSerde(tp);
      if (r == null) {
        throw new com.aliyun.odps.InternalError("Type \"" + tp + "\" is not supported");
      }
      return r;
    }
    else {
      return SerdeFactory.createWritableSerde(tp, isWritableReused);
    }

  }
}
