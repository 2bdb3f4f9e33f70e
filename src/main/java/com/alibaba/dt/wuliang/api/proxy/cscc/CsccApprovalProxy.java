/*
 * Declares the approval operations behind a cross-domain proxy: paged and unpaged listing,
 * single-record lookups, flow and statistics queries, and submission or update of an approver
 * record. Most results come wrapped in RCode, with PaginatedResult for the two paging calls. No
 * method declares a checked exception. updateById is the one method with no return value.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.approval.ApprovalDto;
import com.alibaba.dt.wuliang.api.dto.approval.ApprovalRequest;
import com.alibaba.dt.wuliang.api.dto.approval.ApprovalStatDto;
import com.alibaba.dt.wuliang.api.dto.approval.ApproverDto;
import com.alibaba.dt.wuliang.api.dto.approval.ApproverFlowDto;
import com.alibaba.dt.wuliang.common.PaginatedResult;
import com.alibaba.dt.wuliang.common.RCode;

import java.util.List;

/**
 * 审批代理
 * 负责跨域审批
 */
public interface CsccApprovalProxy {

    RCode<PaginatedResult<ApprovalDto>> page(ApprovalRequest request);

    RCode<List<ApprovalDto>> search(ApprovalDto request);

    RCode<List<ApproverDto>> pull(ApproverDto approverDto);

    RCode<List<ApproverDto>> searchDetail(ApproverDto approverDto);

    /**
     * The language is passed as a Long id, not a locale string; getDetail and getFlow take the
     * same pair of arguments.
     */
    RCode<ApprovalDto> getInfo(Long id, Long lang);

    RCode<String> getDetail(Long id, Long lang);

    RCode<String> getProposerName(Long id);

    RCode<ApproverFlowDto> getFlow(Long id, Long lang);

    RCode<Boolean> submit(ApproverDto request);

    RCode<ApprovalStatDto> getStats(Long userId);

    /**
     * Returns void, so the caller gets no RCode from which to learn whether the update took
     * effect.
     */
    void updateById(ApproverDto request, Long id);

    RCode<ApprovalDto> getApprovalByJobId(Long jobId);

    RCode<ApproverDto> getApprovalById(Long approvalId);

    RCode<PaginatedResult<ApprovalDto>> pageProposeList(ApprovalRequest request);

    RCode<List<ApproverDto>> getSdfDetailByApprovalId(Long approvalId);
}
