package com.aliyun.odps.udf.runtime;

/**
 * Marker interface for retryable exceptions.
 */
public interface Retryable {

}
