/*
 * Names the kinds of configuration source, with no data attached to the constants.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum LocalConfigTypeEnum {
    /**
     * 本地文件
     */
    LOCAL_FILE,
    /**
     * 配置中心
     */
    DIAMOND_CONFIG,

    HSF,

    /**
     * 远程元数据
     */
    LSCC_META;
}
