/*
 * Gives the online service states STOP, INIT and RUNNING the status codes 0, 1 and 2.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum OnlineServiceState {

    STOP(0),
    INIT(1),
    RUNNING(2);

    private Integer status;

    public Integer getStatus() {
        return status;
    }
    OnlineServiceState(Integer status) {
        this.status = status;
    }
}
