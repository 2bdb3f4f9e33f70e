/*
 * Holds the settings of a TrustML training task: the feature-analysis entries, the chosen
 * algorithm with its rounds and version, the training-set proportion and seed, the dynamic
 * parameters, model versions and the protocol set. Lombok's Data generates the accessors and
 * equality. Each list value appears twice: a typed list marked AmpIgnore, and a String field
 * carrying AmpParam whose className names that list type.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Arrays;
import java.util.List;

@ApiModel(value = "MlTrainingDto", description = "CSCC-任务管理-TrustML-训练", parent = MlBaseDto.class)
@Data
public class MlTrainingDto extends MlBaseDto {
    @ApiModelProperty(value = "特征优选-特征分析")
    private List<MlFeatureEvaluationDto> featureEvaluationDtoList;
    @ApiModelProperty(value = "算法设置-算法迭代")
    private Integer algRound;
    @ApiModelProperty(value = "算法设置-算法分类Id")
    private Long algTypeId;
    @ApiModelProperty(value = "算法设置-算法分类名称")
    private String algTypeName;
    @ApiModelProperty(value = "算法设置-算法Id")
    private Long algId;
    @ApiModelProperty(value = "算法设置-算法名称")
    private String algName;
    @ApiModelProperty(value = "算法设置-算法版本")
    private String algVersion;
    /**
     * The typed list is kept apart from the AMP parameter set; its AMP-facing twin is
     * trainingModelVersionJson below, and the same pairing applies to the version names and
     * dynamic parameters.
     */
    @ApiModelProperty(value = "模型版本")
    @AmpIgnore
    private List<String> trainingModelVersion;
    @ApiModelProperty(value = "模型版本名称")
    @AmpIgnore
    private List<String> trainingModelVersionName;
    @ApiModelProperty(value = "算法设置-动态参数")
    @AmpIgnore
    private List<SdfJobDynamicParamDetailDto> dynamicParams;
    @ApiModelProperty(value = "训练集比例")
    private Integer trainingSetProportion;
    @ApiModelProperty(value = "训练集划分随机数种子")
    private Integer randomSeed;
    @ApiModelProperty(value = "模型版本")
    @AmpParam(name = "TrainingModelVersion", className = "java.util.List<java.lang.String>")
    private String trainingModelVersionJson;
    @ApiModelProperty(value = "模型版本名称")
    @AmpParam(name = "TrainingModelVersionName", className = "java.util.List<java.lang.String>")
    private String trainingModelVersionNameJson;
    /**
     * Declared with style repeatList, unlike the two model-version strings above, which declare no
     * style.
     */
    @ApiModelProperty(value = "算法设置-动态参数")
    @AmpParam(name = "DynamicParams", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.SdfJobDynamicParamDetailDto>", style = "repeatList")
    private String dynamicParamsJson;
    /**
     * Starts as a one-element list holding FL_TRAINING. Arrays.asList returns a fixed-size list,
     * so add or remove on this default throws UnsupportedOperationException; replace it through
     * the setter instead.
     */
    @ApiModelProperty(value = "协议集")
    @AmpIgnore
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.FL_TRAINING);
    @ApiModelProperty(value = "协议集")
    @AmpParam(name = "ProtocolTypeList", className = "java.util.List<com.alibaba.dt.wuliang.common.enums.ProtocolType>",
            style = "repeatList")
    private String protocolTypeListJson;

}
