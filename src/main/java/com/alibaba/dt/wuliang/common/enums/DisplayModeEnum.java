/*
 * Display mode switch between a default view and an advanced view.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum DisplayModeEnum {
    DEFAULT,
    ADVANCED,
    ;

}
