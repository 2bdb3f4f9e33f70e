package com.aliyun.odps.compiler.function;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 如果函数参数个数可变，且最后一个参数类型匹配所有可能的参数个数时用该标注标注该最后个参数可
 * 用来获取签名信息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface VarArgs {
  /**
   * 参数列表的最少元素个数
   */
  int minCount() default 0;
}
