/*
 * Matches any Join that is an ODPS logical join or semi join, with any inputs. When the unwrapped
 * left input is a MultiJoin that canMerge accepts, every per-input list of that MultiJoin is
 * copied and extended by one entry for the right input. The condition is rewritten into input
 * positions by toInputPositions. Otherwise a new two-input MultiJoin is built from the join's own
 * inputs. Either way the MultiJoin takes the join's row type.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.utils.ColumnPruneUtil;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mapping;

/**
 * Flattens a left-deep chain of joins into one MultiJoin: a join (or semi/anti join) becomes a
 * two-input MultiJoin, and a join whose left input is already a MultiJoin adds its right input to
 * it. The chain is kept in the MultiJoin's origin conditions and join types, from which the join
 * order is chosen later. Full outer joins are never merged.
 */
public class OdpsJoinToMultiJoinRule extends OdpsRelOptRule {

  public static final OdpsJoinToMultiJoinRule INSTANCE = new OdpsJoinToMultiJoinRule();

  private OdpsJoinToMultiJoinRule() {
    super(operandJ(Join.class, null,
        join -> join instanceof OdpsLogicalJoin || join instanceof LogicalOdpsSemiJoin, any()),
        "OdpsJoinToMultiJoinRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Join join = call.rel(0);
    final RexBuilder rexBuilder = join.getCluster().getRexBuilder();
    // TRUE fills the outer-condition slot of inner joined inputs, and it fills the join filter of
    // a non-inner first join.
    final RexNode trueLiteral = rexBuilder.makeLiteral(true);
    final JoinRelType type = join.getJoinType();
    final RelNode left = OdpsRelMdUtils.unwrap(join.getLeft());
    final RelNode right = join.getRight();
    final RexNode condition = join.getCondition();

    if (left instanceof MultiJoin && canMerge((MultiJoin) left, type)) {
      final MultiJoin multi = (MultiJoin) left;
      final RexNode inputCondition = toInputPositions(multi, right, condition, rexBuilder);
      final List<RelNode> inputs = new ArrayList<>(multi.getInputs());
      inputs.add(right);
      final List<RexNode> outerConditions = new ArrayList<>(multi.getOuterJoinConditions());
      // An inner join's condition goes into the shared join filter, and its outer-condition slot
      // gets TRUE. Any other join type keeps its rewritten condition in its own slot and leaves
      // the join filter as it was.
      outerConditions.add(type == JoinRelType.INNER ? trueLiteral : inputCondition);
      final List<JoinRelType> joinTypes = new ArrayList<>(multi.getJoinTypes());
      joinTypes.add(type);
      final RexNode joinFilter = type == JoinRelType.INNER
          ? RexUtil.composeConjunction(rexBuilder,
              ImmutableList.of(multi.getJoinFilter(), inputCondition), false)
          : multi.getJoinFilter();
      final List<RexNode> originConditions = new ArrayList<>(multi.getOriginConditions());
      // Origin conditions keep the condition as written over the join's own inputs, not the
      // rewritten one.
      originConditions.add(condition);
      final List<JoinRelType> originJoinTypes = new ArrayList<>(multi.getOriginJoinTypes());
      originJoinTypes.add(type);
      // The full-outer flag is false here, since canMerge has already refused full joins.
      call.transformTo(new MultiJoin(join.getCluster(), inputs, joinFilter, join.getRowType(),
          false, outerConditions, joinTypes, null, originConditions, originJoinTypes, null));
      return;
    }

    // In the base case, the first input takes INNER and TRUE as placeholders, since only the
    // second input is joined to something. The condition needs no rewriting because its positions
    // already are left fields followed by right fields. The full-outer flag is set only for a FULL
    // join, which canMerge later refuses to extend.
    call.transformTo(new MultiJoin(join.getCluster(), ImmutableList.of(join.getLeft(), right),
        type == JoinRelType.INNER ? condition : trueLiteral, join.getRowType(),
        type == JoinRelType.FULL,
        ImmutableList.of(trueLiteral, type == JoinRelType.INNER ? trueLiteral : condition),
        ImmutableList.of(JoinRelType.INNER, type), null, ImmutableList.of(condition),
        ImmutableList.of(type), null));
  }

  private static boolean canMerge(MultiJoin multi, JoinRelType type) {
    // A MultiJoin with post projects is never extended, nor is a full outer join on either side.
    return type != JoinRelType.FULL && !multi.isFullOuterJoin() && multi.getPostProjects() == null;
  }

  /**
   * Rewrites a condition over the MultiJoin's output followed by the right input into the input
   * positions of the merged MultiJoin, where the fields of semi/anti joined inputs take places too.
   */
  private static RexNode toInputPositions(MultiJoin multi, RelNode right, RexNode condition,
                                          RexBuilder rexBuilder) {
    // Example: inputs of 3 and 2 fields with an output of 3 fields give a shift of 2. A right
    // field at join position 3 then moves to input position 5, just past all existing inputs.
    final int outputCount = multi.getRowType().getFieldCount();
    int inputCount = 0;
    for (RelNode input : multi.getInputs()) {
      inputCount += input.getRowType().getFieldCount();
    }
    final int shift = inputCount - outputCount;
    final Pair<Mapping, Mapping> maps =
        ColumnPruneUtil.getSemiJoinMaps(multi.getInputs(), multi.getOriginJoinTypes());
    final Mapping parent2Input = maps.left;
    return condition.accept(new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        int index = ref.getIndex();
        int target;
        // Positions at or past the MultiJoin's output count belong to the right input.
        if (index >= outputCount) {
          target = index + shift;
        } else if (parent2Input != null) {
          target = parent2Input.getTarget(index);
        } else {
          target = index;
        }
        // Positions that do not change keep the original reference object.
        return target == index ? ref : rexBuilder.makeInputRef(ref.getType(), target);
      }
    });
  }
}
