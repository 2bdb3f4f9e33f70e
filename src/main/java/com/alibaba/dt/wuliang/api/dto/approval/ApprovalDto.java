/*
 * Plain data carrier for one approval flow. Lombok generates accessors, equals, hashCode and
 * toString, and Swagger describes each field.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
@ApiModel(value = "ApprovalDto", description = "审批流信息")
public class ApprovalDto {
    @ApiModelProperty("审批流id")
    private Long id;

    @ApiModelProperty("任务Id")
    private Long jobId;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务类型")
    private Integer approvalType;

    @ApiModelProperty("提交人Id")
    private Long proposerId;

    @ApiModelProperty("审批状态")
    private Integer approvalState;

    @ApiModelProperty("项目Id")
    private Long projectId;

    @ApiModelProperty("申请说明")
    private String description;

    /**
     * The timestamps are java.util.Date, so the Lombok getters hand out the stored mutable objects
     * as they are.
     */
    @ApiModelProperty("创建时间")
    private Date gmtCreate;

    @ApiModelProperty("修改时间")
    private Date gmtModified;
}
