/*
 * Plain data holder for one job instance, described for the Swagger API model. Lombok generates
 * its accessors, equals, hashCode and toString. The class has no logic or validation of its own.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

import java.util.Date;

@Data
@ToString
@ApiModel(value = "SdfJobInstanceDto", description = "CSCC任务实例信息")
public class SdfJobInstanceDto {

    @ApiModelProperty(value = "实例id")
    private Long instanceId;

    @ApiModelProperty(value = "创建时间")
    private Date gmtCreate;

    @ApiModelProperty(value = "更新时间")
    private Date gmtModified;

    @ApiModelProperty(value = "任务id")
    private Long jobId;

    /**
     * Held as a String, unlike the Date fields, so its format is set by whoever fills it.
     */
    @ApiModelProperty(value = "调度时间")
    private String scheduleDs;

    @ApiModelProperty(value = "开始时间")
    private Date start;

    @ApiModelProperty(value = "结束时间")
    private Date end;

    /**
     * Integer codes with no mapping in this class; any value, including null, is accepted.
     */
    @ApiModelProperty(value = "实例类型")
    private Integer instanceType;

    @ApiModelProperty(value = "实例状态")
    private Integer instanceStatus;

    @ApiModelProperty(value = "任务模式")
    private Integer jobModel;

    @ApiModelProperty(value = "运行时间")
    private Date runTime;

    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    @ApiModelProperty(value = "是否是重新调度运行")
    private Boolean reschedule;

    @ApiModelProperty(value = "断点重试")
    private JobBreakpointResumeDto jobBreakpointResumeDto;

}
