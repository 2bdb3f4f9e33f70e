/*
 * Holds a DECIMAL constant whose type (precision and scale) is derived once from the value via
 * DecimalUtil in the constructor. Clone rebuilds the literal from the value, so the type is
 * recomputed.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.builtin.odps.DecimalUtil;
import com.aliyun.odps.compiler.type.DecimalType;

import java.math.BigDecimal;

public final class DecimalLiteral extends Literal {
  private BigDecimal value;

  private DecimalType type;

  public DecimalLiteral(ParseTreeInfo pt, BigDecimal value) {
    super(pt);
    this.value = value;
    this.type = DecimalType.create(DecimalUtil.precision(value), DecimalUtil.scale(value));
  }

  @Override
  public DecimalType type() {
    return type;
  }

  @Override
  public BigDecimal value() {
    return value;
  }

  @Override
  public DecimalLiteral clone() {
    return new DecimalLiteral(pt, value);
  }

  @Override
  public String toString() {
    // Printed as the trimmed value followed by the BD suffix.
    return DecimalUtil.trim(value()) + "BD";
  }
}
