/*
 * Carries the participants and protocol set of a privateId task, with the participant list also
 * held as a JSON string for AMP.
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

@ApiModel(value = "PrivateIdDto", description = "CSCC-项目台-任务管理-SandBox-privateId", parent = SdfJobDto.class)
@Data
public class PrivateIdDto extends BaseDto {
    @AmpIgnore
    private List<JobParticipant> participantList;
    @AmpParam(name = "ParticipantList", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.JobParticipant>", style = "repeatList")
    private String participantListJson;
    /**
     * Defaults to a fixed-size list of DH_ENC_DATA; unlike participantList it has no AmpIgnore and
     * no JSON twin.
     */
    @ApiModelProperty(value = "协议集")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.DH_ENC_DATA);
}
