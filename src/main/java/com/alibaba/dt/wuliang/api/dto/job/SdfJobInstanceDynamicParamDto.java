/*
 * Runtime dynamic parameters of an instance, held as two ids and a list of strings.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
@ApiModel(value = "SdfJobInstanceDynamicParamDto", description = "实例运行时的动态参数")
public class SdfJobInstanceDynamicParamDto {

    @ApiModelProperty(value = "lscc表Id")
    private Long lsccTableId;

    @ApiModelProperty(value = "表Id")
    private Long tableId;

    /**
     * Lombok's setter stores the given list reference as is; null and empty lists are accepted.
     */
    @ApiModelProperty(value = "解析的参数配置")
    private List<String> dynamicDt;

}
