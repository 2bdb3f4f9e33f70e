/*
 * Carries the full detail of one approval flow as a plain data object, with getters, setters,
 * equals, hashCode and toString generated by Lombok's @Data. Coded values such as the approval
 * type and state travel next to their display names, so a reader needs no lookup table to show
 * them.
 */
package com.alibaba.dt.wuliang.api.dto.approval;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Date;

@Data
@ApiModel(value = "ApprovalInfoDto", description = "审批详情信息")
public class ApprovalInfoDto {
    @ApiModelProperty("审批流id")
    private Long approvalId;

    @ApiModelProperty("任务Id")
    private Long jobId;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务类型")
    private Integer approvalType;

    @ApiModelProperty("任务类型名称")
    private String approvalTypeName;

    @ApiModelProperty("提交人Id")
    private Long proposerId;

    @ApiModelProperty("提交人名称")
    private String proposerName;

    @ApiModelProperty("创建时间")
    private Date gmtCreate;

    @ApiModelProperty("审批状态")
    private Integer approvalState;

    @ApiModelProperty("审批状态名称")
    private String approvalStateName;

    @ApiModelProperty("项目Id")
    private Long projectId;

    @ApiModelProperty("项目名称")
    private String projectName;

    @ApiModelProperty("项目说明")
    private String projectDescription;

    @ApiModelProperty("申请说明")
    private String description;

    @ApiModelProperty("token")
    private String token;

    @ApiModelProperty("审批任务快照")
    private String snapShot;

    /**
     * The host and port of the cscc command channel are both held as strings, so the port is not
     * checked as a number here.
     */
    @ApiModelProperty("cscc的服务地址,即指令通道ip")
    private String serviceHost;

    @ApiModelProperty("cscc的服务端口,即指令通道port")
    private String servicePort;
}
