package com.aliyun.odps.lot.cbo.plan.splitting.impl.cache;

/**
 * save the file metas
 */
public class FileMeta {

  private String name;
  private long size;

  public FileMeta(String name, long size) {
    this.name = name;
    this.size = size;
  }

  /**
   * get name
   * @return
   */
  public String getName() {
    return name;
  }

  /**
   * get size
   * @return
   */
  public long getFileSize() {
    return size;
  }

  /**
   * get approxmiate memory size
   * @return
   */
  public int size() {
    // Approximate footprint: one unit per name character plus 8 for the long size, e.g. name
    // "part-0" gives 6 + 8 = 14.
    return name.length() + 8;
  }

  /**
   * set file meta info
   * @param name
   * @param size
   */
  public void set(String name, long size) {
    this.name = name;
    this.size = size;
  }

}
