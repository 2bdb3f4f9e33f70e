package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.VoidType;

/**
 * The NULL constant; its type is VOID until a cast or the context gives it another.
 */
public final class Null extends Literal {

  public Null(ParseTreeInfo pt) {
    super(pt);
  }

  @Override
  public VoidType type() {
    return PrimitiveTypes.VOID;
  }

  /**
   * Every Null holds null, so by Literal.equals any two Nulls are equal.
   */
  @Override
  public Object value() {
    return null;
  }

  @Override
  public Null clone() {
    // The copy keeps the same parse tree info as the original.
    return new Null(pt);
  }

  public StringBuilder toString(StringBuilder buf) {
    return buf.append("NULL");
  }

  @Override
  public String toString() {
    return "NULL";
  }
}
