/*
 * Describes one dynamic job parameter as a Lombok-generated, Swagger-documented bean. It pairs the
 * variable name and value with display and input settings.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "SdfJobDynamicParamDetailDto", description = "任务管理动态参数定义")
public class SdfJobDynamicParamDetailDto {

    @ApiModelProperty("参数变量名")
    private String paramName;

    @ApiModelProperty("参数变量值")
    private String paramValue;

    @ApiModelProperty("参数前端展示名")
    private String paramNameForDisplay;

    @ApiModelProperty("输入方式")
    private String inputMode;

    @ApiModelProperty("是否默认展示")
    private String displayMode;

    /**
     * The format-check rules are kept as a raw JSON string, which this class never parses.
     */
    @ApiModelProperty("参数格式检查json")
    private String checker;

}
