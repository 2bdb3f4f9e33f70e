/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class InvalidClusterException extends BaseException {
    public InvalidClusterException(String msg) {
        super(msg);
    }
}
