/*
 * Reusable ring buffer slot holding one group's URI list, group name and per-URI property maps.
 * The grouper pairs property i with URI i.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

// one datasourcedesc equals to a group
public class DataGroupEvent {

  private List<String> uriList;
  private String group;

  private List<ImmutableMap<String, String>> properties;

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public List<ImmutableMap<String, String>> getProperties() {
    return properties;
  }

  public void setProperties(List<ImmutableMap<String, String>> properties) {
    this.properties = properties == null ? ImmutableList.of() : properties;
  }

  public List<String> getUriList() {
    return uriList;
  }

  public void setUriList(List<String> uriList) {
    this.uriList = uriList;
  }

  /**
   * Assigns all three fields directly, so the publisher can refill a reused slot in one call.
   * Unlike setProperties, it does not replace a null property list with an empty one.
   */
  public void reset(List<String> uris, String group, List<ImmutableMap<String, String>> props) {
    this.uriList = uris;
    this.group = group;
    this.properties = props;
  }
}
