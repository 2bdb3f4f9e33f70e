/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class LockLostException extends BaseException {
    public LockLostException(String msg) {
        super(msg);
    }
}
