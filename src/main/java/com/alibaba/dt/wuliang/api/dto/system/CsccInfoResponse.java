/*
 * Response telling which services a user has opened (cscc, tee, mpc, fl and sandbox) and the
 * latest version that user can upgrade to, as a Swagger-documented Lombok data class.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

/**
 * Each flag is a boxed Boolean, so null is a third state separate from false, and unboxing a null
 * flag into a boolean throws NullPointerException.
 */
@ApiModel(value="CsccInfoResponse",description = "用户开通服务信息响应")
@Data
public class CsccInfoResponse {

    /**
     * 是否开通了cscc
     */
    @ApiModelProperty(value = "是否开通了cscc")
    private Boolean csccOpen;

    /**
     * 是否开通了tee
     */
    @ApiModelProperty(value = "是否开通了tee")
    private Boolean teeOpen;

    /**
     * 是否开通了mpc
     */
    @ApiModelProperty(value = "是否开通了mpc")
    private Boolean mpcOpen;

    /**
     * 是否开通了fl
     */
    @ApiModelProperty(value = "是否开通了fl")
    private Boolean flOpen;

    /**
     * 是否支持沙箱
     */
    @ApiModelProperty(value = "是否支持沙箱")
    private Boolean sandBoxOpen;

    /**
     * 当前用户可以升级到的最新版本
     */
    @ApiModelProperty(value = "当前用户可以升级到的最新版本")
    private String maxVersion;
}
