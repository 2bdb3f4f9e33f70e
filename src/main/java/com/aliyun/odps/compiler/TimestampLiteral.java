/*
 * Literal node holding a java.sql.Timestamp, typed as TIMESTAMP, that uses a datetime function
 * provider only to format its value when printed.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.type.TimestampType;

import java.sql.Timestamp;

/** Represents a literal of {@code TIMESTAMP} value. */
public class TimestampLiteral extends Literal {
  Timestamp value;
  BuiltInDateTimeFunctionProvider provider;

  /** Constructs a timestamp literal. */
  public TimestampLiteral(ParseTreeInfo pt, Timestamp value,
                          BuiltInDateTimeFunctionProvider provider) {
    super(pt);
    this.value = value;
    this.provider = provider;
  }

  @Override
  public TimestampType type() {
    return TimestampType.TIMESTAMP;
  }

  @Override
  public Object value() {
    return value;
  }

  @Override
  public TimestampLiteral clone() {
    // The copy shares the same Timestamp object and provider with the original.
    return new TimestampLiteral(pt, value, provider);
  }

  StringBuilder toString(StringBuilder buf) {
    // The provider's formatted text is wrapped in single quotes after the TIMESTAMP keyword.
    return buf.append("TIMESTAMP '" + provider.toString(value) + '\'');
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }
}
