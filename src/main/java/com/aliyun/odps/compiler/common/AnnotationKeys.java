/*
 * Holds two string constants naming UDF hints: one for determinism and one for column forwarding.
 */
package com.aliyun.odps.compiler.common;

public class AnnotationKeys {
  public static final String IS_DETERMINISTIC_HINT_NAME = "odps.udf.hint.IsDeterministic";

  public static final String COLUMN_FORWARDING_HINT_NAME = "odps.udf.hint.ColumnForwarding";
}
