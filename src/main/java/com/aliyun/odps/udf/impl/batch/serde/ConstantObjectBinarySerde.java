/*
 * Holds one constant value, decoded when the serde is built, and returns it for every read without
 * consuming the buffer. get(Type, String) Base64-decodes and parses a protobuf Constant, the
 * constructor converts it through the shared ConstantRuntimeTypeVisitor, and later reads return
 * the cached obj, while writes and size queries report zero bytes.
 */
package com.aliyun.odps.udf.impl.batch.serde;

import alsario.odps.ExpressionProtos.Constant;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.udf.impl.batch.ObjectBinarySerde;
import com.aliyun.odps.udf.impl.batch.RuntimeTypeVisitor;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.Base64;

public class ConstantObjectBinarySerde extends ObjectBinarySerde {
  /**
   * Built during class initialisation before ObjectValueParser is assigned; this works only
   * because a null value never reaches the visitor.
   */
  private static final ConstantObjectBinarySerde NullObjectBinarySerde =
      new ConstantObjectBinarySerde(null, null);

  /**
   * A null encoding returns the shared null-valued instance; a protobuf parse failure is rethrown
   * as IllegalArgumentException.
   */
  public static ConstantObjectBinarySerde get(Type type, String encode) {
    if (encode == null) {
      return NullObjectBinarySerde;
    } else {
      try {
        Constant constant = Constant.parseFrom(Base64.getDecoder().decode(encode));
        return new ConstantObjectBinarySerde(type, constant);
      } catch (InvalidProtocolBufferException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  private ConstantObjectBinarySerde(Type type, Constant value) {
    if (value == null) {
      this.obj = null;
    } else {
      this.obj = type.accept(ObjectValueParser, value);
    }
  }

  public Object get() {
    return this.obj;
  }

  @Override
  public Object get(ByteBuffer buf) {
    return get();
  }

  @Override
  public int put(ByteBuffer buf, Object arg) {
    return 0;
  }

  @Override
  public int getSize(Object arg) {
    return 0;
  }

  Object obj;

  private static RuntimeTypeVisitor<Object, Constant> ObjectValueParser = new ConstantRuntimeTypeVisitor();
}
