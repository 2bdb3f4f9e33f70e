/*
 * Gives each SQL operator a precedence level, a display text and an operand layout. The shorter
 * constructors fill the gaps with a null text and the binary layout. Because of that, operatorText
 * falls back to the constant's own name when no text was given, so LIKE and AND display as their
 * names.
 */
package com.aliyun.odps.compiler.operator;

public enum OperatorType implements OperatorPrecedence {

  INDEX(PRECEDENCE_5, "[]", Mode.BINARY),
  /**
   * Text alone does not identify an operator: PLUS and ADD both show "+", and NEG and SUBTRACT
   * both show "-"; only the mode tells them apart.
   */
  PLUS(PRECEDENCE_10, "+", Mode.UNARY),
  NEG(PRECEDENCE_10, "-", Mode.UNARY),
  BITNOT(PRECEDENCE_10, "~", Mode.UNARY),
  IS_NULL(PRECEDENCE_20, "IS NULL", Mode.UNARY_SUFFIX),
  IS_NOT_NULL(PRECEDENCE_20, "IS NOT NULL", Mode.UNARY_SUFFIX),
  BITXOR(PRECEDENCE_30,"^"),
  MULTIPLY(PRECEDENCE_40, "*"),
  DIVIDE(PRECEDENCE_40, "/"),
  MOD(PRECEDENCE_40,"%"),
  PMOD(PRECEDENCE_40),
  DIV(PRECEDENCE_40),
  ADD(PRECEDENCE_50, "+"),
  SUBTRACT(PRECEDENCE_50, "-"),
  BITAND(PRECEDENCE_60, "&"),
  BITOR(PRECEDENCE_60, "|"),
  EQUAL(PRECEDENCE_70, "="),
  EQUAL_NS(PRECEDENCE_70, "<=>"),
  GT(PRECEDENCE_70, ">"),
  GE(PRECEDENCE_70, ">="),
  LT(PRECEDENCE_70, "<"),
  LE(PRECEDENCE_70, "<="),
  NE(PRECEDENCE_70, "<>"),
  LIKE(PRECEDENCE_70),
  NOT_LIKE (PRECEDENCE_70, "NOT LIKE"),
  RLIKE(PRECEDENCE_70),
  NOT_RLIKE(PRECEDENCE_70, "NOT RLIKE"),
  BETWEEN(PRECEDENCE_70, Mode.TERNARY),
  NOT_BETWEEN(PRECEDENCE_70, "NOT BETWEEN", Mode.TERNARY),
  NOT(PRECEDENCE_80, Mode.UNARY),
  AND(PRECEDENCE_90),
  OR(PRECEDENCE_100);

  public enum Mode {
    UNARY, // op + operand
    UNARY_SUFFIX, // operand + op
    BINARY,
    TERNARY,
  }

  Mode mode;
  String text;
  int precedence;

  OperatorType(int precedence) {
    this(precedence, null, Mode.BINARY);
  }

  OperatorType(int precedence, String text) {
    this(precedence, text, Mode.BINARY);
  }

  OperatorType(int precedence, Mode mode) {
    this(precedence, null, mode);
  }

  OperatorType(int precedence, String text, Mode mode) {
    this.precedence = precedence;
    this.mode = mode;
    this.text = text;
  }

  public Mode getMode() {
    return mode;
  }

  public String getText() {
    return text;
  }

  public int getPrecedence() {
    return precedence;
  }

  /**
   * Enum's own toString gives the constant name, so PMOD yields "PMOD" while NOT_LIKE yields "NOT
   * LIKE".
   */
  public String operatorText() {
    return text != null ? text : super.toString();
  }
}
