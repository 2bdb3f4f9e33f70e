/*
 * Carries the outcome of one executed statement: error code and message, result text, query and
 * DDL instance ids, privilege DDL response.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.alsario.odps.metadata.catalog.api.PrivilegeDDLRsp;

public class ExecuteResult {
    public int errorCode;
    public String errorMsg;
    public String result;
    public String queryId;
    public String ddlInstanceId;

    public int resultFormat = 0;

    // privilege ddl response
    public PrivilegeDDLRsp privRsp;

    ExecuteResult() {
    }
}
