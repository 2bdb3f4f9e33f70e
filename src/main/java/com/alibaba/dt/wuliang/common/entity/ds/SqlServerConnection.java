/*
 * JDBC connection fixed to the SQLSERVER data source type, reporting the Microsoft SQL Server JDBC
 * driver class name.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

public class SqlServerConnection extends JdbcConnection {

  public SqlServerConnection() {
    super(DataSourceType.SQLSERVER);
  }

  @Override
  public String getDriverClassName() {
    return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  }

}
