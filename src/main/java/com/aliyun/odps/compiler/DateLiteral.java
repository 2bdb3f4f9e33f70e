/*
 * A DATE literal node whose type is always DATE. It prints as DATE '...' using the provider's text
 * form of the value.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.type.DateType;

public class DateLiteral extends Literal {

    java.sql.Date value;

    BuiltInDateTimeFunctionProvider provider;

    public DateLiteral(
        ParseTreeInfo pt,
        java.sql.Date date,
        BuiltInDateTimeFunctionProvider provider) {
      super(pt);
      this.value = date;
      this.provider = provider;
    }

    @Override
    public DateType type() {
      return DateType.DATE;
    }

    @Override
    public java.sql.Date value() {
      return value;
    }

    /**
     * The copy shares the same date and provider objects with the original.
     */
    @Override
    public DateLiteral clone() {
      return new DateLiteral(pt, value, provider);
    }

    /**
     * Appends to the given buffer and returns it, so calls can chain.
     */
    public StringBuilder toString(StringBuilder buf) {
      return buf.append("DATE '").append(provider.toString(value)).append('\'');
    }

    @Override
    public String toString() {
      return toString(new StringBuilder()).toString();
    }
  }
