/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class NotEphemeralFileException extends BaseException {
    public NotEphemeralFileException(String msg) {
        super(msg);
    }
}
