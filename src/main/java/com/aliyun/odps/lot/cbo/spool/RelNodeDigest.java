/*
 * Turns a relational node into a string key; the spool managers use it to store and find payloads.
 */
package com.aliyun.odps.lot.cbo.spool;

import org.apache.calcite.rel.RelNode;

public interface RelNodeDigest {

  public String digest(RelNode rel);

}
