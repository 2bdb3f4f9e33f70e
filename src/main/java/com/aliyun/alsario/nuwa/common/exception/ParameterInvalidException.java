/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class ParameterInvalidException extends BaseException {
    public ParameterInvalidException(String msg) {
        super(msg);
    }
}
