package com.aliyun.odps.lot.cbo.rel.metadata;

import org.apache.calcite.rel.metadata.RelMdPercentageOriginalRows;
import org.apache.calcite.rel.metadata.RelMetadataProvider;

/**
 * Percentage of original rows and cumulative cost (a node's own cost plus that of its inputs),
 * as Calcite computes them. The non-cumulative cost comes from OdpsRelMdNonCumulativeCost, which
 * precedes this source in the chains.
 */
public final class OdpsRelMdPercentageOriginalRows {

  /**
   * Calcite's source as is; this class adds no handler methods.
   */
  public static final RelMetadataProvider SOURCE = RelMdPercentageOriginalRows.SOURCE;

  private OdpsRelMdPercentageOriginalRows() {
  }
}
