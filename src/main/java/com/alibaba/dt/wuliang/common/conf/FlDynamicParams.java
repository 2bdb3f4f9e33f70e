/*
 * Holds one named string parameter with its display name, input and display modes, and a checker
 * string of key=value rules; Lombok generates accessors, equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

@Data
public class FlDynamicParams {
    /**
     * 参数名
     */
    private String paramName;
    /**
     * 参数值
     */
    private String paramValue;
    /**
     * 参数配置界面展示的名字
     */
    private String paramNameForDisplay;
    /**
     * 输入方式
     */
    private String inputMode;
    /**
     * 展示方式
     */
    private String displayMode;
    /**
     * 校验器，校验规则写成字符串，用多个key=value表示，如："regex=.;length=3"
     */
    private String checker;
}
