/*
 * Holds the outcome of sending one block: a success flag and, on failure, the exception. The
 * constructor is private, so results come only from the two factories, and a success always
 * carries a null exception.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

public class BlockSendResult {

    private boolean succeeded;
    private DataChannelRuntimeException exp;

    private BlockSendResult(boolean succeed, DataChannelRuntimeException e) {
        succeeded = succeed;
        exp = e;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public DataChannelRuntimeException getException() {
        return exp;
    }

    public static BlockSendResult createSucceedResult() {
        return new BlockSendResult(true, null);
    }

    public static BlockSendResult createFailResult(DataChannelRuntimeException e) {
        return new BlockSendResult(false, e);
    }
}
