package com.aliyun.openservices.ots;

import com.aliyun.openservices.ots.model.datachannel.DataTransferType;
import com.aliyun.openservices.ots.model.datachannel.PartitionDescriptor;

/**
 * OTS的同步访问接口（数据通道的会话）。服务返回的错误抛出 OTSException，请求发送失败抛出 ClientException
 */
public interface OTS {

    /**
     * Opens a data transfer session on one partition and returns its id.
     */
    String openSession(String tableName, PartitionDescriptor partitionDescriptor, DataTransferType type);

    /**
     * This takes the session id returned by openSession and the partition the session was opened
     * on.
     */
    void closeSession(String tableName, String sessionID, String partitionID);

    /**
     * This takes the same three identifiers as closeSession.
     */
    void destroySession(String tableName, String sessionID, String partitionID);

    /**
     * Sends one serialized DataBlock.DenseDataBlock into an open import session.
     */
    void bulkImportData(String tableName, String sessionID, String partitionID, byte[] protocolBufferBytes);
}
