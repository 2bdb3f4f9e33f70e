package com.aliyun.odps.udf.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation class for specifing a customized evaluate. This annotation
 * should be put on a class implementing {@link com.aliyun.odps.udf.Evaluate}
 * or {@link com.aliyun.odps.udf.AdvancedEvaluate} or
 * {@link com.aliyun.odps.udf.GenericEvaluate}
 * or {@link com.aliyun.odps.udf.UDTF},
 * or {@link com.aliyun.odps.udf.UDAF},
 * 
 * For example:
 * 
 * <pre>
 * <code>
 * &#064;UdfProperty(isDeterministic = true) public class MyFuncs extends UDF {
 *
 *  public String evaluate(String strFalse) {
 *
 *    return strFalse;
 *  }
 *
 * }
 * </code>
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UdfProperty {
  /**
   * Defaults to false, so a function counts as non-deterministic unless it opts in explicitly.
   */
  boolean isDeterministic() default false;
}
