/*
 * Unchecked exception recording where an unexpected escape sequence starts and how many characters
 * it spans.
 */
package com.aliyun.odps.compiler;

public class UnexpectedEscapeSequenceException extends RuntimeException {

    int           offset;

    int           length;

    public UnexpectedEscapeSequenceException(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }
}
