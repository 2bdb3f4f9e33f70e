/*
 * Lists HTTP and HTTPS proxy types, each holding its lowercase scheme name.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum ProxyTypeEnum {

    HTTP("http"),
    HTTPS("https");

    private String name;

    ProxyTypeEnum(String name) {
        this.name = name;
    }

}
