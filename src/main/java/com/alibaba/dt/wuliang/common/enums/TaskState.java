/*
 * Maps the ten task states to integer status codes 0 through 9 and resolves a code back to its
 * state.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum TaskState {

    NEW(0),
    INITED(1),
    SCHEDULED(2),
    RUNNING(3),
    SUCCEEDED(4),
    FAILED(5),
    KILLED(6),
    ERROR(7),
    DONE(8),
    SEVERING(9);

    private Integer status;

    TaskState(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * This is a linear scan; a code outside 0–9, or null, returns null, so callers must check
     * before use.
     */
    public static TaskState getByStatus(Integer status) {
        for (TaskState taskState : TaskState.values()) {
            if (taskState.getStatus().equals(status)) {
                return taskState;
            }
        }
        return null;
    }

}
