/*
 * Signals an operator variant this runtime rejects, as thrown by ApplyDesc.
 */
package com.aliyun.odps.runtime;

import com.aliyun.odps.udf.runtime.ExecutionException;

public class UnsupportedOperatorException extends ExecutionException {
}
