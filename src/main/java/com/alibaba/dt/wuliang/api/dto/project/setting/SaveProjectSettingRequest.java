/*
 * Request body for saving a project's run-mode settings: it carries the project id and the switch
 * entries, both as a typed list of CsccProjectSettingDto and as a JSON string declared as that
 * same list type.
 */
package com.alibaba.dt.wuliang.api.dto.project.setting;

import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

/**
 * Lombok generates the accessors. The Amp plugin skips the typed switchs list and exposes only
 * switchsJson, under the parameter name Switchs.
 */
@Data
public class SaveProjectSettingRequest {

    /**
     * 项目id
     */
    @ApiModelProperty(value = "项目ID")
    private Long projectId;

    /**
     * 任务运行方式
     */
    @AmpIgnore
    @ApiModelProperty(value = "JSON:任务运行方式")
    private List<CsccProjectSettingDto> switchs;
    /**
     * 任务运行方式的JSON形式
     */
    @AmpParam(name = "Switchs", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.project.setting.CsccProjectSettingDto>")
    @ApiModelProperty(value = "JSON:任务运行方式")
    private String switchsJson;

}
