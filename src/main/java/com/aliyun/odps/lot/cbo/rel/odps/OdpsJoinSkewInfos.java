/*
 * Holds the skew information for the two sides of a join, one OdpsJoinSkewInfo per side, and can
 * hand both back as a two-element list with the left side first.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.google.common.collect.Lists;

import java.util.List;

public class OdpsJoinSkewInfos {
  OdpsJoinSkewInfo leftInfo;
  OdpsJoinSkewInfo rightInfo;
  boolean hasSkewJoinHint;

  public OdpsJoinSkewInfos(OdpsJoinSkewInfo leftInfo, OdpsJoinSkewInfo rightInfo) {
    this.leftInfo = leftInfo;
    this.rightInfo = rightInfo;
    // Every instance built by this constructor reports a skew join hint, and nothing in this class
    // sets the flag back to false.
    this.hasSkewJoinHint = true;
  }

  public OdpsJoinSkewInfo getLeftInfo() {
    return leftInfo;
  }

  public OdpsJoinSkewInfo getRightInfo() {
    return rightInfo;
  }

  public List<OdpsJoinSkewInfo> asList() {
    return Lists.newArrayList(leftInfo, rightInfo);
  }

  public boolean getHasSkewJoinHint() {
    return this.hasSkewJoinHint;
  }
}
