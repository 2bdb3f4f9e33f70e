/*
 * Mutable per-row status for multi-row writes and deletes. Every field starts null and the setters
 * store values without checks, so callers compare code themselves.
 */
package com.aliyun.openservices.ots.model;

/**
 * 批量写或删除中一行的结果。code 为 "OK" 表示成功
 */
public class RowOperationStatus {

    /**
     * Identifiers are kept as strings exactly as set.
     */
    private String requestID;
    private String hostID;
    private String code;
    private String message;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getHostID() {
        return hostID;
    }

    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
