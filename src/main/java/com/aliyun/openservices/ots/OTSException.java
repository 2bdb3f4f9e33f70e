/*
 * Failure reported by the service. It carries the error code plus the request id and host id of
 * the failing call, all handed unchanged to ServiceException. Callers choose how to react by the
 * code.
 */
package com.aliyun.openservices.ots;

import com.aliyun.openservices.ServiceException;

/**
 * OTS服务返回的错误。错误码见 getErrorCode()，例如：
 * <ul>
 * <li>OTSStorageObjectNotExist：请求的表（或表组）不存在；</li>
 * <li>OTSStorageObjectAlreadyExist：要创建的表（或表组）已存在；</li>
 * <li>OTSConditionCheckFail：写入时的行存在性检查（INSERT / UPDATE）不满足；</li>
 * <li>OTSParameterInvalid：请求参数不合法；</li>
 * <li>OTSTransactionNotExist：事务不存在或已结束；</li>
 * <li>OTSAuthFailed：签名或访问密钥不正确；</li>
 * <li>数据通道的错误码见 datachannel.wrapper.model.OTSErrorCodes。</li>
 * </ul>
 */
public class OTSException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public OTSException(String errorCode, String message, String requestId, String hostId) {
        super(errorCode, message, requestId, hostId);
    }
}
