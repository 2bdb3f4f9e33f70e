package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.Arrays;
import java.util.List;

/**
 * wuliang-预测的数据传输实体类
 *
 */
@Data
@ApiModel(value = "MlPredictionDto", description = "CSCC-项目台-任务管理-TrustML-预测", parent = MlBaseDto.class)
public class MlPredictionDto extends MlBaseDto {

    /**
     * 已弃用 的建模任务id
     */
    @ApiModelProperty(value = "[已弃用]建模任务ID")
    private Long trainingJobId;

    /**
     * 已弃用 的建模任务名称
     */
    @ApiModelProperty(value = "[已弃用]建模任务名称")
    private String trainingJobName;

    /**
     * 模型版本
     */
    @ApiModelProperty(value = "模型版本")
    private String trainingModelVersion;

    /**
     * 模型版本名称
     */
    @ApiModelProperty(value = "模型版本名称")
    private String trainingModelVersionName;

    /**
     * 预测结果输出给xx-对应DataSetRole定义 (使用方1，加持方2)
     */
    @ApiModelProperty(value = "结果输出给", notes = "对应DataSetRole定义 (使用方1，加持方2)")
    private Integer predictionResultTo;

    /**
     * 是否使用枚举值结果
     */
    @ApiModelProperty(value = "是否使用枚举值结果")
    private Boolean isBinaryResult;

    /**
     * 二分类枚举值阈值
     */
    @ApiModelProperty(value = "二分类枚举值阈值")
    private Float binaryThreshold;

    /**
     * 预测结果表名称
     */
    @ApiModelProperty(value = "预测结果表名称")
    private String outputName;

    /**
     * 预测结果表Id
     */
    @ApiModelProperty(value = "预测结果表Id")
    private Long outputId;

    /**
     * 预测结果分区
     */
    @ApiModelProperty(value = "预测结果分区")
    private String outputDs;

    /**
     * 在线预测服务API ID
     */
    @ApiModelProperty(value = "在线预测服务API ID")
    private String serviceApiId;

    /**
     * 协议集
     */
    @ApiModelProperty(value = "协议集")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.FL_PREDICT);
}
