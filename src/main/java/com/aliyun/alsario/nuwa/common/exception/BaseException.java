/*
 * Common checked Exception parent of the error types here, holding only a message.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class BaseException extends Exception {
    public BaseException(String msg) {
        super(msg);
    }
}
