/*
 * File data source with a data root directory and an output directory.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 文件数据源: rootPath/nameSpace/table 下的文件
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class CsvConnection extends Connection {
    /**
     * 数据根目录
     */
    private String rootPath;
    /**
     * 输出目录
     */
    private String realPath;

    public CsvConnection() {
        // The no-argument constructor fixes the type to CSV; the other one lets a caller pass a
        // different DataSourceType.
        super(DataSourceType.CSV);
    }

    public CsvConnection(DataSourceType type) {
        super(type);
    }
}
