/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class ConnectionLostException extends BaseException {
    public ConnectionLostException(String msg) {
        super(msg);
    }
}
