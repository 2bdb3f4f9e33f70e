/*
 * Runs one import session on a single table partition through the OTS client: it opens on the
 * first block, uploads blocks with bulkImportData, and closes or destroys the session on request.
 * The status starts CLOSED and becomes RUNNING on open. It becomes FULL at the configured size or
 * on a server size-limit error, and BAD_STATE when a failure leaves the server-side session in
 * doubt. Accepted blocks are kept so SessionManager can resend them after BAD_STATE. Server calls
 * retry using the DataTransferConfig counts and intervals, then give up with
 * DataChannelRuntimeException.
 */
package com.aliyun.openservices.ots.datachannel.wrapper.model;

import com.aliyun.openservices.ClientException;
import com.aliyun.openservices.ots.OTS;
import com.aliyun.openservices.ots.OTSException;
import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

import java.util.LinkedList;
import java.util.List;

public class Session {
    /**
     * Encoded bytes of one block, plus the size counted against the session limit. A dataSize of 0
     * skips the upload but still runs the fullness check.
     */
    public static class DataBlockBytes {
        public byte[] data;
        public int dataSize;
        
        public DataBlockBytes(byte[] bytes, int dataSize) {
            data = bytes;
            this.dataSize = dataSize;
        }
    }
    
    public enum SessionStatus {
        CLOSED,
        RUNNING,
        FULL,
        BAD_STATE
    }
    
    private String tableName;
    private PartitionDescriptor partitionDesc;
    private DataTransferConfig config;
    private SessionStatus status;
    private int totalDataSize;
    private OTS otsClient;
    private String sessionID;
    /**
     * Blocks the server accepted, in send order. getDataBlocks returns this live list, not a copy.
     */
    private List<DataBlockBytes> dataBlocks = new LinkedList<DataBlockBytes>();
    
    public Session(OTS otsClient,
                    String tableName, 
                    PartitionDescriptor partitionDesc, 
                    DataTransferConfig config) {
        this.otsClient = otsClient;
        this.tableName = tableName;
        this.partitionDesc = partitionDesc;
        totalDataSize = 0;
        this.config = config;
        setSessionStatus(SessionStatus.CLOSED);
    }
    
    public void sendDataBlock(DataBlockBytes data) throws SessionFullException, SessionBadStateException {
        // The status is read once, so after a lazy openSession the local copy still says CLOSED
        // and passes both checks to the upload.
        SessionStatus status = getSessionStatus();
        if (status == SessionStatus.CLOSED) {
            openSession();
        }
        if (status == SessionStatus.FULL) {
            throw new SessionFullException("The session is full.");
        }
        if (status == SessionStatus.BAD_STATE) {
            throw new SessionBadStateException("Session is in status of " + SessionStatus.BAD_STATE + ".");            
        }
        sendDataBlockImpl(data);
    }
    
