/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class DirectoryNotExistException extends BaseException {
    public DirectoryNotExistException(String msg) {
        super(msg);
    }
}
