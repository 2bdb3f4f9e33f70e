/*
 * Keeps only trait sets whose distribution and sort exactly fit the required keys. With no
 * required keys, only traits that satisfy the singleton distribution pass. Otherwise each trait
 * must first satisfy the required sort. It must then have either a hash layout on exactly the
 * required keys or a range layout whose keys match them, possibly after being narrowed to those
 * keys.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

/**
 * 严格匹配所有分布列条件，分布列和排序条件必须与join grouping set一致
 */
public class TotalRequiredTraitFilter implements RequiredTraitFilter {
  @Override
  public List<RelTraitSet> filter(RelNode parent,
                                  List<RelTraitSet> traits,
                                  List<Integer> requiredDistributionKeys,
                                  RelCollation requiredSort) {
    if (requiredDistributionKeys.isEmpty()) {
      return traits.stream()
          .filter((t) -> t.getTrait(RelDistributionTraitDef.INSTANCE).satisfies(OdpsRelDistributions.SINGLETON))
          .collect(Collectors.toList());
    }

    ImmutableBitSet requiredDistKeyBitSet = ImmutableBitSet.of(requiredDistributionKeys);
    List<RelTraitSet> retTraits = new ArrayList<>();
    for (RelTraitSet t : traits) {
      RelTraitSet candidateTrait = t;
      RelDistribution distribution = t.getTrait(RelDistributionTraitDef.INSTANCE);
      List<Integer> distKeys = distribution.getKeys();
      RelCollation collation = t.getTrait(RelCollationTraitDef.INSTANCE);
      List<Integer> sortKeys =
          collation.getFieldCollations().stream().map(RelFieldCollation::getFieldIndex).collect(Collectors.toList());
      // Checking the sort first skips the distribution work for traits that can never pass.
      if (!collation.satisfies(requiredSort)) {
        continue;
      }
      boolean matched = false;
      switch (distribution.getType()) {
        case HASH_DISTRIBUTED:
          // ImmutableBitSet lists indexes in ascending order, so hash keys must equal the sorted
          // required keys in that order: required [3,1] accepts keys [1,3] but not [3,1].
          List<Integer> rKeys = ImmutableBitSet.of(requiredDistKeyBitSet).asList();
          if (rKeys.equals(distKeys) // distKeys与排序后的join keys一致
              && TraitAlignmentUtil.prefixedBy(sortKeys, requiredDistributionKeys)) { // join keys是sortKeys的前缀
            matched = true;
            break;
          }
          break;
        case RANGE_DISTRIBUTED:
          // Range traits need the required keys to lead the sort keys, in any order; a
          // distribution key set equal to the required set matches as it is.
          if (TraitAlignmentUtil.prefixedBy(sortKeys, requiredDistributionKeys)) {
            OptimizerConfig config = OdpsRelContext.getInstance(parent.getCluster()).getConfig();
            if (ImmutableBitSet.of(distKeys).equals(requiredDistKeyBitSet)) {
              matched = true;
              break;
            } else if (config.enableRangePartialPartitioning()
                && TraitAlignmentUtil.prefixedBy(distKeys, requiredDistributionKeys)) { // join keys是distKeys的前缀
              RelRangeDistribution rangeDist = (RelRangeDistribution) distribution;
              if (rangeDist.getCollation().equals(collation)) {
                int maxField = parent.getRowType().getFieldCount();
                Mappings.TargetMapping mapping = Mappings.target(key -> {
                  if (requiredDistributionKeys.contains(key)) {
                    return key;
                  } else {
                    return -1;
                  }
                }, maxField, maxField);
                candidateTrait = RelTraitSetUtil.partialApply(candidateTrait, mapping);
                matched = true;
              }
            }
          }
        default:
      }
      if (matched) {
        retTraits.add(candidateTrait);
      }
    }
    return retTraits;
  }
}
