package com.aliyun.odps.compiler.meta;

/**
 * Holds a reusable plan under a key.
 */
public interface HboPlan {
    /**
     * @return key for this plan.
     */
    String getKey();

    /**
     * @return reusable plan for given key.
     */
    String getPlan();
}
