/*
 * Describes one column of a physical table: name, type text, comment, partition flag, position and
 * java.sql.Types code.
 */
package com.alibaba.dt.wuliang.common.entity;

import lombok.Data;

/**
 * 物理表的列信息
 */
@Data
public class ColumnInfo {
    private String name;
    private String type;
    private String comment;
    /**
     * 1: 分区列, 0: 普通列
     */
    private Integer isPt;
    /**
     * 列序号
     */
    private Integer row;
    /**
     * java.sql.Types 对应的类型编号
     */
    private Integer sqlType;
}
