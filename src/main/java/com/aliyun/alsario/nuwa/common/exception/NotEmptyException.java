/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class NotEmptyException extends BaseException {
    public NotEmptyException(String msg) {
        super(msg);
    }
}
