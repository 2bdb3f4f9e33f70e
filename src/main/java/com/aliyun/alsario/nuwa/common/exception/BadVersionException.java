/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class BadVersionException extends BaseException {
    public BadVersionException(String msg) {
        super(msg);
    }
}
