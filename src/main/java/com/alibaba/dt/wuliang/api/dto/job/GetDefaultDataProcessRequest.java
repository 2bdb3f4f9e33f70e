/*
 * Request for a job's default data-processing settings. It is keyed by job, job type and project,
 * and narrowed by feature format, algorithm and model. The data sets are held both as a typed list
 * and as a string.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@Data
@ApiModel(value = "GetDefaultDataProcessRequest", description = "CSCC-项目台-任务管理-TrustML-默认数据处理")
public class GetDefaultDataProcessRequest {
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
     * 算法设置-算法名称
     */
    @ApiModelProperty(value = "算法设置-算法名称")
    private String algName;
    /**
     * [已弃用]预测任务对应建模任务ID
     */
    @ApiModelProperty(value = "[已弃用]预测任务对应建模任务ID")
    private Long trainingJobId;
    /**
     * 模型ID
     */
    @ApiModelProperty(value = "模型ID")
    private Long trainingModelId;
    /**
     * 数据集
     */
    @ApiModelProperty(value = "数据集")
    @AmpIgnore
    private List<DataSetDto> dataSetDtos;
    @AmpParam(name = "DataSetDtos", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.DataSetDto>",
            style = "repeatList")
    @ApiModelProperty(value = "数据集")
    private String dataSetDtosJson;


}
