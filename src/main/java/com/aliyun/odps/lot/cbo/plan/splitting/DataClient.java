/*
 * Abstracts listing one path for splitting: list fills the given file and directory lists for the
 * event's path, and close defaults to doing nothing.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;

import java.io.IOException;
import java.util.List;

public interface DataClient {

  /**
   * 根据当前路径遍历下面所有文件
   */
  void list(PathEvent event, List<DataInfo> fileList, List<PathEvent> dirList) throws IOException;

  default void close() {
  }
}
