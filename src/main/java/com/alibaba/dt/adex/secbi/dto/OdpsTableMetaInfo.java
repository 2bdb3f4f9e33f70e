/*
 * Describes one table by project, name, comment and column list, created through the
 * Lombok-generated builder.
 */
package com.alibaba.dt.adex.secbi.dto;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OdpsTableMetaInfo {
    private String projectName;
    private String comment;
    private String name;
    private List<ColumnParam> columnsList;
}
