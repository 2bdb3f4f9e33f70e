/*
 * Collapses a Sort that sits directly on another Sort into one node. The rule fires when the top
 * Sort is a bare limit on a single-node distribution, or when both Sorts carry the same collation.
 * apply then uses isGlobalLimit on each Sort to choose among three outcomes: put the top Sort over
 * the bottom's input, leave both Sorts, or fold the two offsets and limits into a copy of the
 * bottom Sort.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;

import java.math.BigDecimal;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public class SortExchangeMergeRules {
  public static final OdpsSortMergeRule SORT = new OdpsSortMergeRule();

  static class OdpsSortMergeRule extends OdpsRelOptRule {
    public OdpsSortMergeRule() {
      super(
          operandJ(
              Sort.class,
              Convention.NONE,
              node -> true,
              operandJ(Sort.class, Convention.NONE, node -> true, any())),
          "OdpsSortMergeRule");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Sort topSort = call.rel(0);
      Sort bottomSort = call.rel(1);

      if (isPureLimit(topSort) || topSort.getCollation().equals(bottomSort.getCollation())) {
        apply(call, topSort, bottomSort);
      }
    }

    private static boolean isPureLimit(Sort sort) {
      // The collation is compared by reference to the EMPTY constant, so an equal but separate
      // empty collation does not count.
      return sort.fetch != null
          && sort.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType()
              == RelDistribution.Type.SINGLETON
          && sort.getCollation() == OdpsRelCollations.EMPTY;
    }

    private void apply(RelOptRuleCall call, Sort topSort, Sort bottomSort) {
      boolean topIsGlobal = OdpsRelOptUtils.isGlobalLimit(topSort);
      boolean bottomIsGlobal = OdpsRelOptUtils.isGlobalLimit(bottomSort);
      // In this case only the top Sort's collation, offset and limit survive.
      if (topIsGlobal && !bottomIsGlobal) { // put top sort directly on bottom sort's input
        RelNode newSort =
            topSort.copy(topSort.getTraitSet(), bottomSort.getInput(), topSort.collation);
        call.transformTo(newSort);
        return;
      }

      if (!topIsGlobal && bottomIsGlobal) { // keep both sorts
        return;
      }

      RexNode newOffset;
      RexNode newLimit;
      // The bottom Sort has a limit, so the top's window is mapped onto the bottom's rows. With
      // bottom offset 5 and limit 10: top offset 2 limit 3 fits (2+3<=10) and gives offset 7 limit
      // 3; top offset 2 limit 20 overruns and gives offset 7 limit 8; top offset 12 starts past
      // the bottom's rows and gives limit 0.
      if (bottomSort.fetch != null) {
        RexBuilder rexBuilder = topSort.getCluster().getRexBuilder();
        int topOffset = topSort.offset == null ? 0 : RexLiteral.intValue(topSort.offset);
        // A missing top limit reads as 0 here, but the first branch tests fetch itself, so such a
        // top Sort falls to the second branch and gets limit bottomLimit minus topOffset.
        int topLimit = topSort.fetch == null ? 0 : RexLiteral.intValue(topSort.fetch);
        int bottomOffset = bottomSort.offset == null ? 0 : RexLiteral.intValue(bottomSort.offset);
        int bottomLimit = RexLiteral.intValue(bottomSort.fetch);
        if (topSort.fetch != null && topOffset + topLimit <= bottomLimit) {
          newOffset =
              bottomOffset + topOffset == 0
                  ? null
                  : rexBuilder.makeBigintLiteral(BigDecimal.valueOf(bottomOffset + topOffset));
          newLimit = topSort.fetch;
        } else if (topOffset < bottomLimit) {
          newOffset =
              bottomOffset + topOffset == 0
                  ? null
                  : rexBuilder.makeBigintLiteral(BigDecimal.valueOf(bottomOffset + topOffset));
          newLimit = rexBuilder.makeBigintLiteral(BigDecimal.valueOf(bottomLimit - topOffset));
        } else {
          newOffset = null;
          newLimit = rexBuilder.makeBigintLiteral(BigDecimal.valueOf(0L));
        }
      } else {
        // The bottom Sort has no limit, so the offsets add up and the top's limit is kept as it
        // is.
        newOffset =
            bottomSort.offset == null
                ? topSort.offset
                : topSort
                    .getCluster()
                    .getRexBuilder()
                    .makeBigintLiteral(
                        BigDecimal.valueOf(
                            RexLiteral.intValue(bottomSort.offset)
                                + (topSort.offset == null ? 0 : RexLiteral.intValue(topSort.offset))));
        newLimit = topSort.fetch;
      }

      // Keeping the bottom collation suits both match cases, since the top Sort either sorts the
      // same way or is a bare limit.
      RelNode newSort =
          bottomSort.copy(
              bottomSort.getTraitSet(),
              bottomSort.getInput(),
              bottomSort.collation,
              newOffset,
              newLimit);
      call.transformTo(newSort);
    }
  }
}
