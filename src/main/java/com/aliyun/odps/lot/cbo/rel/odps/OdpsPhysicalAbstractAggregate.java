/*
 * Base class for physical aggregate operators in the ODPS cost-based planner. It gives each
 * aggregate a structural signature and an identity check against another aggregate. It also holds
 * the trait-transition logic that lets a final-stage aggregate pass a parent's distribution
 * requirement down to its input. Subclasses supply copy and impl, and call
 * getTransitionInfoInternal saying whether they aggregate over sorted input. That logic reads the
 * parent's distribution and collation, the input's current distribution and the optimizer config
 * held by the cluster's context. The static deliveredTraitOf maps required traits through the
 * group set when shuffle removal is enabled.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.util.mapping.MappingType;
import org.apache.calcite.util.mapping.Mappings;

public abstract class OdpsPhysicalAbstractAggregate
    extends AbstractAggregate implements OdpsPhysicalIdentifier, OdpsRel {

  protected OdpsPhysicalAbstractAggregate(RelTraitSet traits, AbstractAggregate agg, RelNode input) {
    super(traits, agg, input);
  }

  @Override
  public abstract AbstractAggregate copy(RelNode newInput);

  /**
   * XORs the hashes of the aggregate calls and of the group set. With eliminateCorrelation it
   * hashes each call's string form instead and XORs the raw group column indexes. XOR makes the
   * result independent of order; for example, groups {0, 2} contribute 0 ^ 2 = 2.
   */
  public int getSignature(boolean eliminateCorrelation) {
    int ret = 0;
    if (!eliminateCorrelation) {
      for (AggregateCall agg : aggCalls) {
        ret ^= agg.hashCode();
      }
      ret ^= groupSet.hashCode();
    } else {
      for (AggregateCall agg : aggCalls) {
        ret ^= agg.toString().hashCode();
      }
      for (int group : groupSet) {
        ret ^= group;
      }

    }
    return ret;
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    // An exact class match is required, so a subclass and its parent are never identical even with
    // equal groups and calls.
    if (rel.getClass() != this.getClass()) {
      return false;
    }
    AbstractAggregate agg = (AbstractAggregate) rel;

    if (!groupSet.equals(agg.getGroupSet())) {
      return false;
    }

    if (!aggCalls.equals(agg.aggCalls)) {
      return false;
    }
    // Inputs are compared only after the group set and the calls have both matched.
    return OdpsRelOptUtils.isIdenticalInputs(this, rel);
  }

  @Override
  public abstract AbstractAggregate impl(AbstractAggregate agg);

  /**
   * Decides whether this aggregate can meet a parent's hashed or singleton distribution by asking
   * its input for it. It returns NONE as soon as any check fails. Otherwise it returns an
   * UNDETERMINED transition with one required trait set for the input and the traits that would
   * then be delivered, in output column numbering.
   */
  public TraitTransitionInfo getTransitionInfoInternal(RelTraitSet parentTraits, boolean isSortedAgg) {
    RelDistribution dist = parentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
    List<Integer> requiredDistKeys = dist.getKeys();
    OptimizerConfig opConfig = OdpsRelContext.getInstance(input.getCluster()).getConfig();
    // Only the last aggregation stage is considered, and only when the parent demands distribution
    // keys or a single instance. A SINGLETON with no keys skips the loop below and leaves an empty
    // key list.
    if (isLastStage() && (requiredDistKeys.isEmpty() == false
                          || dist.getType() == RelDistribution.Type.SINGLETON)) {
      //如果下游需要按照特定的列进行重分布，并且是最后一级进行聚合，尝试下放
      List<Integer> groupSetList = new ArrayList<>();
      for (int requiredDistKey : requiredDistKeys) {
        // Each required key is an output column of this aggregate and must trace back to a plain
        // input column. A key that is an aggregate result has no input reference, so the pushdown
        // is abandoned.
        Lineage lineage = lineageOf(requiredDistKey);
        if (lineage.inputReference != null) {
          groupSetList.add(lineage.inputReference);
        } else {
          return TraitTransitionInfo.NONE;
        }
      }
      if (!OdpsRelOptUtils.isParallelismTransitive(dist, opConfig)) {
        return TraitTransitionInfo.NONE;
      }

      if (hasDistinct()) {
        // 含distinct的聚合不下放
        return TraitTransitionInfo.NONE;
      }

      // The pushdown counts as matching downstream only when the parent's distribution keys and
      // its collation keys both equal this aggregate's group keys.
      boolean distKeySameWithDownStream = false;
      List<Integer> requiredCollationKeys = OdpsRelCollations.getCollationKeys(parentTraits.getTrait(RelCollationTraitDef.INSTANCE));

      if (OdpsRelOptUtils.keysEqual(this.groupSet, groupSetList)
          && OdpsRelOptUtils.keysEqual(this.groupSet, requiredCollationKeys)) {
        distKeySameWithDownStream = true;
      }

      // In any shuffle mode other than AGGRESSIVE, a mismatch with downstream stops the pushdown.
      if (opConfig.getCorrelatedShuffleType() != OptimizerConfig.CorrelatedShuffleType.AGGRESSIVE
          && !distKeySameWithDownStream) {
        return TraitTransitionInfo.NONE;
      }

      // 已经shuffle的dist在group中，可将其下放
      RelTraitSet inputRequiredTraits = getInput().getTraitSet();
      RelDistribution inputDist = inputRequiredTraits.getTrait(RelDistributionTraitDef.INSTANCE);
      List<Integer> distKeys = inputDist.getKeys();
      // Every distribution key the input already has must be one of the group columns, or no
      // transition is offered.
      if (!groupSet.toList().containsAll(distKeys)) {
        return TraitTransitionInfo.NONE;
      }
      // The mapping is sized by the wider of the input and output row types, so both index ranges
      // fit. Output column i (the i-th group key) maps to input column groupList.get(i); for
      // example, groupSet {2, 5} maps output 0 to 2 and output 1 to 5.
      int totalRow = Math.max(input.getRowType().getFieldCount(), getRowType().getFieldCount());
      Mappings.TargetMapping mapping = Mappings.create(MappingType.INVERSE_SURJECTION, totalRow, totalRow);
      List<Integer> groupList = getGroupSet().asList();
      for (int i = 0; i < getGroupCount(); i++) {
        mapping.set(i, groupList.get(i));
      }

      // Parent traits are rewritten into input column numbers, and then the join-hasher flag is
      // cleared from the distribution. If the rewrite changed the distribution type, planning
      // fails with an exception.
      RelTraitSet transparentParentTraits = RelTraitSetUtil.apply(parentTraits, mapping);
      RelDistribution transparentDist = transparentParentTraits.getTrait(RelDistributionTraitDef.INSTANCE);
      RelDistribution newDist = OdpsRelDistributions.hashClearJoinHasher(transparentDist);
      if (newDist.getType() != dist.getType()) {
        throw new RuntimeException("Enforce Aggregate fail!");
      }
      // A sorted aggregate also needs its input sorted on the group keys, added to whatever
      // translated parent collation exists. A hash aggregate asks for no order.
      if (isSortedAgg) {
        //只有group中的key才可以在collation中传递
        RelCollation childCollation =
            TraitAlignmentUtil.addCollationKeysIfNotExists(transparentParentTraits.getTrait
                                                               (RelCollationTraitDef.INSTANCE), getGroupSet());
        inputRequiredTraits =
            inputRequiredTraits.replace(newDist).replace(childCollation);
      } else {
        inputRequiredTraits =
            inputRequiredTraits.replace(newDist).replace(OdpsRelCollations.EMPTY);
      }
      // Mapping the required input traits back through the inverse gives the traits this aggregate
      // would deliver to its parent.
      RelTraitSet childOutputTraits =
          RelTraitSetUtil.apply(inputRequiredTraits, mapping.inverse());
      List<RelTraitSet> childRequiredTraits = ImmutableList.of(inputRequiredTraits);

      return TraitTransitionInfo
          .create(TraitTransitionInfo.TransitMode.UNDETERMINED,
                  childRequiredTraits, childOutputTraits);
    } else {
      return TraitTransitionInfo.NONE;
    }
  }

  /**
   * With shuffle removal on, input column g becomes output position groupSet.indexOf(g), and both
   * domains are sized to the largest group index plus one. For example, groupSet {1, 4} gives size
   * 5, with 1 mapped to 0 and 4 mapped to 1; an empty group set gives size 0. With shuffle removal
   * off, the cluster's default trait set in the ODPS convention is returned.
   */
  protected static RelTraitSet deliveredTraitOf(AbstractAggregate node, RelTraitSet aggRequiredTraits) {
    OdpsRelContext context = OdpsRelContext.getInstance(node.getCluster());
    OptimizerConfig config = context.getConfig();

    AbstractAggregate aa = node;
    if (config.isShuffleRemoveEnabled()) {
      final List<Integer> groupList = aa.groupSet.toList();
      int maxParaItem = groupList.isEmpty()? 0 : groupList.get(groupList.size() - 1) + 1;
      final Mappings.TargetMapping mapping =
          Mappings.target(aa.groupSet::indexOf, maxParaItem, maxParaItem);
      return RelTraitSetUtil.apply(aggRequiredTraits, mapping);
    } else {
      return aa.getCluster().traitSet()
          .replace(OdpsRel.CONVENTION);
    }
  }
}
