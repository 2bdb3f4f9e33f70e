/*
 * Abstract multi-input physical join in which one input, the prime, is the main stream and appears
 * as "mainstream" in plan output. Its trait transition maps the traits required of the join's
 * output onto each input by column offset. It lets the prime keep sort order only when the
 * subclass asks, and derives the parent traits back from the prime. When the shuffle pass-through
 * setting is off, or the prime's mapped distribution differs in type or key count from the
 * required one, it reports no transition.
 */
package com.aliyun.odps.lot.cbo.rel.core;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.mapping.Mappings;

public abstract class HashJoin extends OdpsPhysicalMultiJoin {

  /**
   * Index into inputs of the main-stream input.
   */
  protected int prime;

  public HashJoin(RelOptCluster cluster, RelTraitSet traitSet,
                  List<RexNode> leftMostParentHashKeys,
                  List<OdpsJoinItem> joinItems,
                  int prime,
                  List<RelNode> inputs, RelDataType rowType,
                  boolean insertedDf, RelNode.Context context) {
    super(cluster, traitSet, leftMostParentHashKeys, joinItems, inputs, rowType, insertedDf, context);
    this.prime = prime;
  }

  public RelNode getPrime() {
    return inputs.get(prime);
  }

  public int getPrimeIdx() {
    return prime;
  }

  public RelWriter explainTerms(RelWriter pw) {
    return super.explainTerms(pw).item("mainstream", prime);
  }

  protected abstract boolean retainPrimeCollation();

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet required) {
    OptimizerConfig config = OdpsRelContext.getInstance(getCluster()).getConfig();
    if (!config.isShufflePassThroughMapJoin()) {
      return TraitTransitionInfo.NONE;
    }

    // Inputs are walked in order; offset is the position of the current input's first column
    // within the join's output row.
    List<RelTraitSet> relTraitSets = new ArrayList<>();
    int offset = 0;
    Mappings.TargetMapping primeMapping = null;
    for(Ord<RelNode> ord : Ord.zip(inputs)) {
      final RelNode input = ord.e;
      final int inputFieldCount = input.getRowType().getFieldCount();
      RelTraitSet newTrait = null;
      // Input i > 0 pairs with join item i - 1; an input whose item has a semi-join type gets the
      // cluster's default traits instead of mapped ones.
      if (ord.i > 0 && getJoinItems().get(ord.i - 1).getSemiJoinType() != null ) {
           newTrait = getCluster().traitSet();
      } else {
        // Maps output columns onto this input's columns; e.g. with inputs of 3 and 2 columns, the
        // second input uses offset 3, so output column 3 lines up with its column 0.
        Mappings.TargetMapping mapping = Mappings.offsetSource(
            Mappings.createIdentity(inputFieldCount),
            offset, getRowType().getFieldCount());
        newTrait = RelTraitSetUtil.applyStrict(required, mapping);
        if (ord.i == prime) {
          RelDistribution requiredDist = required.getTrait(RelDistributionTraitDef.INSTANCE);
          RelDistribution newTraitDist = newTrait.getTrait(RelDistributionTraitDef.INSTANCE);

          // The prime must keep the same distribution type and the same number of distribution
          // keys after mapping; otherwise no transition is offered.
          if (requiredDist.getKeys().size() != newTraitDist.getKeys().size()) {
            return TraitTransitionInfo.NONE;
          }
          if (requiredDist.getType() != newTraitDist.getType()) {
            return TraitTransitionInfo.NONE;
          }
          primeMapping = mapping;
        }
      }

      // The prime keeps its mapped sort order only when the subclass says so; a broadcast input
      // gets default traits, and every other input keeps its mapped traits but drops sort order.
      if (ord.i == prime) {
        if (!retainPrimeCollation()) {
          newTrait = newTrait.replace(OdpsRelCollations.EMPTY);
        }
      } else {
        if (OdpsRelOptUtils.broadcasted(input)) {
          newTrait = getCluster().traitSet();
        } else {
          newTrait = newTrait.replace(OdpsRelCollations.EMPTY);
        }
      }

      relTraitSets.add(newTrait);
      offset += inputFieldCount;
    }

    // The parent's traits come from the prime's final traits mapped back to output positions
    // through the inverse of the prime's mapping.
    final RelTraitSet newParentTrait = RelTraitSetUtil
        .applyStrict(relTraitSets.get(prime), primeMapping.inverse());
    return TraitTransitionInfo.
        create(TraitTransitionInfo.TransitMode.UNDETERMINED,
            relTraitSets, newParentTrait);
  }
}