    private void sendDataBlockImpl(DataBlockBytes data) throws SessionBadStateException, SessionFullException {
        // Only OTSException codes not mapped below lead to another attempt, after
        // handleOTSException has slept. Every other failure ends the loop by throwing.
        int retryCount = 0;
        while (true) {
            try {
                retryCount++;
                if (data.dataSize != 0) {
                    otsClient.bulkImportData(tableName, sessionID, partitionDesc.getPartitionID(), data.data);
                    // A block is recorded and counted only after the server accepts it, so a
                    // failed upload never enters dataBlocks.
                    dataBlocks.add(data);
                    totalDataSize += data.dataSize;
                }
                // With a limit of 100, blocks of 60 and 40 reach 100 and mark FULL, so the next
                // sendDataBlock throws SessionFullException.
                if (getDataSize() >= config.getMaxDataSizePerSession()) {
                    setSessionStatus(SessionStatus.FULL);
                }
                break;
            }
            catch (ClientException e) {
                // A client-side failure does not show whether the server stored the block, so the
                // session goes straight to BAD_STATE with no retry.
                toBadState("Session may be in unexpected status.");
            } 
            catch (OTSException e) {
                // shouldRetry runs first, so once attempts run out every code, even
                // OUT_OF_SIZE_LIMIT, ends as DataChannelRuntimeException. With maxRetryCount 3,
                // the fourth failure throws.
                shouldRetry(e, retryCount);
                handleOTSException(e);
                
                String errorCode = e.getErrorCode();
                // Exceptions thrown in these branches are not caught by the sibling catch
                // (Exception) clause, so they reach the caller unchanged.
                if (errorCode.equals(OTSErrorCodes.SESSION_NOT_EXIST)) {
                    toBadState("Session has been unexpected closed.");
                }
                else if (errorCode.equals(OTSErrorCodes.BAD_SESSION_STATUS)
                        || errorCode.equals(OTSErrorCodes.PARAMETER_INVALID)) {
                    toBadState("Session is in bad status.");
                }
                else if (errorCode.equals(OTSErrorCodes.STORAGE_TIMEOUT)) {
                    toBadState("Operation is timeout.");
                }
                else if (errorCode.equals(OTSErrorCodes.OUT_OF_SIZE_LIMIT)) {
                    // The rejected block is not recorded, so the caller must resend it in a new
                    // session.
                    setSessionStatus(SessionStatus.FULL);
                    throw new SessionFullException("The session is full.");
                }
            }
            catch (Exception e) {
                throw new DataChannelRuntimeException(e.getMessage(), e);
            }
        }
    }

    /**
     * Only a CLOSED session may open, so a RUNNING, FULL or BAD_STATE session never gets a second
     * server session.
     */
    public void openSession() throws SessionBadStateException { 
        if (status != SessionStatus.CLOSED) {
            throw new SessionBadStateException("Session is not in status of " + SessionStatus.CLOSED + ".");
        }
        openSessionImpl();
    }

    /**
     * Unlike uploads, this retries client errors too, waiting retryInterval. Status becomes
     * RUNNING only after sessionID is set.
     */
    private void openSessionImpl() {
        int retryCount = 0;
        while (true) {
            try {
                retryCount++;
                sessionID = otsClient.openSession(tableName, partitionDesc, DataTransferType.IMPORT);
                break;
            }    
            catch (ClientException e) {
                shouldRetry(e, retryCount);
                sleepBeforeRetry(config.getRetryInterval());
            }
            catch (OTSException e) {
                shouldRetry(e, retryCount);
                handleOTSException(e);
            }
            catch (Exception e) {
                throw new DataChannelRuntimeException(e.getMessage(), e);
            }
        }
        setSessionStatus(SessionStatus.RUNNING);
    } 
    
    /**
     * A CLOSED session throws DataChannelRuntimeException and a BAD_STATE one throws
     * SessionBadStateException. RUNNING and FULL sessions may close.
     */
    public void closeSession() throws SessionBadStateException {
        if (getSessionStatus() == SessionStatus.CLOSED) {
            throw new DataChannelRuntimeException("This session has already been closed.");
        }
        if (getSessionStatus() == SessionStatus.BAD_STATE) {
            throw new SessionBadStateException("Session is in status of " + SessionStatus.BAD_STATE + ".");
        }
        closeSessionImpl();
    }
    
    /**
     * Makes a single attempt: any client or server error marks BAD_STATE and throws, and the
     * accepted blocks remain available through getDataBlocks.
     */
    private void closeSessionImpl() throws SessionBadStateException {
        try {
            otsClient.closeSession(tableName, sessionID, partitionDesc.getPartitionID());
            setSessionStatus(SessionStatus.CLOSED);
        } catch (ClientException e) {
            toBadState("Session may be in unexpected status.");
        } catch (OTSException e) {
            toBadState("Session may be in unexpected status.");
        } catch (Exception e) {
            throw new DataChannelRuntimeException(e.getMessage(), e);
        }
    }
    
