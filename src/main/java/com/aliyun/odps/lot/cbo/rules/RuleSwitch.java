/*
 * Marks a RuleConfig field with the OptimizerConfig getter that switches it; black picks exclude
 * over include, and anti inverts the test.
 */
package com.aliyun.odps.lot.cbo.rules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RuleSwitch {
  String value();

  boolean black() default true;

  boolean anti() default false;
}
