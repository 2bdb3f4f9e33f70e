/*
 * Base for loaders that read from MaxCompute (ODPS) tables. It keeps an OdpsConnection and an
 * OdpsTool built from its credentials, endpoint and project, and uses them to check that an input
 * table and its partition exist.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.OdpsConnection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseOdpsLoader extends BaseLoader {
  private static final Logger LOG = LoggerFactory.getLogger(BaseOdpsLoader.class);
  private OdpsConnection odpsConnection;
  private OdpsTool connectionTool;


  public BaseOdpsLoader(Connection connection, EngineConfig engineConfig) {
    super(connection, engineConfig);
    if (connection instanceof OdpsConnection) {
      this.odpsConnection = (OdpsConnection) connection;
    } else {
      // A connection of another class is turned into an OdpsConnection by a JSON round-trip
      // through the inherited Gson instance, so only fields with matching names carry over.
      this.odpsConnection = gson.fromJson(gson.toJson(connection), OdpsConnection.class);
    }
    connectionTool = new OdpsTool(odpsConnection.getAccessId(), odpsConnection.getAccessKey(), odpsConnection.getEndPoint(), odpsConnection.getProject());
  }

  @Override
  public void checkInputExist(SetLocation inputLocation) throws WuliangException {
    if (null == inputLocation) {
      LOG.error("Check input status with null input....");
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input set is not exist");
    }
    String tableName = inputLocation.getUri();
    if (!connectionTool.tableExist(tableName)) {
      LOG.error("Table {} not exist", tableName);
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Input table not exist!");
    }
    if (!connectionTool.partitionExist(tableName, inputLocation.getPartitionSpec())) {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Table' partition not exist");
    }
  }
}
