/*
 * Carries one table column's name, type and comment, built through Lombok's builder.
 */
package com.alibaba.dt.adex.secbi.dto;

import lombok.Builder;
import lombok.Data;

/**
 * 表字段：名称、类型、注释
 */
@Data
@Builder
public class ColumnParam {
    private String name;
    private String type;
    private String comment;
}
