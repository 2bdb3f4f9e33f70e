package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 *
 * @description FL-特征优选-特征分析dto
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@ApiModel(value = "MlFeatureEvaluationDto", description = "FL-特征优选-特征分析dto")
public class MlFeatureEvaluationDto {
    /**
     * 数据表名称
     */
    @ApiModelProperty(value = "数据表名称")
    private String dataName;

    /**
     * 数据表对应的ID
     */
    @ApiModelProperty(value = "数据表对应的ID")
    private String dataId;

    /**
     * 数据所属的memberId
     */
    @ApiModelProperty(value = "数据所属的memberId")
    private Long memberId;

    /**
     * 字段名称
     */
    @ApiModelProperty(value = "字段名称")
    private String fieldName;

    /**
     * 字段类型
     */
    @ApiModelProperty(value = "字段类型")
    private String fieldType;

    /**
     * 分析项和结果。Map的Key取值对应FlFeatureEvaluationItemEnum定义
     */
    @ApiModelProperty(value = "分析项和结果。Map的Key取值对应FlFeatureEvaluationItemEnum定义")
    private List<Map<Long, String>> evaluationItemAndResultList;

    /**
     * 是否剔除该特征
     */
    @ApiModelProperty(value = "是否剔除该特征")
    private Boolean isAbandonCurrentFeature;

    /**
     * 任务名称
     */
    @ApiModelProperty(value = "任务名称")
    private String evalTaskName;

    /**
     * 任务Sdf Job Id
     */
    @ApiModelProperty(value = "任务Sdf Job Id")
    private String evalTaskSdfJobId;

    /**
     * 任务Sdf Instance Id
     */
    @ApiModelProperty(value = "任务Sdf Instance Id")
    private String evalTaskSdfInstanceId;
}
