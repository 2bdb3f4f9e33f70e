/*
 * Wraps one SessionManager.sendDataBlock call in a Callable, so an executor can run it and return
 * a BlockSendResult instead of throwing.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

import java.util.concurrent.Callable;

public class BlockSender implements Callable<BlockSendResult> {

    private SessionManager sessionManager;
    private Session.DataBlockBytes dataBlock;
    private boolean closeSession;

    public BlockSender(SessionManager sm, Session.DataBlockBytes db, boolean closeSession) {
        sessionManager = sm;
        dataBlock = db;
        this.closeSession = closeSession;
    }

    /**
     * No Exception escapes this method. A DataChannelRuntimeException is returned as it is, and
     * any other Exception is wrapped in one.
     */
    @Override
    public BlockSendResult call(){
        try {
            sessionManager.sendDataBlock(dataBlock, closeSession);
            return BlockSendResult.createSucceedResult();
        }
        catch (DataChannelRuntimeException e) {
            return BlockSendResult.createFailResult(e);
        }
        catch (Exception e) {
            return BlockSendResult.createFailResult(new DataChannelRuntimeException(e.getMessage(), e));
        }
    }
}
