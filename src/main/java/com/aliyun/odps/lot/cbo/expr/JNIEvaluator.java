/*
 * Loads two native libraries when the class initializes and declares one native string-to-string
 * evaluate method.
 */
package com.aliyun.odps.lot.cbo.expr;

public class JNIEvaluator {
  static {
    System.loadLibrary("planner_hack_erpc");
    System.loadLibrary("planner_expr_evaluator");
  }

  static native String evaluate(String expression);
}
