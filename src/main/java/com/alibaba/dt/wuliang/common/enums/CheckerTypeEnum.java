/*
 * Kind of validation check: none, a regular expression, or a named parser.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CheckerTypeEnum {
    /**
     * 无
     */
    NONE,
    /**
     * 正则
     */
    REGEX,
    /**
     * 从ODPS获取指定的parser
     */
    PARSER
}
