/*
 * Adds only a distinct type to DataChannelRuntimeException, so catches of the parent, as in
 * BlockSender.call and SessionManager.sendDataBlock, also catch it.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

public class RowsNotSortedException extends DataChannelRuntimeException {
   
    private static final long serialVersionUID = -5249525022548005648L;
    
    public RowsNotSortedException() {
        super();
    }

    public RowsNotSortedException(String message) {
        super(message);
    }

    public RowsNotSortedException(String message, Throwable cause) {
        super(message, cause);
    }

}
