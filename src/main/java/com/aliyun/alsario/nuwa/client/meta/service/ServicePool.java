/*
 * Contract for a registry of per-cluster Service instances that is started, stopped, kept in sync
 * with cluster additions, updates and removals, and looked up by cluster name or local alias.
 */
package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.util.List;

public interface ServicePool {
   void start() ;
   void stop() throws InterruptedException ;
   void addCluster(String clusterName, List<String> servers);
   void updateCluster(String clusterName, List<String> servers);
   void removeCluster(String clusterName);
   void updateLocalCluster(String clusterName);
   Service getService(String clusterName) throws ParameterInvalidException;
}
