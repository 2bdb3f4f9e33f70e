package com.alibaba.dt.wuliang.api.dto.system;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * 系统初始化请求
 */
@ApiModel(value="CsccInitRequest",description = "系统初始化请求")
@Data
public class CsccInitRequest extends CommonRequest {

    /**
     * 用来检查用户身份的扩展id
     */
    @ApiModelProperty(value = "用来检查用户身份的扩展id")
    private String extendId;
}
