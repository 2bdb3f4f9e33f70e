/*
 * Builds named clusters of ip:port servers from a config JSON object. parseClusters walks the
 * allnuwa array and hands each entry to parseCluster, which checks every host before a Cluster is
 * created. An empty list or a malformed host aborts the whole parse with
 * ParameterInvalidException, so callers get either every cluster or none.
 */
package com.aliyun.alsario.nuwa.client.meta.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cluster {
  private static final Logger logger = LoggerFactory.getLogger(Cluster.class);
  private String clusterName;
  /**
   * Kept in config order, and getServers returns this same list object rather than a copy.
   */
  private List<String> servers; // server format ip:port
  
  private Cluster(String name, List<String> server) {
    clusterName = name;
    servers = server;
  }
  
  public String getClusterName() {
    return clusterName;
  }

  public List<String> getServers() {
    return servers;
  }
  
  private static final Pattern hostPattern = Pattern.compile("^[0-9]+[.][0-9]+[.][0-9]+[.][0-9]+:[0-9]+$");

  private static boolean matchHostPort(String host) {
    Matcher matcher = hostPattern.matcher(host);
    if (matcher.find()) {
      return true;
    }
    return false;
  }
  
  public static Cluster parseCluster(JSONObject object)
      throws ParameterInvalidException {
    if (null == object) {
      throw new NullPointerException("cluster parse from json object error");
    }
    String clusterName = object.getString("cluster");
    JSONArray nuwaArray = object.getJSONArray("nuwa");
    if (nuwaArray.isEmpty()) {
      logger.error("nuwa section {} is empty", clusterName);
      throw new ParameterInvalidException("nuwa section empty");
    }
    List<String> hosts = new ArrayList<String>(nuwaArray.size());
    for (Object host : nuwaArray) {
      String trimmedHost = ((String)host).trim(); //移除首尾空格
      if (matchHostPort(trimmedHost)) {
        hosts.add(trimmedHost);
      } else {
         logger.warn("cluster: {}, ipport not valid:{}", clusterName, trimmedHost);
         // One bad host rejects the whole cluster instead of being skipped.
         throw new ParameterInvalidException("parse cluster encounter ip:port now valid");
      }
    }
    return new Cluster(clusterName, hosts);
  }
  
  public static Map<String, Cluster> parseClusters(JSONObject jsonObject)
      throws ParameterInvalidException {
    Map<String, Cluster> curCluster = new HashMap<String, Cluster>();
    JSONArray jsonArray = jsonObject.getJSONArray("allnuwa");
    if (jsonArray.isEmpty()) {
      logger.error("no cluster in config file");
      throw new ParameterInvalidException("no cluster");
    }
    for (Object obj : jsonArray) {
      JSONObject object = (JSONObject) obj;
      Cluster cluster = parseCluster(object);
      // Entries that share a cluster name overwrite each other, so the last one in the array wins.
      curCluster.put(cluster.getClusterName(), cluster);
    }
    return curCluster;
  }
}
