/*
 * Describes a paginated query for approval flows, extending Paginator<String> for the paging
 * fields. The list filters are ignored by the Amp plugin, which instead reads the JSON string
 * fields; each of those is declared as the matching list type under its own parameter name.
 * Callers in Java can build an instance through the fluent Builder, whose build step copies its
 * fields across with setters.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import com.alibaba.dt.wuliang.common.Paginator;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * @Description: 审批流列表查询
 */
@Data
@ApiModel(value = "ApprovalRequest", description = "审批列表请求")
public class ApprovalRequest extends Paginator<String> {

    @ApiModelProperty("审批流id列表")
    @AmpIgnore
    private List<Long> approvalIds;

    @ApiModelProperty("审批状态")
    @AmpIgnore
    private List<Integer> approvalStates;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务类型")
    @AmpIgnore
    private List<Integer> approvalTypes;

    @ApiModelProperty("申请人")
    private Long proposerId;

    @ApiModelProperty("审批人")
    private Long approverId;

    @ApiModelProperty("项目Id")
    private Long projectId;

    @ApiModelProperty("userId")
    private String userId;

    /**
     * The Amp plugin takes this as the parameter "ApprovalIds", declared as a List of Long, while
     * the value is held here as a string. The builder never sets this field or the other two JSON
     * fields, so they stay null on a built request.
     */
    @AmpParam(name = "ApprovalIds", className = "java.util.List<java.lang.Long>")
    @ApiModelProperty("审批流id列表")
    private String approvalIdsJson;


    @AmpParam(name = "ApprovalStates", className = "java.util.List<java.lang.Integer>")
    @ApiModelProperty("审批状态")
    private String approvalStatesJson;


    @AmpParam(name = "ApprovalTypes", className = "java.util.List<java.lang.Integer>")
    @ApiModelProperty("任务类型")
    private String approvalTypesJson;



    /**
     * Copies every builder value through the setters, unset ones as null. Page size and current
     * page go through setters this class does not declare, which come from Paginator.
     */
    private ApprovalRequest(Builder builder) {
        setApprovalIds(builder.approvalIds);
        setApprovalStates(builder.approvalStates);
        setJobName(builder.jobName);
        setApprovalTypes(builder.approvalTypes);
        setProposerId(builder.proposerId);
        setApproverId(builder.approverId);
        setPageSize(builder.pageSize);
        setCurrentPage(builder.currentPage);
        setProjectId(builder.projectId);
        setUserId(builder.userId);
    }

    /**
     * Declaring the private constructor removes Java's implicit default constructor, so this keeps
     * a public no-argument one available.
     */
    public ApprovalRequest() {

    }

    public static Builder builder() {
        return new Builder();
    }
    /**
     * A fluent builder whose setters each store one value and return the same builder, so calls
     * chain. build() may be called more than once, and each call makes a new request from the
     * current values.
     */
    public static final class Builder {
        private List<Long> approvalIds;
        private List<Integer> approvalStates;
        private String jobName;
        private List<Integer> approvalTypes;
        private Long proposerId;
        private Long approverId;
        /**
         * Plain Integer fields, left null when not set, unlike a primitive int that would default
         * to zero.
         */
        private Integer pageSize;
        private Integer currentPage;

        private Long projectId;

        private String userId;
        public Builder() {
        }

        public Builder approvalIds(List<Long> approvalIds) {
            this.approvalIds = approvalIds;
            return this;
        }

        public Builder approvalStates(List<Integer> approvalStates) {
            this.approvalStates = approvalStates;
            return this;
        }



        public Builder jobName(String val) {
            jobName = val;
            return this;
        }
        public Builder approvalTypes(List<Integer> approvalTypes) {
            this.approvalTypes = approvalTypes;
            return this;
        }
        public Builder proposerId(Long val) {
            proposerId = val;
            return this;
        }
        public Builder approverId(Long val) {
            approverId = val;
            return this;
        }
        public Builder pageSize(Integer val) {
            pageSize = val;
            return this;
        }
        public Builder currentPage(Integer val) {
            currentPage = val;
            return this;
        }

        public Builder projectId(Long val) {
            projectId = val;
            return this;
        }

        public Builder userId(String val) {
            userId = val;
            return this;
        }


        public ApprovalRequest build() {
            return new ApprovalRequest(this);
        }
    }
}
