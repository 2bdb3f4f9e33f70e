/*
 * JDBC connection whose data source type is fixed to ORACLE and whose reported driver class is
 * Oracle's JDBC driver.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

public class OracleConnection extends JdbcConnection {

  public OracleConnection() {
    super(DataSourceType.ORACLE);
  }

  @Override
  public String getDriverClassName() {
    return "oracle.jdbc.driver.OracleDriver";
  }

}
