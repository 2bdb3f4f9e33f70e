/*
 * Contract for a check that tells whether one function argument passes.
 */
package com.aliyun.odps.compiler.function;

public interface ArgumentValidator {
  /**
   * 函数参数校验器, 返回参数是否通过校验
   */
  boolean test(Object obj);
}
