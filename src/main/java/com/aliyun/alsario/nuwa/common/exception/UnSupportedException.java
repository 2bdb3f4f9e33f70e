/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class UnSupportedException extends BaseException {
    public UnSupportedException(String msg) {
        super(msg);
    }
}
