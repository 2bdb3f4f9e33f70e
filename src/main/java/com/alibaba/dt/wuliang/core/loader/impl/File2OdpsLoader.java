/*
 * A loader for file-to-ODPS loads that skips the input existence check and reports through
 * canAccess that it cannot be accessed.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;

public class File2OdpsLoader extends BaseLoader {

  public File2OdpsLoader(Connection connection, EngineConfig engineConfig) {
    super(connection, engineConfig);
  }

  @Override
  public void checkInputExist(SetLocation inputLocation) throws WuliangException {

  }

  @Override
  public boolean canAccess() {
    return false;
  }
}
