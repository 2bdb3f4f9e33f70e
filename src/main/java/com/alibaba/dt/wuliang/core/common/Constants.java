package com.alibaba.dt.wuliang.core.common;

/**
 * 引擎层常量
 */
public class Constants {
    /**
     * 按块切分时每块的记录数
     */
    public static final Long SPLIT_BLOCK_RECORD = 1000000L;
}
