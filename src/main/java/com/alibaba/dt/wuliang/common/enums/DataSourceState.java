/*
 * Readiness of a data source: NEW is 0 and READY is 1.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * Title: 数据源状态
 *
 */
public enum DataSourceState {

    NEW(0),
    READY(1);

    private Integer status;

    DataSourceState(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Linear scan by status code; returns null for an unknown or null status, e.g. getByStatus(2)
     * gives null.
     */
    public static DataSourceState getByStatus(Integer status) {
        for (DataSourceState dataSourceState : DataSourceState.values()) {
            if (dataSourceState.getStatus().equals(status)) {
                return dataSourceState;
            }
        }
        return null;
    }


}
