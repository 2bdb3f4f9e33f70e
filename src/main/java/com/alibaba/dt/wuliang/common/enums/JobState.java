/*
 * Gives each job lifecycle state a fixed status code, from 0 for NEW up to 11 for DELETED, and
 * maps a stored code back to its state.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum JobState {
    NEW(0),
    INITING(1),
    INITED(2),
    STARTED(3),
    RUNNING(4),
    SUCCEEDED(5),
    FAILED(6),
    KILLED(7),
    ERROR(8),
    KILLING(9),
    EXPIRED(10),
    DELETED(11);

    private Integer status;

    JobState(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Null for a code outside 0 to 11 or a null code.
     */
    public static JobState getByStatus(Integer status) {
        for (JobState jobState : values()) {
            if (jobState.getStatus().equals(status)) {
                return jobState;
            }
        }
        return null;
    }
}
