package com.alibaba.dt.wuliang.api.dto.system;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 用户开通服务信息请求
 */
@Data
@ApiModel(value="CsccInfoRequest",description = "用户开通服务信息请求")
public class CsccInfoRequest {

    /**
     * 用来检查用户身份的扩展id
     */
    @ApiModelProperty(value = "用来检查用户身份的扩展id")
    private String extendId;

    /**
     * 如果指定了projectId，则获取的是project的具体信息
     */
    @ApiModelProperty(value = "如果指定了projectId，则获取的是project的具体信息")
    private Long projectId;

}
