package com.aliyun.odps.compiler.exception;

/**
 * Odps Job Cancelled Exception
 *
 */
public class OdpsJobCancelledException extends RuntimeException {
}
