/*
 * Mutable holder for one row's outcome in a multi-row read. Every field starts null, and the
 * setters store values without checks.
 */
package com.aliyun.openservices.ots.model;

/**
 * 批量读中一行的结果。code 为 "OK" 时 row 是读到的行
 */
public class MultiGetRowItem {

    /**
     * The request and host identifiers are carried as plain strings, exactly as set, and nothing
     * here parses them.
     */
    private String requestID;
    private String hostID;
    private String tableName;
    private String code;
    private String message;
    private Row row;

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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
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

    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }
}
