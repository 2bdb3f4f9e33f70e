/*
 * CSV connection that adds an S3 host and port; the no-argument constructor fixes the type to S3,
 * and Lombok generates equals, hashCode and toString.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class S3Connection extends CsvConnection {

  private String s3Host;

  private Integer s3Port;

  public S3Connection() {
    super(DataSourceType.S3);
  }

  /**
   * Lets a caller keep these host and port fields under another data source type.
   */
  public S3Connection(DataSourceType type) {
    super(type);
  }

  public String getS3Host() {
    return s3Host;
  }

  public Integer getS3Port() {
    return s3Port;
  }

  public void setS3Host(final String s3Host) {
    this.s3Host = s3Host;
  }

  public void setS3Port(final Integer s3Port) {
    this.s3Port = s3Port;
  }
}
