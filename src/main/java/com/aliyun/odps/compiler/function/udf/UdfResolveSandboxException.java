package com.aliyun.odps.compiler.function.udf;

/**
 * UDF在resolve时出现异常
 */
public class UdfResolveSandboxException extends RuntimeException {
}
