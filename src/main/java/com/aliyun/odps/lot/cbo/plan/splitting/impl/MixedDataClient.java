/*
 * Routes each listing to one of two data clients by the path's prefix: paths starting with "pangu"
 * go to the first client, paths starting with "hdfs" go to the hive bridge client, and any other
 * path throws.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.impl;

import com.aliyun.odps.lot.cbo.plan.splitting.DataClient;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;

import java.io.IOException;
import java.util.List;

public class MixedDataClient implements DataClient {

  DataClient panguDataClient;
  DataClient hiveBridgeDataClient;

  public MixedDataClient(DataClient panguDataClient, DataClient hiveBridgeDataClient) {
    this.panguDataClient = panguDataClient;
    this.hiveBridgeDataClient = hiveBridgeDataClient;
  }

  @Override
  public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> paths)
      throws IOException {
    // The test is a case-sensitive string prefix with no parsing of the scheme.
    if (path.getPath().startsWith("pangu")) {
      panguDataClient.list(path, infos, paths);
    } else if (path.getPath().startsWith("hdfs")) {
      hiveBridgeDataClient.list(path, infos, paths);
    } else {
      throw new RuntimeException("Invalid path for MixedDataClient: " + path.getPath());
    }
  }

  @Override
  public void close() {
    panguDataClient.close();
    hiveBridgeDataClient.close();
  }
}
