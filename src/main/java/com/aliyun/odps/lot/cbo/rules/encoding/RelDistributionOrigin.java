package com.aliyun.odps.lot.cbo.rules.encoding;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;

/**
 * Where the distribution keys of a node come from: the leaf nodes whose distribution the node
 * keeps, and for each key of the node the key columns of those leaves (one per leaf, in the order
 * of the leaves).
 */
public class RelDistributionOrigin {
  private final List<RelNode> origins;
  /**
   * Example: {0: [2, 5]} means key 0 of the node is column 2 of the first leaf and column 5 of the
   * second.
   */
  private final Map<Integer, List<Integer>> distributeKeyMapping;

  private RelDistributionOrigin(List<RelNode> origins,
                                Map<Integer, List<Integer>> distributeKeyMapping) {
    // origins is held as an immutable copy. The mapping is kept as the caller passed it.
    this.origins = ImmutableList.copyOf(origins);
    this.distributeKeyMapping = distributeKeyMapping;
  }

  public static RelDistributionOrigin of(List<RelNode> origins,
                                         Map<Integer, List<Integer>> distributeKeyMapping) {
    return new RelDistributionOrigin(origins, distributeKeyMapping);
  }

  public List<RelNode> getOrigins() {
    return origins;
  }

  public Map<Integer, List<Integer>> getDistributeKeyMapping() {
    return distributeKeyMapping;
  }

  @Override
  public String toString() {
    return "origins=" + origins + ", keys=" + distributeKeyMapping;
  }
}
