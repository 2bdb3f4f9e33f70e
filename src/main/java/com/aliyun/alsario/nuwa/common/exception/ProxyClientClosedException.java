/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class ProxyClientClosedException extends BaseException {
    public ProxyClientClosedException(String msg) {
        super(msg);
    }
}
