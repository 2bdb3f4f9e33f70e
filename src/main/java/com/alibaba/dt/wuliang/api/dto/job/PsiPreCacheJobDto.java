/*
 * Carries the inputs of a PSI pre-cache job, holding the same typed-plus-JSON pair for
 * PsiPreCacheConfig as PsiJobDto but no SQL or curve name.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Arrays;
import java.util.List;

/**
 * @Description PsiPreCache任务相关的dto类
 */
@Data
@ApiModel(value = "PsiPreCacheJobDto", description = "CSCC-项目台-任务管理-TrustDA-PSIPreCache", parent = SdfJobDto.class)
public class PsiPreCacheJobDto extends BaseDto {

    /**
     * Defaults to the single PSI_PRE_CACHE protocol; the list is fixed-size, so changing protocols
     * means setting a new list.
     */
    @ApiModelProperty(value = "协议集")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.PSI_PRE_CACHE);

    @ApiModelProperty(value = "PsiPreCache任务配置")
    @AmpIgnore
    private PsiPreCacheConfig psiPreCacheConfig;

    @ApiModelProperty(value = "PsiPreCache任务配置")
    @AmpParam(name = "PsiPreCacheConfig", className = "com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig")
    private String psiPreCacheConfigJson;
}
