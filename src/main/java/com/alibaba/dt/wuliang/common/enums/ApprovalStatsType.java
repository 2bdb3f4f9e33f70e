/*
 * Groups ApprovalState values into statistics buckets with integer types 0, 1 and 2.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ApprovalStatsType {
    /**
     * PROPOSED carries a null state list, so callers of getApprovalStateList must handle null
     * here.
     */
    PROPOSED(null, 0),
    PENDING(Collections.singletonList(ApprovalState.APPROVALING), 1),
    /**
     * DONE covers PASSED, REFUSED and CANCELED; PENDING and TERMINATED fall in no bucket.
     */
    DONE(Arrays.asList(ApprovalState.PASSED, ApprovalState.REFUSED, ApprovalState.CANCELED), 2);

    private List<ApprovalState> approvalStateList;
    private Integer type;

    public List<ApprovalState> getApprovalStateList() {
        return approvalStateList;
    }

    public void setApprovalStateList(List<ApprovalState> approvalStateList) {
        this.approvalStateList = approvalStateList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    ApprovalStatsType(List<ApprovalState> approvalStateList, Integer type) {
        this.approvalStateList = approvalStateList;
        this.type = type;
    }
}
