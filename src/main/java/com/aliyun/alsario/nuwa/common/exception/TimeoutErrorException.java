/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class TimeoutErrorException extends BaseException {
    public TimeoutErrorException(String msg) {
        super(msg);
    }
}
