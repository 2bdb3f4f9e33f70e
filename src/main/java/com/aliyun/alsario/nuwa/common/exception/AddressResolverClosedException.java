/*
 * Checked BaseException subtype that carries only a message string.
 */
package com.aliyun.alsario.nuwa.common.exception;

public class AddressResolverClosedException extends BaseException {
    public AddressResolverClosedException(String msg) {
        super(msg);
    }
}
