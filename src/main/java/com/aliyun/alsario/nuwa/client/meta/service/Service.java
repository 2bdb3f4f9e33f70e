package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.client.NuwaClientLock;

import java.util.List;

//meta operation
public interface Service extends NuwaClientLock{
  /**
   * update cluster address
   * 
   * @param clusterName
   * @param serverList
   */
  void updateCluster(final String clusterName, final List<String> serverList);
}
