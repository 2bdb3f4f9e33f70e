/*
 * Feature-analysis job request that inherits the common ML job settings from MlBaseDto and adds
 * only a protocol list.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Arrays;
import java.util.List;

@EqualsAndHashCode(callSuper = false)
@Data
@ApiModel(value = "MlAnalysisDto", description = "CSCC-项目台-任务管理-TrustML-特征分析", parent = MlBaseDto.class)
public class MlAnalysisDto extends MlBaseDto {

    /**
     * The default is a fixed-size list holding FL_ANALYSIS, so adding or removing entries throws;
     * assign a new list instead.
     */
    @ApiModelProperty("协议集")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.FL_ANALYSIS);

}
