/*
 * Precedence levels from 5 to 100. OperatorType implements this interface to use them without
 * qualification, giving indexing the smallest level and OR the largest.
 */
package com.aliyun.odps.compiler.operator;

/**
 * Operator定义
 */
interface OperatorPrecedence {
  static final int PRECEDENCE_5  =   5;
  static final int PRECEDENCE_10  =10;
  static final int PRECEDENCE_20 = 20;
  static final int PRECEDENCE_30 = 30;
  static final int PRECEDENCE_40 = 40;
  static final int PRECEDENCE_50 = 50;
  static final int PRECEDENCE_60 = 60;
  static final int PRECEDENCE_70 = 70;
  static final int PRECEDENCE_80 = 80;
  static final int PRECEDENCE_90 = 90;
  static final int PRECEDENCE_100 = 100;
}
