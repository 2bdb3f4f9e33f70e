package com.aliyun.odps.udf.runtime;

/**
 * Marker interface for un-retryable exceptions
 */
public interface Unretryable {

}
