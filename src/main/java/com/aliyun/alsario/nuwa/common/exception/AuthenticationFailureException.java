/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class AuthenticationFailureException extends BaseException {
    public AuthenticationFailureException(String msg) {
        super(msg);
    }
}
