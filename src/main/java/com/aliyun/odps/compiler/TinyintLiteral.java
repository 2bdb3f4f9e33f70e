/*
 * Literal node for a boxed byte of type TINYINT, whose text form carries a Y suffix.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.Type;

/** Represents a literal of {@code TINYINT} value. */
public class TinyintLiteral extends Literal {
  Byte value;

  /** Constructs a tinyint literal. */
  public TinyintLiteral(ParseTreeInfo pt, Byte value) {
    super(pt);
    this.value = value;
  }

  @Override
  public Type type() {
    return IntegerType.TINYINT;
  }

  @Override
  public Byte value() {
    return value;
  }

  @Override
  public Literal clone() {
    return new TinyintLiteral(pt, value);
  }

  @Override
  public String toString() {
    // The Y suffix marks the tinyint type in the output, so a value of 5 prints as 5Y.
    return value.toString() + 'Y';
  }
}
