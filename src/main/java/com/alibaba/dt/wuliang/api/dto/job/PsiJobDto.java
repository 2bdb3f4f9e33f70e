/*
 * Carries the inputs of a PSI job, with accessors generated by Lombok's @Data. The pre-cache
 * configuration appears twice: as a typed field marked @AmpIgnore and as a JSON string whose
 * @AmpParam names the PsiPreCacheConfig class.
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
 * @Description:
 * PsiJob相关的dto类
 */
@Data
@ApiModel(value = "PsiJobDto", description = "CSCC-项目台-任务管理-TrustDA-PSI", parent = SdfJobDto.class)
public class PsiJobDto extends BaseDto {

    /**
     * Arrays.asList gives a fixed-size list, so callers replace it through the setter rather than
     * adding or removing protocols.
     */
    @ApiModelProperty(value = "默认的协议为DH")
    private List<ProtocolType> protocolTypeList = Arrays.asList(ProtocolType.DH_PSI);

    @ApiModelProperty(value = "PsiPreCache任务配置")
    @AmpIgnore
    private PsiPreCacheConfig psiPreCacheConfig;

    @ApiModelProperty(value = "基于PSI的SQL")
    private String sql;

    @ApiModelProperty(value = "PsiPreCache任务配置")
    @AmpParam(name = "PsiPreCacheConfig",
            className = "com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig")
    private String psiPreCacheConfigJson;

    @ApiModelProperty(value = "椭圆曲线名称，如secp256k1")
    private String ellipticCurveRealName;
}
