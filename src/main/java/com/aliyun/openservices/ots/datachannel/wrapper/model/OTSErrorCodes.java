package com.aliyun.openservices.ots.datachannel.wrapper.model;

/**
 * 此类包含了数据通道可能生成的错误码。
 *
 */
public class OTSErrorCodes {

    /**
     * Session不存在。
     */
    public static final String SESSION_NOT_EXIST = "OTSStorageSessionNotExist";

    /**
     * Session状态非法。
     */
    public static final String BAD_SESSION_STATUS = "OTSStorageBadSessionStatus";

    /**
     * 请求参数错误。
     */
    public static final String PARAMETER_INVALID = "OTSStorageParameterInvalid";

    /**
     * 超过大小限制。
     */
    public static final String OUT_OF_SIZE_LIMIT = "OTSStorageOutOfTransactionDataSizeLimit";

    /**
     * Partition未就绪。
     */
    public static final String PARTITION_NOT_READY = "OTSStoragePartitionNotReady";

    /**
     * 内部错误。
     */
    public static final String STORAGE_INTERNAL_ERROR = "OTSStorageInternalError";

    /**
     * 数据写超时。
     */
    public static final String STORAGE_TIMEOUT = "OTSStorageTimeout";
    
    /**
     * 该分区不能写或读数据。
     */
    public static final String OPERATION_FORBIDDEN = "OTSOperationForbidden";
}
