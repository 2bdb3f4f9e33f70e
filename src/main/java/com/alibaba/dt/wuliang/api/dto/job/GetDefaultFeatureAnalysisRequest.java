/*
 * Request for a job's default feature-analysis settings. It carries the same job, project and
 * feature-format keys as the data-processing request, plus the chosen processing steps. Each list
 * appears both typed and as a string for AMP.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@Data
@ApiModel(value = "GetDefaultFeatureAnalysisRequest", description = "CSCC-项目台-任务管理-TrustML-默认特征分析")
public class GetDefaultFeatureAnalysisRequest {
    /**
     * 任务id
     */
    @ApiModelProperty(value = "任务id")
    private Long jobId;
    /**
     * 任务类型
     */
    @ApiModelProperty(value = "任务类型")
    private Integer jobType;
    /**
     * 项目id
     */
    @ApiModelProperty(value = "项目Id")
    private Long projectId;
    /**
     * 特征工程状态。对应FlFeatureFormatEnum定义
     */
    @ApiModelProperty(value = "特征工程状态。对应FlFeatureFormatEnum定义")
    private Integer featureFormat;
    /**
     * 数据集
     */
    @ApiModelProperty(value = "数据集")
    @AmpIgnore
    private List<DataSetDto> dataSetDtos;
    @ApiModelProperty(value = "数据集")
    @AmpParam(name = "DataSetDtos", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.DataSetDto>",
            style = "repeatList")
    private String dataSetDtosJson;
    /**
     * 数据处理-处理列表
     */
    @ApiModelProperty(value = "数据处理-处理列表")
    @AmpIgnore
    private List<MlDataProcessDto> dataProcessDtoList;
    /**
     * The processing-step list is paired the same way and exposed to AMP as DataProcessDtoList,
     * with MlDataProcessDto as its element type.
     */
    @ApiModelProperty(value = "数据处理-处理列表")
    @AmpParam(name = "DataProcessDtoList", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.MlDataProcessDto>",
            style = "repeatList")
    private String dataProcessDtoListJson;
}
