package com.aliyun.odps.udf.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation class for specifying which input columns are forwarded to the output,
 * either all of them or a comma separated list of column names.
 *
 * Example of UDTF function:
 * &#064;ColumnForwarding(forwardedColumns = "a,b,c") public class MyFuncs extends UDTF {
 * }
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnForwarding {
  /**
   * When true, every input column is forwarded and forwardedColumns is expected to stay empty;
   * names are comma separated.
   */
  boolean allColumns() default false;
  String forwardedColumns() default "";
}
