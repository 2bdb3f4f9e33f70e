/*
 * Checked BaseException subtype carrying only a message; callers tell it apart by type.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class FileExistException extends BaseException {
    public FileExistException(String msg) {
        super(msg);
    }
}
