/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class UnknownException extends BaseException {
    public UnknownException(String msg) {
        super(msg);
    }
}
