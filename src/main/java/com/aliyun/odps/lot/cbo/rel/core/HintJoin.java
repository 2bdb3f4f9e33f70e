package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexNode;

/**
 * A binary join that a user hint (map join, dynamic filter) asked for. Such joins are grouped into
 * one hinted multi-join by HintJoinGroupRule instead of being reordered.
 */
public abstract class HintJoin extends Join {

  protected final Set<String> hints;

  protected HintJoin(RelOptCluster cluster,
                     RelTraitSet traitSet,
                     RelNode left,
                     RelNode right,
                     RexNode condition,
                     Set<String> hints,
                     JoinRelType joinType) {
    // A hinted join binds no correlation variables; the join type is passed through unchanged.
    super(cluster, traitSet, left, right, condition, ImmutableSet.of(), joinType);
    // Copied, so later changes to the caller's set do not reach the join; a null set throws.
    this.hints = ImmutableSet.copyOf(hints);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // Hints enter the digest, so two joins that differ only in their hints are not merged.
    return super.explainTerms(pw).itemIf("hints", hints, !hints.isEmpty());
  }
}
