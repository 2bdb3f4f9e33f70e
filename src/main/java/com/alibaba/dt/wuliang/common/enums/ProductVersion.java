/*
 * Names the two product versions, each carrying a capitalized display name returned by getName.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * DataTrust产品版本
 */
public enum ProductVersion {

    BASIC("Basic"),
    STANDARD("Standard");


    private String name;

    ProductVersion(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }

}
