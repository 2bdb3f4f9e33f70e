/*
 * Prepares an encrypting load task from an EncryptLoadRequest. The constructor keeps the request
 * and load context, records the method name, and asks EncryptFactory for an EncryptUtil built from
 * the request's protocol type and spec. If that build throws, construction fails rather than
 * leaving an executor without an encrypt instance. call returns null.
 */
package com.alibaba.dt.wuliang.core.loader.executor.callable;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.loader.executor.LoadContext;
import com.alibaba.dt.wuliang.core.request.EncryptLoadRequest;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MysqlEncryptLoaderExecutor extends BaseEncryptLoadExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(MysqlEncryptLoaderExecutor.class);

    // request
    private EncryptLoadRequest encryptLoadRequest;
    private LoadContext loadContext;

    // encrypt task
    private String methodName;
    private EncryptUtil encryptUtil;

    public MysqlEncryptLoaderExecutor(EncryptLoadRequest encryptLoadRequest, LoadContext loadContext) throws WuliangException {
        super(null);
        this.encryptLoadRequest = encryptLoadRequest;
        this.loadContext = loadContext;

        ProtocolType protocolType = encryptLoadRequest.getProtocolType();
        final String methodName = encryptLoadRequest.getMethodName();
        this.methodName = methodName;

        Spec spec = encryptLoadRequest.getSpec();
        try {
            // 加密实例
            this.encryptUtil = EncryptFactory.buildEncrypt(protocolType, spec);

        } catch (Exception e) {
            LOG.error("Error create method ", e);
            // The caught exception goes only to the log; the thrown WuliangException carries a
            // fixed message and code without it as cause.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Build downLoad thread error!");
        }
        LOG.info("Init with load context {}", loadContext);
    }


    @Override
    public Long call() throws Exception {

        return null;
    }
}
