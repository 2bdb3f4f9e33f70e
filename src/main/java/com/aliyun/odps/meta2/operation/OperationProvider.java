/*
 * Generic lookup of an operation object by its string type key.
 */
package com.aliyun.odps.meta2.operation;

public interface OperationProvider<T> {

  public T getOperation(String type);
}
