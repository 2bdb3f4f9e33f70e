/*
 * Sends blocks for one partition through a chain of Session objects, replacing a session when it
 * is FULL or in BAD_STATE. A BAD_STATE session's accepted blocks are resent ahead of the pending
 * block. After too many SessionException passes, sendDataBlock destroys the current session and
 * rethrows.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

import com.aliyun.common.utils.CodingUtils;
import com.aliyun.openservices.ots.OTS;
import com.aliyun.openservices.ots.OTSClient;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

import java.util.LinkedList;
import java.util.List;

public class SessionManager {

    private OTS otsClient;
    private String tableName;
    private PartitionDescriptor partitionDesc;
    private Session currentSession;
    private DataTransferConfig config;
    private long totalDataSize = 0L;

    public SessionManager(OTSClient otsClient, String tableName,
            PartitionDescriptor partitionDesc, DataTransferConfig config) {
        CodingUtils.assertParameterNotNull(otsClient, "otsClient");
        CodingUtils.assertParameterNotNull(tableName, "tableName");
        CodingUtils.assertParameterNotNull(partitionDesc, "partitionDesc");
        CodingUtils.assertParameterNotNull(config, "config");

        this.otsClient = otsClient;
        this.tableName = tableName;
        this.partitionDesc = partitionDesc;
        this.config = config;
        // The first session starts CLOSED and opens on its first sendDataBlock.
        currentSession = createSession();
    }

    public void sendDataBlock(Session.DataBlockBytes dataBlock, boolean closeAfter) {
        try {
            sendDataBlockImpl(dataBlock, closeAfter); 
        }
        catch (DataChannelRuntimeException e) {
            destroySessionSilently(currentSession);
            throw e;
        }
    }

    private void sendDataBlockImpl(Session.DataBlockBytes dataBlock, boolean closeAfter) {
        List<Session.DataBlockBytes> blocksToSend = new LinkedList<Session.DataBlockBytes>();
        blocksToSend.add(dataBlock);
        int retryCount = 0;

        while (true) {
            try {
                retryCount++;

                // If closing fails, the session turns BAD_STATE, and the caught
                // SessionBadStateException sends the loop round to the resend branch.
                if (currentSession.getSessionStatus() == Session.SessionStatus.FULL) {
                    currentSession.closeSession();
                    currentSession = createSession();
                }

                // Blocks already sent in a broken session are resent in a fresh one.
                if (currentSession.getSessionStatus() == Session.SessionStatus.BAD_STATE) {
                    // failureBlocks is the old session's own list, so the accepted blocks stay
                    // first and in order. For example, accepted A and B plus pending C gives A, B,
                    // C.
                    List<Session.DataBlockBytes> failureBlocks = currentSession.getDataBlocks();
                    failureBlocks.addAll(blocksToSend);
                    blocksToSend = failureBlocks;
                    destroySessionSilently(currentSession);
                    currentSession = createSession();
                }

                while (blocksToSend.size() != 0) {
                    // A block leaves the list only after it is sent. On a SessionException the
                    // unsent blocks wait for the next pass, with the failing block first.
                    currentSession.sendDataBlock(blocksToSend.get(0));
                    blocksToSend.remove(0);
                }

                if (closeAfter) {
                    if (!currentSession.isClosed()) {
                        currentSession.closeSession();
                    }
                }
                
                // Only the caller's block is counted, once, even if blocks were resent.
                totalDataSize += dataBlock.dataSize;
                break;
            }
            catch (SessionException e) {
                // retryCount counts passes that ended in SessionException. With maxRetryCount 3,
                // the fourth such pass throws.
                if (retryCount > config.getMaxRetryCount()) {
                    throw new DataChannelRuntimeException(e.getMessage(), e);
                }
            }
        }
    }

    private Session createSession() {
        return new Session(otsClient, tableName, partitionDesc, config);
    }
    
    private void destroySessionSilently(Session session) {
        try {
            session.destroySession();
        }
        catch (Exception e) {}
    }

    public long getTotalDataSize() {
        return totalDataSize;
    }
}
