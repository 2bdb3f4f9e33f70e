/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class FailedFutureException extends BaseException {
    public FailedFutureException(String msg) {
        super(msg);
    }
}
