/*
 * Checked BaseException subtype; it holds nothing beyond its message text.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class FileContentChangedException extends BaseException {
    public FileContentChangedException(String msg) {
        super(msg);
    }
}
