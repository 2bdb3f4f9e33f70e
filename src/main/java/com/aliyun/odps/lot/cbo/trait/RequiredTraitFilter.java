package com.aliyun.odps.lot.cbo.trait;

import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelNode;

/**
 * Narrows the trait sets that a node may require of its input.
 */
public interface RequiredTraitFilter {
  /**
   *
   * @param node - the node on which the filter applies
   * @param traitSets - the trait sets to filter
   * @param requireClusterKeys - the keys that are required to cluster by
   * @param collation - the collation in which the input relation must be sorted on
   * @return the filtered trait sets
   * */
  List<RelTraitSet> filter(RelNode node,
                           List<RelTraitSet> traitSets,
                           List<Integer> requireClusterKeys,
                           RelCollation collation);

  /**
   * Same as the four-argument form, with no sort requirement on the input.
   */
  default List<RelTraitSet> filter(RelNode node,
                                   List<RelTraitSet> traitSets,
                                   List<Integer> requireClusterKeys) {
    return filter(node, traitSets, requireClusterKeys, OdpsRelCollations.EMPTY);
  };
}
