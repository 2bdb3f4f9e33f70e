/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class InvalidPathException extends BaseException {
    public InvalidPathException(String msg) {
        super(msg);
    }
}
