/*
 * Holds one job's details for the API as a Swagger-documented data holder. Lombok's @Data
 * generates its getters, setters, equals, hashCode and toString, so the class has no hand-written
 * logic.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "SdfJobDto", description = "CSCC任务信息")
public class SdfJobDto {

    @ApiModelProperty("任务id")
    private Long jobId;

    @ApiModelProperty("任务名称")
    private String jobName;

    @ApiModelProperty("任务类型")
    private Integer jobType;

    /**
     * This numeric code sits beside its display text in modeName, and nothing here links the two.
     * Whoever fills the object must keep them in step, as with scheduleType and jobType.
     */
    @ApiModelProperty("运行模式")
    private Integer mode;

    @ApiModelProperty("运行模式的名称")
    private String modeName;

    @ApiModelProperty("调度模式")
    private Integer scheduleType;

    @ApiModelProperty("调度模式名称")
    private String scheduleTypeName;

    @ApiModelProperty("调度规则")
    private String scheduleCron;

    @ApiModelProperty("项目Id")
    private Long projectId;

    @ApiModelProperty("项目名称")
    private String projectName;

    @ApiModelProperty("任务提交者的id")
    private Long creatorId;

    @ApiModelProperty("任务状态")
    private Integer jobStatus;

    @ApiModelProperty("审批状态")
    private Integer approvalStatus;

    @ApiModelProperty("任务配置信息")
    private String configuration;

    @ApiModelProperty("任务类型的显示名称")
    private String jobTypeName;

    /**
     * Kept as text rather than a date type, so its format is whatever the producer writes.
     */
    @ApiModelProperty("任务创建时间")
    private String gmtCreate;

    @ApiModelProperty("关联的审批单id")
    private Long approvalId;
}
