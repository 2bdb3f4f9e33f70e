/*
 * Lombok data holder describing data read from or written to a source of a given type. It carries
 * the table and columns, the filter and partition, an optional SQL statement, ordering and
 * splitting settings, and output mappings.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSetUsage;
import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Connection {
    private DataSourceType type;
    private String nameSpace;
    private String table;
    private List<String> columns;
    private List<String> columnType;
    private List<String> appendColumns;
    private String filterCause;
    private String partitionSpec;

    private DataSetUsage dataSetUsage;

    private Long recordCount;

    private Map<String,String> outputMappings;

    private String sqlStatement;

    private String orderByKey;

    private String splitter;

    /**
     * Sets only the type; every other field stays null until its setter is called.
     */
    public Connection(DataSourceType type) {
        this.type = type;
    }

    public Connection(){}
}
