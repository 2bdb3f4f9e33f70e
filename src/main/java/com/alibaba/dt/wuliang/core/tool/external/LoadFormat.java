/*
 * Declares a loader contract taking a JDBC connection, table name and file name.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import java.sql.Connection;

public interface LoadFormat {

    boolean load(Connection conn, String tableName, String fileName);

    boolean writeLine();


}
