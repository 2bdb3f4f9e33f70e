/*
 * Common settings for machine-learning job requests, extended by MlAnalysisDto. Data-processing
 * settings appear twice: as typed lists hidden from the Amp plugin, and as JSON strings it exposes
 * as parameters. No code here converts one form to the other.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * With callSuper false, equals and hashCode ignore BaseDto fields, so two objects that differ only
 * in inherited fields compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ApiModel(value = "TrustMlBaseDto", description = "机器学习任务通用配置", parent = BaseDto.class)
public class MlBaseDto extends BaseDto {

    /**
     * These settings are raw Integer codes for the enums named in their descriptions, and nothing
     * here checks their range.
     */
    @ApiModelProperty("训练类型。对应PartitionType定义")
    private Integer partitionType;

    @ApiModelProperty("特征分布。对应FlFeatureDistributionEnum定义")
    private Integer featureDistribution;

    @ApiModelProperty("特征工程状态。对应FlFeatureFormatEnum定义")
    private Integer featureFormat;

    @ApiModelProperty("KV格式数据时，使用方特征数量")
    private Integer hostFeatureNum;

    @ApiModelProperty("KV格式数据时，加持方特征数量")
    private Integer slaveFeatureNum;

    @ApiModelProperty("模型ID")
    private Long trainingModelId;

    @ApiModelProperty("模型名称")
    private String trainingModelName;

    @ApiModelProperty("数据处理-处理列表")
    @AmpIgnore
    private List<MlDataProcessDto> dataProcessDtoList;

    @ApiModelProperty("数据处理类型顺序定义")
    @AmpIgnore
    private List<Integer> dataProcessTypeOrder;

    /**
     * The className attribute declares the list type this JSON string should decode to.
     */
    @ApiModelProperty("数据处理-处理列表")
    @AmpParam(name = "DataProcessDtoList", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.MlDataProcessDto>", style = "repeatList")
    private String dataProcessDtoListJson;

    @ApiModelProperty("数据处理类型顺序定义")
    @AmpParam(name = "DataProcessTypeOrder", className = "java.util.List<java.lang.Integer>")
    private String dataProcessTypeOrderJson;
}
