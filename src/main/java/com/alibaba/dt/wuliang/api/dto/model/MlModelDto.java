/*
 * Carries one machine-learning model's settings between the API and its callers: its identity and
 * project, the training instance, data sets, partition and feature settings, the ordered
 * data-processing steps, and the chosen algorithm with its dynamic parameters. Lombok's @Data
 * generates the accessors, equals, hashCode and toString. The Swagger annotations only describe
 * fields for generated API docs, and the class holds no logic or validation.
 */
package com.alibaba.dt.wuliang.api.dto.model;

import com.alibaba.dt.wuliang.api.dto.job.DataSetDto;
import com.alibaba.dt.wuliang.api.dto.job.MlDataProcessDto;
import com.alibaba.dt.wuliang.api.dto.job.SdfJobDynamicParamDetailDto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

@ApiModel(value = "MlModelDto", description = "CSCC-项目台-模型管理")
@Data
public class MlModelDto {
    @ApiModelProperty("模型ID")
    private Long id;
    @ApiModelProperty("创建时间")
    private Long gmtCreate;
    @ApiModelProperty("模型名称")
    private String name;
    /**
     * A list of strings, so one model can carry several versions at once.
     */
    @ApiModelProperty("模型版本")
    private List<String> modelVersion;
    @ApiModelProperty("项目ID")
    private Long projectId;
    @ApiModelProperty("训练实例ID")
    private Long instanceId;
    @ApiModelProperty("数据集")
    private List<DataSetDto> dataSetDtos;
    /**
     * Plain Integer codes rather than enum types, so values pass through here unchecked.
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
    @ApiModelProperty("训练集比例")
    private Integer trainingSetProportion;
    @ApiModelProperty("训练集划分随机数种子")
    private Integer randomSeed;
    @ApiModelProperty("数据处理-处理列表")
    private List<MlDataProcessDto> dataProcessDtoList;
    /**
     * Type codes kept apart from dataProcessDtoList, giving the processing order separately.
     */
    @ApiModelProperty("数据处理类型顺序定义")
    private List<Integer> dataProcessTypeOrder;
    @ApiModelProperty("算法设置-算法迭代")
    private Integer algRound;
    @ApiModelProperty("算法设置-算法分类Id")
    private Long algTypeId;
    @ApiModelProperty("算法设置-算法分类名称")
    private String algTypeName;
    @ApiModelProperty("算法设置-算法Id")
    private Long algId;
    @ApiModelProperty("算法设置-算法名称")
    private String algName;
    @ApiModelProperty("算法设置-算法版本")
    private String algVersion;
    @ApiModelProperty("算法设置-动态参数")
    private List<SdfJobDynamicParamDetailDto> dynamicParams;

}
