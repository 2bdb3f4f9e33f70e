/*
 * Settings for a reverse-access network link: target, zone id and a list of string maps.
 * NetworkLink holds them in raAttr, and the getter returns the stored list itself.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;
import java.util.Map;

public class ReverseAccessAttr {
  protected String target;
  protected String zoneId;
  protected List<Map<String, String>> mapping;

  public List<Map<String, String>> getMapping() {
    return mapping;
  }

  public String getTarget() {
    return target;
  }

  public String getZoneId() {
    return zoneId;
  }
}
