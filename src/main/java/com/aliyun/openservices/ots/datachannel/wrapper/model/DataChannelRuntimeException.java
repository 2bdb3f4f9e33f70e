/*
 * Unchecked exception that the session and sender code throw, or wrap lower-level failures in.
 * RowsNotSortedException extends it.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

public class DataChannelRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 8933951279425180633L;

    public DataChannelRuntimeException() {
        super();
    }

    public DataChannelRuntimeException(String message) {
        super(message);
    }

    public DataChannelRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

}
