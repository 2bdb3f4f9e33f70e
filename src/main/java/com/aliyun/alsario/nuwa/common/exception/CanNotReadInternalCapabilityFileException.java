/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class CanNotReadInternalCapabilityFileException extends BaseException {
    public CanNotReadInternalCapabilityFileException(String msg) {
        super(msg);
    }
}
