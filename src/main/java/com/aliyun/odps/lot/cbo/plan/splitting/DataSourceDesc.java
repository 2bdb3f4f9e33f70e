/*
 * Describes where a data source's data lives: a scheme, a group string, and parallel lists of URIs
 * and property maps in which index i of each list belongs together. Instances come either from a
 * single URI or from merging several descriptors into one.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DataSourceDesc {

  /**
   * Its URI list holds one empty string, while its property list is empty.
   */
  public static final DataSourceDesc EMPTY = new DataSourceDesc(Scheme.DUMMY, "", "", null);

  public List<String> getUriList() {
    return uriList;
  }

  /**
   * Replaces only the URIs, so the caller has to keep the new list aligned with the existing
   * property list.
   */
  public void setUriList(List<String> uriList) {
    this.uriList = uriList;
  }

  public static enum Scheme {
    DUMMY,
    PANGU,
    MEMORY,
    TABLESTORE,
    JDBC,
    JDY,
    OSS,
    HDFS,
    HBASE,
    MCFED,
    VOLUME,
  }

  private Scheme scheme;

  private String group;

  private List<String> uriList;

  private List<ImmutableMap<String, String>> properties;

  private DataSourceDesc(Scheme scheme, String group, String uri,
      ImmutableMap<String, String> properties) {
    this.scheme = scheme;
    this.group = group;
    // Arrays.asList gives a fixed-size list, so adding to the list returned by getUriList fails
    // for descriptors built here.
    this.uriList = Arrays.asList(uri);
    this.properties = (properties == null) ? ImmutableList.of() : ImmutableList.of(properties);
  }

  private DataSourceDesc(Scheme scheme, String group, List<String> uriList,
      List<ImmutableMap<String, String>> properties) {
    // Enforced only when assertions are enabled.
    assert uriList.size() == properties.size();
    this.scheme = scheme;
    this.group = group;
    this.uriList = uriList;
    this.properties = (properties == null) ? ImmutableList.of() : properties;
  }

  public static DataSourceDesc create(
      Scheme scheme, String group, String uri, ImmutableMap<String, String> properties) {
    return new DataSourceDesc(scheme, group, uri, properties);
  }

  /**
   * Concatenates the URIs and properties of every input in order, and takes the scheme of the
   * first input and tblLocation as the group. For example, two inputs with one URI and one map
   * each give two URIs and two maps.
   */
  public static DataSourceDesc create(List<DataSourceDesc> descList, String tblLocation) {
    if (descList.isEmpty()) {
      throw new RuntimeException("Create data source desc with empty data list.");
    }
    DataSourceDesc desc = descList.get(0);
    List<String> uriList = new ArrayList<>();
    List<ImmutableMap<String, String>> props = new ArrayList<>();
    for (DataSourceDesc d : descList) {
      uriList.addAll(d.getUriList());
      props.addAll(d.getProperties());
    }
    return new DataSourceDesc(desc.getSchemeOfLocation(), tblLocation, uriList, props);
  }

  public List<ImmutableMap<String, String>> getProperties() {
    return properties;
  }

  public String getGroup() {
    return group;
  }

  public Scheme getSchemeOfLocation() {
    return scheme;
  }
}
