/*
 * Holds one analysis-detail row for a data name and column as Swagger-documented fields, and
 * Lombok @Data generates its accessors, equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "MlAnalysisDetailDto", description = "CSCC-项目台-运维管理-项目日志-分析详情")
@Data
public class MlAnalysisDetailDto{
    @ApiModelProperty("数据名称")
    private String dataName;
    @ApiModelProperty("字段")
    private String columnName;
    @ApiModelProperty("通用项")
    private String common;
    /**
     * Every statistic, numeric ones included, is a String, so callers must format and parse the
     * values themselves; an unset statistic stays null.
     */
    @ApiModelProperty("最小值")
    private String min;
    @ApiModelProperty("最大值")
    private String max;
    @ApiModelProperty("平均数")
    private String avg;
    @ApiModelProperty("中位数")
    private String median;
    @ApiModelProperty("去重数量")
    private String distinctCount;
    @ApiModelProperty("IV值")
    private String iv;
    @ApiModelProperty("woe值图标")
    private String woe;
    @ApiModelProperty("分组统计")
    private String groupByCount;
    /**
     * The corr and vif fields are described as lists but typed as String, so any list must arrive
     * already encoded as text.
     */
    @ApiModelProperty("CORR列表")
    private String corr;
    @ApiModelProperty("特征PSI值")
    private String psi;
    @ApiModelProperty("VIF列表")
    private String vif;
}
