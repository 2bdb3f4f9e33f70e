/*
 * Holds one SQL job: the statement, its project, hint key-value pairs, source table GUIDs and the
 * destination table name.
 */
package com.alibaba.dt.adex.secbi.dto;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OdpsSqlTaskMessage {
    private String sql;
    private String projectName;
    private Map<String,String> hintMap;
    private List<String> srcTableGuidList;
    private String dstTableName;
}
