/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class LockedByOthersException extends BaseException {
    public LockedByOthersException(String msg) {
        super(msg);
    }
}
