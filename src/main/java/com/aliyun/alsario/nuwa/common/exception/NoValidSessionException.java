/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class NoValidSessionException extends BaseException {
    public NoValidSessionException(String msg) {
        super(msg);
    }
}
