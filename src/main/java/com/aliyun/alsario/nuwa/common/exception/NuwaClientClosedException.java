/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class NuwaClientClosedException extends BaseException {
    public NuwaClientClosedException(String msg) {
        super(msg);
    }
}
