package com.aliyun.odps.lot.cbo.rel;

// rel是否需要输出原始数据
// left:需要输出
// anti left：不需要输出
public enum OdpsSemiJoinType{
  /**
   * LEFT keeps the original rows in the output; ANTILEFT does not.
   */
  LEFT,ANTILEFT;
}
