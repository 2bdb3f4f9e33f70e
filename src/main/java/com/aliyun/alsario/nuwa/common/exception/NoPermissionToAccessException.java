/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class NoPermissionToAccessException extends BaseException {
    public NoPermissionToAccessException(String msg) {
        super(msg);
    }
}
