/*
 * Approval workflow states with codes 1 to 6 and Chinese display names; getByState maps a stored
 * code back to a constant, and noPass lists the codes still open to modification.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 审批状态
 */
public enum ApprovalState {

    /**
     * 审批状态
     */
    PENDING(1,"等待审批"),
    APPROVALING(2, "审批中"),
    PASSED(3, "审批通过"),
    REFUSED(4, "审批拒绝"),
    CANCELED(5, "审批撤销"),
    TERMINATED(6, "审批终止");


    private Integer state;

    private String stateName;

    public Integer getState() {
        return state;
    }

    /**
     * Setters change the shared enum singleton, so the change is seen by every user of that
     * constant.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    ApprovalState(Integer state, String stateName) {
        this.state = state;
        this.stateName = stateName;
    }

    /**
     * Linear scan by code; returns null when nothing matches, including for a null argument.
     */
    public static ApprovalState getByState(Integer state) {
        for (ApprovalState approvalState : ApprovalState.values()) {
            if (approvalState.getState().equals(state)) {
                return approvalState;
            }
        }
        return null;
    }

    /**
     * 可修改审批状态
     */
    public static List<Integer> noPass() {
        // Every code except PASSED (3), i.e. [1, 2, 4, 5, 6].
        return Arrays.asList(PENDING.getState(), APPROVALING.getState(), REFUSED.getState(),CANCELED.getState(),TERMINATED.getState());
    }
}
