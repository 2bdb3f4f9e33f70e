/*
 * Maps each stage state to a fixed integer status code and back, so stage states can be stored and
 * read as numbers.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum StageState {
    NEW(0), RUNNING(1), SUCCEEDED(2), FAILED(3);

    private Integer status;

    StageState(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Scans constants in declaration order; an unknown status or null returns null rather than
     * throwing.
     */
    public static StageState getByStatus(Integer status) {
        for (StageState stageState : StageState.values()) {
            if (stageState.getStatus().equals(status)) {
                return stageState;
            }
        }
        return null;
    }

}
