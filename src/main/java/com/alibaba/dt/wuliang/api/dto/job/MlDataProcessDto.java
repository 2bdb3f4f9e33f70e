package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.conf.FlFeatureColumnProperties;
import com.alibaba.dt.wuliang.common.conf.FlRelatedColumnProperties;
import com.alibaba.dt.wuliang.common.enums.FlStepEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

/**
 *
 * @description FL-数据处理DTO
 */
@Setter
@Getter
@ToString
@EqualsAndHashCode
@ApiModel(value = "MlDataProcessDto", description = "FL-数据处理DTO")
public class MlDataProcessDto {
    /**
     * 数据集ID
     */
    @ApiModelProperty(value = "数据Id")
    private Long dataSetId;

    /**
     * 数据集名称
     */
    @ApiModelProperty(value = "数据名称")
    private String dataSetName;

    /**
     * 数据集Owner
     */
    @ApiModelProperty(value = "数据Owner")
    private String dataOwnerName;

    /**
     * 数据集Owner Id
     */
    @ApiModelProperty(value = "数据Owner Id")
    private Long dataOwnerId;

    /**
     * 数据集用途
     */
    @ApiModelProperty(value = "数据用途：训练1，验证2，预测4")
    private Integer dataSetUsage;

    /**
     * 字段列表
     */
    @ApiModelProperty(value = "字段类型")
    private List<FlFeatureColumnProperties> field;

    /**
     * 处理类型。对应FlDataProcessEnum定义
     */
    @ApiModelProperty(value = "处理类型。对应FlDataProcessEnum定义")
    private Integer processType;

    /**
     * 分析类型。对应FlDataProcessEnum定义
     */
    @ApiModelProperty(value = "分析类型。对应FlDataProcessEnum定义")
    private List<Integer> analysisTypes;

    /**
     * 原始值。「特殊值处理」处理类型使用
     */
    @ApiModelProperty(value = "原始值。「特殊值处理」处理类型使用")
    private List<String> rawValues;

    /**
     * 处理后值。「特殊值处理」处理类型使用
     */
    @ApiModelProperty(value = "处理后值。「特殊值处理」处理类型使用")
    private String processedValue;

    /**
     * 分箱类型。「等距分箱」/「自定义分箱」处理类型使用。对应FlBinningType定义
     */
    @ApiModelProperty(value = "分箱类型。「等距分箱」/「自定义分箱」处理类型使用。对应FlBinningType定义")
    private Integer binningType;

    /**
     * 分箱个数。「等距分箱」处理类型使用
     */
    @ApiModelProperty(value = "分箱个数。「等距分箱」处理类型使用")
    private Integer binningCount;

    /**
     * 分箱区间。格式1-2-3-4。「自定义分箱」处理类型使用
     */
    @ApiModelProperty(value = "分箱区间。格式1-2-3-4。「自定义分箱」处理类型使用")
    private String binningInterval;

    /**
     * 额外参数。当前使用：「特征PSI」样本集比例
     */
    @ApiModelProperty(value = "额外参数。当前使用：「特征PSI」样本集比例")
    private String processParam;

    /**
     * 额外参数。vif计算的关联字段
     */
    @ApiModelProperty(value = "额外参数。vif计算的关联字段")
    private List<FlRelatedColumnProperties> vifRelatedColumns;

    /**
     * 处理步骤。对应FlStepEnum定义
     */
    @ApiModelProperty(value = "处理步骤。对应FlStepEnum定义")
    private Integer stepType = FlStepEnum.DATA_PROCESS.getType();
}
