package com.aliyun.odps.meta2.operation;

/**
 * Provides Loader instances through OperationProvider.
 */
public interface LoaderProvider extends OperationProvider<Loader> {
}
