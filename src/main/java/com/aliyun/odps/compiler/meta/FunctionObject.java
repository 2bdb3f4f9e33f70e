package com.aliyun.odps.compiler.meta;

/**
 * Function that also carries a Java object.
 */
public interface FunctionObject extends Function {
  /**
   * get java object for given function.
   */
  Object getObject();
}
