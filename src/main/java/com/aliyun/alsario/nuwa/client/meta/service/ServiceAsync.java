/*
 * Re-declares updateCluster, which @Override shows NuwaClientAsync already declares.
 */
package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.client.NuwaClientAsync;

import java.util.List;

public interface ServiceAsync extends NuwaClientAsync{
  @Override
  void updateCluster(String clusterName, final List<String> serverList);
}
