/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class ProxyErrorException extends BaseException {
    public ProxyErrorException(String msg) {
        super(msg);
    }
}
