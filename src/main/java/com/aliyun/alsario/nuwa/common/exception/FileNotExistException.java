/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class FileNotExistException extends BaseException {
    public FileNotExistException(String msg) {
        super(msg);
    }
}
