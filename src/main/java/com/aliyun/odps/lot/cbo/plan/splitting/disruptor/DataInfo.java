/*
 * Mutable description of one data file. It holds the URI, size and group, whether the file may be
 * split or merged, the auto-parallelism ideal size and ratio, the bucket id, ACID info and row
 * count. DataInfoFactory preallocates instances as ring buffer slots, and copyOf overwrites every
 * field from another instance so a slot can be refilled.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import alsario.odps.pot.Clusterdescription;

public class DataInfo {
  private String group;
  private String uri;
  private long size;
  private boolean splittable = true;
  private boolean mergeable = true;
  /**
   * Long.MIN_VALUE until setIdealSize is called. Because enableAutoParallelism also needs
   * idealSize > 0, setIdealSize(0, r) sets the flag but still reports the feature as off.
   */
  private long idealSize = Long.MIN_VALUE;
  private double ratio = 1.0;
  private boolean enableAutoParallelism = false;

  /**
   * The default is Integer.MIN_VALUE, but the FileMeta constructor stores null when the file has
   * no bucket id. DataBlock turns null back into Integer.MIN_VALUE.
   */
  private Integer bucketId = Integer.MIN_VALUE;

  private Clusterdescription.AcidInfo acid = null;

  /**
   * -1 means the row count is unknown, both by default and for a FileMeta without one.
   */
  private long rowCnt = -1;

  public DataInfo() {
  }

  public DataInfo(String uri, long size) {
    this.uri = uri;
    this.size = size;
  }

  /**
   * Each optional protobuf field is checked with its has-method first, so missing fields get the
   * no-bucket, no-ACID and unknown-row-count markers.
   */
  public DataInfo(Clusterdescription.FileMeta fileMeta) {
    this.uri = fileMeta.getPath();
    this.size = fileMeta.getSize();
    this.bucketId = fileMeta.hasBucketId() ? Integer.valueOf(fileMeta.getBucketId()) : null;
    this.acid = fileMeta.hasAcidInfo() ? fileMeta.getAcidInfo() : null;
    this.rowCnt = fileMeta.hasRowCount() ? fileMeta.getRowCount() : -1;
  }

  public String getUri() {
    return this.uri;
  }

  public long getSize() {
    return this.size;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public boolean isSplittable() {
    return splittable;
  }

  public void setSplittable(boolean splittable) {
    this.splittable = splittable;
  }

  public boolean isMergeable() {
    return mergeable;
  }

  public void setMergeable(boolean canMerge) {
    this.mergeable = canMerge;
  }

  public void setIdealSize(long size, double ratio) {
    this.idealSize = size;
    this.ratio = ratio;
    this.enableAutoParallelism = true;
  }

  public boolean enableAutoParallelism() {
    return this.enableAutoParallelism && this.idealSize > 0;
  }

  public long getIdealSize() {
    return this.idealSize;
  }

  public double getRatio() {
    return this.ratio;
  }

  public long getRowCnt() {
    return this.rowCnt;
  }

  public Clusterdescription.AcidInfo getAcid() {
    return acid;
  }

  public Integer getBucketId() {
    return bucketId;
  }

  /**
   * Copies every field, including group and the auto-parallelism flag. The acid message is shared
   * by reference, not duplicated.
   */
  public void copyOf(DataInfo input) {
    this.group = input.group;
    this.uri = input.uri;
    this.size = input.size;
    this.splittable = input.splittable;
    this.mergeable = input.mergeable;
    this.idealSize = input.idealSize;
    this.ratio = input.ratio;
    this.enableAutoParallelism = input.enableAutoParallelism;
    this.bucketId = input.bucketId;
    this.acid = input.acid;
    this.rowCnt = input.rowCnt;
  }

}
