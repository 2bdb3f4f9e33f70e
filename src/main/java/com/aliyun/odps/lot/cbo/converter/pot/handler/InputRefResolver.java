package com.aliyun.odps.lot.cbo.converter.pot.handler;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.Pair;

public interface InputRefResolver {

  /**
   * 根据relNode#index 查找 taskId#instanceId
   *
   * @param index 第几个输入
   * @param parent parent relNode
   *
   * @return null表示解析不了
   */
  Pair<String, String> findReference(int index, RelNode parent);
}
