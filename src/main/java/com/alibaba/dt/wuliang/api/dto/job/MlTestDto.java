package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.Arrays;
import java.util.List;

/**
 * wuliang-评估的数据传输实体类
 *
 */
@Data
@ApiModel(value = "MlTestingDto", description = "CSCC-项目台-任务管理-TrustML-评估", parent = MlBaseDto.class)
public class MlTestDto extends MlBaseDto {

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
     * 协议集
     */
    @ApiModelProperty(value = "协议集")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.FL_TEST);
}
