/*
 * Converts an OdpsLogicalAggregate into an AbstractAggregate plan of one, two or three stages:
 * fromLogicalAggregate builds the aggregate, split() adds stages, and align restores the logical
 * row type using the returned index list. All three rules share PREDICATE, which rejects grouping
 * sets and builtin ARG_MAX or ARG_MIN calls carrying constants. ONE_PASS refuses distinct calls,
 * TWO_PASS needs map aggregation on, and THREE_PASS, when TWO_PASS is registered and would match,
 * applies only with a small enough group ndv.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public abstract class AggregateRules {

  /**
   * Rejects any aggregate with grouping sets, and any whose ARG_MAX or ARG_MIN call is builtin
   * with a non-empty constants map; every such call is cast to OdpsSqlAggFunction and
   * ExtendedAggregateCall.
   */
  public static final Predicate<OdpsLogicalAggregate> PREDICATE =
      aggregate -> {
        if (!aggregate.hasGroupingSets()) {
          for (AggregateCall aggregateCall : aggregate.getAggCallList()) {
            String name = aggregateCall.getAggregation().getName();
            if (name.equals("ARG_MAX")
                || name.equals("ARG_MIN")) {
              if (((OdpsSqlAggFunction) aggregateCall.getAggregation()).isBuiltin()
                  && !((ExtendedAggregateCall) aggregateCall).getConstantsMap().isEmpty()) {
                return false;
              }
            }
          }
        } else {
          return false;
        }
        return true;
      };

  /**
   * True only for a global aggregate where some distinct call references no input field at all,
   * such as a DISTINCT over a constant; getAllFields collects every field the call uses.
   */
  private static boolean isDistinctConstWithoutGroupKey(Aggregate agg) {
    if (agg.getGroupCount() > 0) {
      return false;
    }
    return agg.getAggCallList().stream().anyMatch(call -> {
      if (!call.isDistinct()) {
        return false;
      }
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      OdpsAggregateCall.getAllFields(call, builder);
      return builder.build().isEmpty();
    });
  }

  public static final RelOptRule ONE_PASS = new AggregateRule();
  public static final RelOptRule TWO_PASS = new HashAggregateRule();
  public static final RelOptRule THREE_PASS = new SkewAggregateRule();


  public static class AggregateRule extends OdpsRelOptRule {

    private AggregateRule() {
      super(operandJ(OdpsLogicalAggregate.class, Convention.NONE, AggregateRules.PREDICATE, any()),
          "OnePassAggregateRule");
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
      Aggregate agg = call.rel(0);
      OptimizerConfig config = OdpsRelContext.getInstance(agg.getCluster()).getConfig();
      // Map aggregation counts as on when the key is unset.
      boolean mapAggregate = config.getBool("odps.sql.map.aggr", true);
      for (AggregateCall c : agg.getAggCallList()) {
        if (c.isDistinct()) {
          // onepass agg does not support distinct aggregate call
          return false;
        }
        // The builtin check runs only while map aggregation is on, the feature flag is unresolved
        // and no call has a collation; then any non-builtin call rejects the rule.
        if (mapAggregate && !Feature.ODPS_44264.isResolved()
            && !AggregateRules.hasCollationInAggCall(agg.getAggCallList())) {
          // with map aggregation only builtin aggregate functions are accepted
          OdpsSqlAggFunction op = (OdpsSqlAggFunction) c.getAggregation();
          if (!op.isBuiltin()) {
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      OdpsLogicalAggregate agg = call.rel(0);
      // Pruning happens only when TWO_PASS is registered as an alternative and no call has a
      // collation; otherwise the one-pass plan is always produced.
      if (call.getPlanner().getRules().contains(TWO_PASS)
          && !hasCollationInAggCall(agg.getAggCallList())) {
        List<RelTraitSet> put = AggregateBuildRules.pullTraits(agg.getInput(), agg.getGroupSet());
        if (put.isEmpty()) {
          Double ndv = call.getMetadataQuery()
              .getDistinctRowCount(agg.getInput(), agg.getGroupSet(), null);
          // no usable distribution: skip if the group ndv is unknown or below one and the input
          // cannot be a singleton
          if ((ndv == null || ndv < 1) && !OdpsRelOptUtils.singletonApplicable(agg.getInput())) {
            return;
          }
        }
      }
      // align receives agg's row type and the index list returned alongside the aggregate, so the
      // replacement presents the same row type as agg.
      Pair<AbstractAggregate, ImmutableList<Integer>> pair =
          AbstractAggregate.fromLogicalAggregate(agg);
      call.transformTo(AbstractAggregate.align(pair.getKey(), agg.getRowType(), pair.getValue()));
    }
  }

  public static class HashAggregateRule extends OdpsRelOptRule {

    private HashAggregateRule() {
      super(operandJ(OdpsLogicalAggregate.class, Convention.NONE,
          agg -> PREDICATE.test(agg) && twoPhaseAggregateMatches(agg), any()),
          "TwoPassAggregateRule");
    }

    /**
     * Requires map aggregation. A global distinct over constants always matches; otherwise a
     * global aggregate with any distinct call is rejected unless some call carries a collation.
     * Everything else matches.
     */
    private static boolean twoPhaseAggregateMatches(Aggregate agg) {
      OptimizerConfig config = OdpsRelContext.getInstance(agg.getCluster()).getConfig();
      boolean ma = config.getBool("odps.sql.map.aggr", true);
      if (!ma) {
        return false;
      }
      if (isDistinctConstWithoutGroupKey(agg)) {
        // match rule "DISTINCT with Constant" in TWO_PASS
        return true;
      }
      if (agg.getGroupCount() == 0 && !hasCollationInAggCall(agg.getAggCallList())) {
        for (AggregateCall c : agg.getAggCallList()) {
          if (c.isDistinct()) {// doesn't have group by key
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      OdpsLogicalAggregate agg = call.rel(0);
      Pair<AbstractAggregate, ImmutableList<Integer>> pair =
          AbstractAggregate.fromLogicalAggregate(agg);
      // One split() stacks a further stage under the returned node, giving the two-stage plan.
      call.transformTo(
          AbstractAggregate.align(pair.getKey().split(), agg.getRowType(), pair.getValue()));
    }
  }

  /**
   * Compares by reference to the EMPTY constant, so any other collation instance, even an empty
   * one, counts as a collation.
   */
  public static boolean hasCollationInAggCall(List<? extends AggregateCall> aggregateCalls) {
    return aggregateCalls.stream()
        .anyMatch(c -> c.getCollation() != OdpsRelCollations.EMPTY);
  }

  public static class SkewAggregateRule extends OdpsRelOptRule {

    public SkewAggregateRule() {
      super(
          operandJ(OdpsLogicalAggregate.class, Convention.NONE,
              AggregateRules.PREDICATE, any()),
          "ThreePassAggregateRule");
    }

    /**
     * Defers to TWO_PASS for a global distinct over constants. If TWO_PASS is registered and would
     * match, three passes need a known group ndv at most odps.sql.reducer.instances.max (default
     * 4000): ndv 3000 passes, 5000 or unknown fails. Otherwise it always matches.
     */
    private static boolean threePhaseAggregateMatches(Aggregate agg, RelOptRuleCall call) {
      if (isDistinctConstWithoutGroupKey(agg)) {
        // handle with TWO_PASS
        return false;
      }
      if (call.getPlanner().getRules().contains(TWO_PASS) &&
          HashAggregateRule.twoPhaseAggregateMatches(agg)) {
        RelMetadataQuery mq = call.getMetadataQuery();
        Double ndv = mq.getDistinctRowCount(agg.getInput(), agg.getGroupSet(), null);
        OptimizerConfig config = OdpsRelContext.getInstance(agg.getCluster()).getConfig();
        return ndv != null
            && ndv <= config.getInteger("odps.sql.reducer.instances.max", 4000);
      }
      return true;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      OdpsLogicalAggregate agg = call.rel(0);
      if (!threePhaseAggregateMatches(agg, call)) {
        return;
      }
      Pair<AbstractAggregate, ImmutableList<Integer>> pair =
          AbstractAggregate.fromLogicalAggregate(agg);
      // Two splits give final over partial over dedup, unwrapped below by casting each stage's
      // input.
      AbstractAggregate finalPhase = pair.getKey().split().split();
      AbstractAggregate partial = (AbstractAggregate) finalPhase.getInput();
      AbstractAggregate dedup = (AbstractAggregate) partial.getInput();
      // Only distinct calls with at least one argument count; a distinct call whose arg list is
      // null or empty does not.
      boolean hasDistinct = dedup.getAggCallList().stream()
          .anyMatch(
              a -> a.isDistinct() && a.getArgList() != null
                  && !a.getArgList().isEmpty());
      if (!hasDistinct) {

        // Without a distinct aggregate call, append a random column to the dedup output and
        // require the partial phase to be sorted on it.

        if (Feature.ODPS_47481.isResolved() && Feature.ODPS_47487.isResolved()) {
          throw new UnsupportedOperationException();
        } else {
          // Every dedup field is passed through by input reference so existing indexes stay valid,
          // and the seeded random expression becomes the last column.
          RexBuilder rexBuilder = agg.getCluster().getRexBuilder();
          List<RexNode> fields = Lists.newArrayList();
          dedup.getRowType().getFieldList()
              .forEach(i -> fields.add(rexBuilder.makeInputRef(i.getType(), i.getIndex())));

          RexNode rand = OdpsRexUtil.getRandWithSeed(agg.getCluster().getTypeFactory(), rexBuilder);
          fields.add(rand);
          List<String> fieldNames = Lists.newArrayList();
          dedup.getRowType().getFieldList().forEach(i -> fieldNames.add(i.getName()));
          fieldNames.add("internal_random_col_3_pass");
          RelNode child =
              call.builder()
                  .push(dedup).project(fields, fieldNames).build();
          // The random column is the last field, e.g. index 4 when dedup has four fields;
          // finalPhase is then copied onto the new partial so the chain stays linked.
          partial = partial.setRequiredCollation(child, ImmutableBitSet.of(fieldNames.size() - 1));
          finalPhase = finalPhase.copy(partial);
        }
      }
      call.transformTo(AbstractAggregate.align(finalPhase, agg.getRowType(), pair.getValue()));
    }
  }
}
