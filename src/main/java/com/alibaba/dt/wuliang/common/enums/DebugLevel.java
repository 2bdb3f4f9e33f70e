package com.alibaba.dt.wuliang.common.enums;

/**
 * Verbosity for the Python side; the ordinal order runs from most to least output among LEVEL0 to
 * LEVEL2.
 */
public enum DebugLevel {

    /**
     * pythonServer定义的假设level 0
     * pythonServer里面不设置DebugLevel，全部打印
     */
    LEVEL0,

    /**
     * pythonServer定义的假设level 1
     * pythonServer里面设置DebugLevel，所有的fl udf里面通过logging打印
     */
    LEVEL1,

    /**
     * pythonServer定义的假设level 2
     * pythonServer里面设置DebugLevel
     */
    LEVEL2,
    NORMAL,
    KEEP_ALL_TABLE,
    /**
     * 显示他模式
     * 一旦打开 就打开所有表的权限
     * 同时生成一个result表来表示最终结果。
     */
    DEBUG_MODE
}