    /**
     * Uses the same status guards as closeSession, but calls destroySession, which is retried
     * until it succeeds or the server reports the session missing.
     */
    public void destroySession() throws SessionBadStateException {
        if (getSessionStatus() == SessionStatus.CLOSED) {
            throw new DataChannelRuntimeException("This session has already been closed.");
        }
        if (getSessionStatus() == SessionStatus.BAD_STATE) {
            throw new SessionBadStateException("Session is in status of " + SessionStatus.BAD_STATE + ".");
        }
        destroySessionImpl();
    }

    private void destroySessionImpl() {
        int retryCount = 0;
        while (true) {
            try {
                retryCount++;
                otsClient.destroySession(tableName, sessionID, partitionDesc.getPartitionID());
                break;
            } catch (ClientException e) {
                shouldRetry(e, retryCount);
                sleepBeforeRetry(config.getRetryInterval());
            }
            catch (OTSException e) {
                shouldRetry(e, retryCount);
                handleOTSException(e);
                
                // A session that no longer exists counts as destroyed.
                String errorCode = e.getErrorCode();
                if (errorCode.equals(OTSErrorCodes.SESSION_NOT_EXIST)) {
                    break;
                }
            }
            catch (Exception e) {
                throw new DataChannelRuntimeException(e.getMessage(), e);
            }
        }
        // Reached only on success or SESSION_NOT_EXIST. Every other exit from the loop throws and
        // leaves the status unchanged.
        setSessionStatus(SessionStatus.CLOSED);
    }
    
    public int getDataSize() {
        return totalDataSize;
    }
    
    public List<DataBlockBytes> getDataBlocks() {
        return dataBlocks;
    }

    private void setSessionStatus(SessionStatus status) {
        this.status = status;
    }
    
    public SessionStatus getSessionStatus() {
        return status;
    }
    
    public boolean isClosed() {
        return getSessionStatus() == SessionStatus.CLOSED;
    }
    
    /**
     * Throws once the attempt count passes maxRetryCount, so a maxRetryCount of 2 allows three
     * attempts. Otherwise it returns and the caller waits.
     */
    private void shouldRetry(Exception e, int retryCount) {
        if (retryCount > config.getMaxRetryCount()) {
            throw new DataChannelRuntimeException(e.getMessage(), e);
        }
    }
    
    private void toBadState(String message) throws SessionBadStateException {
        setSessionStatus(SessionStatus.BAD_STATE);
        throw new SessionBadStateException(message);
    }
    
    /**
     * Chooses the wait before the next attempt: the failover interval for PARTITION_NOT_READY,
     * STORAGE_INTERNAL_ERROR and STORAGE_TIMEOUT, and retryInterval for any other code.
     * OPERATION_FORBIDDEN is never retried.
     */
    private void handleOTSException(OTSException e) {
        String errorCode = e.getErrorCode();
        if (errorCode.equals(OTSErrorCodes.PARTITION_NOT_READY)) {
            sleepBeforeRetry(config.getRetryIntervalIfOTSFailover());
        }
        else if(errorCode.equals(OTSErrorCodes.STORAGE_INTERNAL_ERROR)) {
            sleepBeforeRetry(config.getRetryIntervalIfOTSFailover());
        }
        else if (errorCode.equals(OTSErrorCodes.STORAGE_TIMEOUT)) {
            sleepBeforeRetry(config.getRetryIntervalIfOTSFailover());
        }
        else if(errorCode.equals(OTSErrorCodes.OPERATION_FORBIDDEN)) {
            throw new DataChannelRuntimeException(e.getMessage(), e);
        }
        else {
            sleepBeforeRetry(config.getRetryInterval());        
        }
    }
    
    /**
     * An interruption becomes DataChannelRuntimeException, which ends whichever retry loop is
     * waiting.
     */
    private void sleepBeforeRetry(int interval) {
        try {
            Thread.sleep(interval);
        } 
        catch (InterruptedException e) {
            throw new DataChannelRuntimeException(e.getMessage(), e);
        }        
    }
}
