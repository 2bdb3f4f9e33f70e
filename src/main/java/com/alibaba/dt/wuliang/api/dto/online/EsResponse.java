/*
 * Holds an ES query result as a result code, a message and a JSON result string, under the empty
 * online response base type.
 */
package com.alibaba.dt.wuliang.api.dto.online;

/**
 * es查询结果
 *
 */
public class EsResponse extends BaseOnlineResponse {
    int resultCode;
    String queryMsg;
    String jsonResult;

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }

    /**
     * A new response starts with code 0 and message OK until a setter changes them.
     */
    public EsResponse(){
        this(0,"OK");
    }

    public EsResponse(int resultCode,String queryMsg){
        this.resultCode=resultCode;
        this.queryMsg=queryMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getQueryMsg() {
        return queryMsg;
    }

    public void setQueryMsg(String queryMsg) {
        this.queryMsg = queryMsg;
    }
}
