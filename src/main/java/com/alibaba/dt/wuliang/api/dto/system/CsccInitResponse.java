/*
 * Response body for system initialization, with Lombok-generated accessors; only memberId is
 * documented as current, and the remaining fields are labelled Deprecated.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel(value = "CsccInitResponse", description = "系统初始化响应")
@Data
public class CsccInitResponse {

    /**
     * 用户在cscc的id
     */
    @ApiModelProperty(value = "用户在cscc的id")
    private Long memberId;

    @Deprecated
    @ApiModelProperty(value = "Deprecated")
    private String instanceId;

    /**
     * 加密公钥
     */
    @ApiModelProperty(value = "Deprecated")
    private String encryptPubKey;

    /**
     * dataSource id
     */
    @ApiModelProperty(value = "Deprecated")
    private String dataSourceId;

    @ApiModelProperty(value = "Deprecated")
    private String teeUserId;

    /**
     * 构造方法
     */
    public CsccInitResponse() {
    }
}
