/*
 * PostgreSQL connection whose only change is the HOLOGRES type, so it keeps the schema field and
 * the driver default.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

/**
 * PostgreSQL 兼容的数仓数据源
 */
public class HologresConnection extends PostgreSqlConnection {

    public HologresConnection() {
        super(DataSourceType.HOLOGRES);
    }
}
