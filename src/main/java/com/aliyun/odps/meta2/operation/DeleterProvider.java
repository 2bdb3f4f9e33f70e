/*
 * Operation provider specialized to the raw Deleter type.
 */
package com.aliyun.odps.meta2.operation;

public interface DeleterProvider extends OperationProvider<Deleter> {
}
