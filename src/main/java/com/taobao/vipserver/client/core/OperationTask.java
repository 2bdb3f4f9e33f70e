/*
 * Runs one server request described by an OperationInfo. The request is skipped if it is already
 * marked successful. Otherwise it calls VIPServerProxy.reqAPI and marks success only when no
 * Throwable escapes. Failures are just logged, so running the task again retries the request.
 */
package com.taobao.vipserver.client.core;

import com.taobao.vipserver.client.net.VIPServerProxy;

public class OperationTask implements Runnable {
    
    private OperationInfo operationInfo;
    
    public OperationTask(OperationInfo operationInfo) {
        this.operationInfo = operationInfo;
    }

    @Override
    public void run() {
        try {
            if (operationInfo.isSuccess()) {
                return;
            }
            VIPServerProxy.reqAPI(operationInfo.getAction(), operationInfo.getParams());
            operationInfo.setSuccess(true);
        } catch (Throwable e) {
            VIPClient.LOG.error("SERVER-OPERATION", "failed to req: " + operationInfo.getAction(), e);
        }
    }
    
}
