/*
 * Holds PSI pre-cache settings: whether the cache is used (false by default), a usage id
 * defaulting to MATCH_CACHE, and the cache job, data name, columns and local base path.
 */
package com.alibaba.dt.wuliang.common.conf;

import com.alibaba.dt.wuliang.common.enums.PsiPreCacheUsageEnum;
import lombok.Data;

import java.util.List;

/**
 * @Description psi pre cache config
 */
@Data
public class PsiPreCacheConfig {

    private Long cacheUsage = PsiPreCacheUsageEnum.MATCH_CACHE.getId();
    private Boolean isUsePsiPreCache = false;

    private Long psiPreCacheJobId;
    private String psiPreCacheJobName;
    private String psiPreCacheDataName;
    private List<String> psiPreCacheColumn;
    private String localBasePath;
}
