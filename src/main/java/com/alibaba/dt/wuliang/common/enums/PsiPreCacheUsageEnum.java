package com.alibaba.dt.wuliang.common.enums;

/**
 * PSI 预缓存的使用方式
 */
public enum PsiPreCacheUsageEnum {
    NO_CACHE(0L),
    MATCH_CACHE(1L);

    private Long id;

    PsiPreCacheUsageEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public static PsiPreCacheUsageEnum get(Long id) {
        for (PsiPreCacheUsageEnum usage : PsiPreCacheUsageEnum.values()) {
            if (usage.getId().equals(id)) {
                return usage;
            }
        }
        return null;
    }
}
