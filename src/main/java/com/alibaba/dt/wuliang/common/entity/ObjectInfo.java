/*
 * Holds the name, creation and modification times as strings, and size of a file or object.
 */
package com.alibaba.dt.wuliang.common.entity;

import lombok.Data;

/**
 * 文件或对象的信息
 */
@Data
public class ObjectInfo {
    private String name;
    private String gtmCreate;
    private String gmtModified;
    private long size;
}
