/*
 * Static helpers that push a trait set's distribution and collation through a column mapping,
 * deriving which traits survive when columns move or disappear. Each mapping method first resets
 * both traits to ANY and the empty collation, which keeps the set's other traits, then installs
 * the mapped versions. They differ in how lost columns are handled: apply keeps a collation
 * prefix, applyStrict drops both traits when anything is lost, and partialApply maps the
 * distribution with OdpsRelDistributions.partialApply. The list versions map each set, skip
 * duplicates and naive sets, and keep first-seen order. Other helpers check that traits use the
 * ODPS subclasses, append cluster keys to a collation, and pick the required trait for
 * non-deterministic expressions.
 */
package com.aliyun.odps.lot.cbo.trait;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class RelTraitSetUtil {

  /**
   * Maps the distribution and the collation of the trait set through the mapping.
   * A singleton distribution is kept as is; the collation is cut at the first
   * field that has no target.
   * */
  public static RelTraitSet apply(RelTraitSet traits, Mappings.TargetMapping mapping) {
    RelDistribution d = traits.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation c = traits.getTrait(RelCollationTraitDef.INSTANCE);
    RelTraitSet t = traits.replace(RelDistributions.ANY).replace(OdpsRelCollations.EMPTY);
    // A singleton distribution is kept without mapping, while other kinds use their own apply,
    // which may return ANY.
    RelDistribution newDist = d.getType() == RelDistribution.Type.SINGLETON ? d : d.apply(mapping);
    if (newDist.getType() == RelDistribution.Type.ANY) {
    }
    t = t.replace(newDist);
    List<OdpsRelFieldCollation> collations = Lists.newArrayList();
    // The collation stops at the first unmapped field instead of skipping it, since an order on
    // (0, 2) does not follow from an order on (0, 1, 2). Example: collation [0, 1, 2] with 0→0,
    // 2→1 and 1 dropped gives [0].
    for (RelFieldCollation ifc : c.getFieldCollations()) {
      int idx = OdpsRelOptUtils.getMappingTargetOpt(mapping, ifc.getFieldIndex());
      if (idx >= 0) {
        collations.add(OdpsRelFieldCollation.convert(ifc.copy(idx)));
      } else {
        break;
      }
    }
    RelCollation newColl = OdpsRelCollations.of(collations);
    t = t.replace(newColl);
    return t;
  }

  /**
   * Unlike apply, nothing partial is kept, and a singleton is not exempted. If the distribution
   * becomes ANY or any collation field is lost, the result has ANY and an empty collation.
   */
  public static RelTraitSet applyStrict(RelTraitSet traits, Mappings.TargetMapping mapping) {
    RelDistribution d = traits.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation c = traits.getTrait(RelCollationTraitDef.INSTANCE);
    RelTraitSet t = traits.replace(RelDistributions.ANY).replace(OdpsRelCollations.EMPTY);
    RelDistribution newDist = d.apply(mapping);
    if (newDist.getType() == RelDistribution.Type.ANY) {
      return t;
    }
    RelCollation newColl = applyStrict(c, mapping);
    if (newColl == null) {
      return t;
    }
    return t.replace(newDist).replace(newColl);
  }

  public static RelCollation applyStrict(RelCollation collation, Mappings.TargetMapping mapping) {
    List<OdpsRelFieldCollation> collations = Lists.newArrayList();
    for (RelFieldCollation ifc : collation.getFieldCollations()) {
      int idx = OdpsRelOptUtils.getMappingTargetOpt(mapping, ifc.getFieldIndex());
      if (idx >= 0) {
        collations.add(OdpsRelFieldCollation.convert(ifc.copy(idx)));
      } else {
        // null tells the caller that at least one field had no target, and the caller then drops
        // the whole collation.
        return null;
      }
    }
    return OdpsRelCollations.of(collations);
  }

  public static List<RelTraitSet> partialApply(List<RelTraitSet> traits, Mappings.TargetMapping mapping, boolean allowPartialRange) {
    List<RelTraitSet> deducedTraits = Lists.newArrayList();
    for (RelTraitSet traitSet : traits) {
      RelTraitSet tmp;
      RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
      // Only range distributions with allowPartialRange false use apply here; every other case,
      // including all non-range kinds, uses partialApply.
      if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED && !allowPartialRange) {
        tmp = apply(traitSet, mapping);
      } else {
        tmp = partialApply(traitSet, mapping);
      }
      // contains compares whole trait sets, so a repeated result is added once. Sets with ANY
      // distribution and no sort are not added.
      if (!deducedTraits.contains(tmp) && !isNaive(tmp)) {
        deducedTraits.add(tmp);
      }
    }
    return deducedTraits;
  }
  public static RelTraitSet partialApply(RelTraitSet traits, Mappings.TargetMapping mapping) {
    RelDistribution d = traits.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation c = traits.getTrait(RelCollationTraitDef.INSTANCE);
    RelTraitSet t = traits.replace(RelDistributions.ANY).replace(OdpsRelCollations.EMPTY);
    // If the partially mapped distribution is ANY, the collation is discarded too and only the
    // neutral set is returned. Otherwise the collation keeps the mapped prefix, as in
    // applyCollation.
    RelDistribution newDist = d.getType() == RelDistribution.Type.SINGLETON ? d : OdpsRelDistributions.partialApply(d, mapping);
    if (newDist.getType() == RelDistribution.Type.ANY) {
      return t;
    }
    RelCollation newCollation = applyCollation(c, mapping);
    return t.replace(newDist).replace(newCollation);
}

  public static List<RelTraitSet> apply(List<RelTraitSet> traitSets,
                                        Mappings.TargetMapping mapping) {
    List<RelTraitSet> deducedTraits = Lists.newArrayList();
    for (RelTraitSet traitSet : traitSets) {
      // Each set is fully mapped with apply, and duplicate and naive results are skipped, so the
      // output follows the input order.
      RelTraitSet tmp = apply(traitSet, mapping);
      if (!deducedTraits.contains(tmp) && !isNaive(tmp)) {
        deducedTraits.add(tmp);
      }
    }
    return deducedTraits;
  }

  // When 'allowPartialRange' is true, range distributions are mapped with partialApply
  // instead of apply.
  public static List<RelTraitSet> apply(List<RelTraitSet> traitSets,
                                        Mappings.TargetMapping mapping,
                                        boolean allowPartialRange) {
    List<RelTraitSet> deducedTraits = Lists.newArrayList();
    for (RelTraitSet traitSet : traitSets) {
      RelTraitSet tmp;
      RelDistribution distribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
      // Here only range distributions switch to partialApply, and only when the flag is set; every
      // other kind uses apply.
      if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED && allowPartialRange) {
        tmp = partialApply(traitSet, mapping);
      } else {
        tmp = apply(traitSet, mapping);
      }
      if (!deducedTraits.contains(tmp) && !isNaive(tmp)) {
        deducedTraits.add(tmp);
      }
    }
    return deducedTraits;
  }

  public static List<RelTraitSet> deduceTraits(List<RelTraitSet> traits,
                                               Mappings.TargetMapping mapping,
                                               ImmutableBitSet clusterKeys,
                                               OptimizerConfig config) {
    return traits.stream()
            .map(t -> deduceTrait(t, mapping, clusterKeys, config))
            .collect(Collectors.toList());
  }

  public static RelTraitSet deduceTrait(RelTraitSet traits,
                                        Mappings.TargetMapping mapping,
                                        ImmutableBitSet clusterKeys,
                                        OptimizerConfig config) {
    RelTraitSet deduced;
    // The AGGRESSIVE correlated-shuffle mode maps with partialApply, and any other mode maps with
    // apply.
    if (config.getCorrelatedShuffleType() ==
            OptimizerConfig.CorrelatedShuffleType.AGGRESSIVE) {
      deduced = partialApply(traits, mapping);
    } else {
      deduced = apply(traits, mapping);
    }

    // Cluster keys missing from the collation are appended in ascending bit order as ascending
    // fields after the existing ones. Example: collation [2 DESC] with cluster keys {1, 2} leaves
    // {1}, giving [2 DESC, 1 ASC].
    if (clusterKeys != null && !clusterKeys.isEmpty()) {
      RelCollation collation = deduced.getTrait(RelCollationTraitDef.INSTANCE);
      ImmutableBitSet.Builder sortKeys = ImmutableBitSet.builder();
      List<RelFieldCollation> fields = collation.getFieldCollations();
      fields.forEach(f -> sortKeys.set(f.getFieldIndex()));
      ImmutableBitSet looseEnds = clusterKeys.except(sortKeys.build());
      if (looseEnds.isEmpty()) {
        return deduced;
      } else {
        List<OdpsRelFieldCollation> newFields = Lists.newArrayList();
        newFields.addAll(OdpsRelFieldCollation.convert(fields));
        for (Integer i : looseEnds) {
          newFields.add(new OdpsRelFieldCollation(i, RelFieldCollation.Direction.ASCENDING));
        }
        return deduced.replace(OdpsRelCollations.of(newFields));
      }
    } else {
      return deduced;
    }
  }

  /**
   * Uses the same prefix rule as apply: mapping stops at the first field without a target.
   */
  public static RelCollation applyCollation(RelCollation collation, Mappings.TargetMapping mapping) {
    List<OdpsRelFieldCollation> collations = Lists.newArrayList();
    for (RelFieldCollation ifc : collation.getFieldCollations()) {
      int key = ifc.getFieldIndex();
      int target = OdpsRelOptUtils.getMappingTargetOpt(mapping, key);
      if (target >= 0) {
        collations.add(OdpsRelFieldCollation.convert(ifc.copy(target)));
      } else {
        break;
      }
    }
    return OdpsRelCollations.of(collations);
  }

  public static boolean isNaive(RelTraitSet traits) {
    return  traits.getTrait(RelDistributionTraitDef.INSTANCE).getType() == RelDistribution.Type.ANY &&
        traits.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations().isEmpty();
  }

  public static List<RelTraitSet> throttle(Collection<RelTraitSet> traits) {
    // LinkedHashSet removes duplicates and keeps first-occurrence order, so [A, B, A] becomes [A,
    // B].
    return new ArrayList<>(new LinkedHashSet(traits));
  }

  public static boolean validRelTraitSet(RelTraitSet trait) {
    RelDistribution distribution = trait.getTrait(RelDistributionTraitDef.INSTANCE);
    // A range or hash type must be backed by this package's RelRangeDistribution or
    // RelHashDistribution, and other types pass. Every collation field must then be an
    // OdpsRelFieldCollation.
    switch (distribution.getType()) {
      case RANGE_DISTRIBUTED:
        if (!(distribution instanceof RelRangeDistribution)) {
          return false;
        }
        break;
      case HASH_DISTRIBUTED:
        if (!(distribution instanceof RelHashDistribution)) {
          return false;
        }
        break;
      default:
        // No additional checks needed for the other types
        break;
    }

    RelCollation collation = trait.getTrait(RelCollationTraitDef.INSTANCE);
    for (RelFieldCollation fieldCollation : collation.getFieldCollations()) {
      if (!(fieldCollation instanceof OdpsRelFieldCollation)) {
        return false;
      }
    }
    return true;
  }

  public static RelTraitSet getRequiredTraitForNonDeterministicFunction(RexNode rexNode,
                                                                        RelNode input) {
    return getRequiredTraitForNonDeterministicFunction(
        Lists.newArrayList(rexNode),
        input);
  }

  public static RelTraitSet getRequiredTraitForNonDeterministicFunction(List<RexNode> rexNodes,
                                                                        RelNode input) {
    // If any expression is non-deterministic, the input's own trait set, in ODPS convention, is
    // required. Otherwise the cluster's default trait set in ODPS convention is required.
    boolean hasNonDeterministic = false;
    for (RexNode rexNode : rexNodes) {
      if (!RexUtil.isDeterministic(rexNode)) {
        hasNonDeterministic = true;
        break;
      }
    }
    return hasNonDeterministic ?
      input.getTraitSet().replace(OdpsRel.CONVENTION) : input.getCluster().traitSet().replace(OdpsRel.CONVENTION);
  }

  /**
   * Only the distribution type is checked; the collation is ignored.
   */
  public static boolean isSingleton(RelTraitSet traitSet) {
    return traitSet.getTrait(RelDistributionTraitDef.INSTANCE).getType() ==
        RelDistribution.Type.SINGLETON;
  }
}
