/*
 * Two bare constants for choosing between plain HTTP and HTTPS.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum HttpTypeEnums {
    HTTP,HTTPS;
}
