/*
 * Empty-input pruning rules for the ODPS logical plan, built on Calcite's PruneEmptyRules and
 * using the ODPS logical builder. A single-input operator over an empty Values becomes empty
 * itself. A Sort whose fetch is the literal 0 also becomes empty. A join with an empty side either
 * becomes empty or, for outer and anti joins, keeps the surviving side. For an outer join, the
 * pruneLeft/pruneRight helpers build a projection over the surviving input that rebuilds the
 * join's row type, padding the empty side with typed nulls. These helpers are public and static,
 * so callers can reuse them without a Join instance.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.function.Predicate;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.rules.PruneEmptyRules;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public class OdpsPruneEmptyRules extends PruneEmptyRules {
  /**
   * The always-true predicate means every Project over an empty input is pruned; the same holds
   * for the Filter, Sort and Window instances below.
   */
  public static final RelOptRule PROJECT_INSTANCE =
      new RemoveEmptySingleRule(Project.class,
          (Predicate<Project>) project -> true,
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptyProject");

  public static final RelOptRule FILTER_INSTANCE =
      new RemoveEmptySingleRule(Filter.class,
          (Predicate<Filter>) project -> true,
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptyFilter");

  public static final RelOptRule SORT_INSTANCE =
      new RemoveEmptySingleRule(Sort.class,
          (Predicate<Sort>) project -> true,
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptySort");

  public static final RelOptRule WINDOW_INSTANCE =
      new RemoveEmptySingleRule(Window.class,
          (Predicate<Window>) project -> true,
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptyWindow");

  /**
   * An aggregate without group keys still returns one row for empty input, so isNotGrandTotal
   * limits pruning to aggregates that have group keys.
   */
  public static final RelOptRule AGGREGATE_INSTANCE =
      new RemoveEmptySingleRule(Aggregate.class,
          (Predicate<Aggregate>) Aggregate::isNotGrandTotal,
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptyAggregate");

  /**
   * Matches a logical (Convention.NONE) join, other than a UserDefinedJoin, whose left input is an
   * empty Values; the right input may be anything.
   */
  public static final RelOptRule JOIN_LEFT_INSTANCE =
      new PruneEmptyRule(
          RelOptRule.operand(Join.class,
              Convention.NONE,
              j -> !(j instanceof UserDefinedJoin),
              RelOptRule.some(
              RelOptRule.operand(Values.class, null, Values::isEmpty, RelOptRule.none()),
              RelOptRule.operand(RelNode.class, RelOptRule.any()))),
          OdpsRelFactories.LOGICAL_BUILDER, "PruneEmptyJoin(left)") {
        @Override
        public void onMatch(RelOptRuleCall call) {
          final Join join = call.rel(0);
          // RIGHT and FULL joins keep every right row with nulls for the left columns, so the
          // result is the right input projected to the join's row type.
          if (join.getJoinType().generatesNullsOnLeft()) {
            List<RexNode> rexNodes = pruneLeft(join);
            call.transformTo(
                call.builder().push(join.getRight())
                    .project(rexNodes)
                    .build());
            return;
          }
          // Every other join type yields no rows when the left side is empty.
          call.transformTo(call.builder().push(join).empty().build());
        }
      };

  /**
   * Mirror of the left rule: the right input must be an empty Values and UserDefinedJoin is
   * excluded.
   */
  public static final RelOptRule JOIN_RIGHT_INSTANCE =
      new PruneEmptyRule(
          RelOptRule.operand(Join.class,
              Convention.NONE,
              j -> !(j instanceof UserDefinedJoin),
              RelOptRule.some(
              RelOptRule.operand(RelNode.class, RelOptRule.any()),
              RelOptRule.operand(Values.class, null, Values.IS_EMPTY, RelOptRule.none()))),
          OdpsRelFactories.LOGICAL_BUILDER,
          "PruneEmptyJoin(right)") {
        @Override public void onMatch(RelOptRuleCall call) {
          final Join join = call.rel(0);
          // LEFT and FULL joins keep each left row, padded with nulls on the right.
          if (join.getJoinType().generatesNullsOnRight()) {
            List<RexNode> rexNodes = pruneRight(join);
            call.transformTo(
                call.builder().push(join.getLeft())
                    .project(rexNodes)
                    .build());
            return;
          } else if (join.getJoinType() == JoinRelType.ANTI) {
            call.transformTo(join.getLeft());
            return;
          }
          call.transformTo(call.builder().push(join).empty().build());
        }
      };

  /**
   * Convenience overload taking the rex builder, left input and output fields from the join
   * itself.
   */
  public static List<RexNode> pruneRight(Join join) {
    return pruneRight(
        join.getCluster().getRexBuilder(),
        join.getLeft(),
        join.getRowType().getFieldList());
  }

  /**
   * Builds one expression per join output field, read against the left input alone. For example,
   * with 2 left fields and a 5-field join row, indexes 0 and 1 become input refs to left fields 0
   * and 1, and 2 to 4 become null literals of the join field types. When a join field's type
   * differs from the left field's type, such as a change in nullability, the ref is wrapped in a
   * cast so the projection's row type matches the join's exactly.
   */
  public static List<RexNode> pruneRight(RexBuilder rexBuilder,
                                         RelNode leftInput,
                                         List<RelDataTypeField> joinRowTypes) {
    List<RexNode> rexNodes = Lists.newArrayList();
    int leftFieldCount = leftInput.getRowType().getFieldCount();
    for (int i = 0; i < joinRowTypes.size(); i++) {
      RelDataType fieldType = joinRowTypes.get(i).getType();
      if (i >= leftFieldCount) {
        rexNodes.add(rexBuilder.makeNullLiteral(fieldType));
      } else {
        RelDataType leftInputFieldType = leftInput.getRowType()
            .getFieldList()
            .get(i)
            .getType();
        if (!fieldType.equals(leftInputFieldType)) {
          rexNodes.add(rexBuilder.makeAbstractCast(fieldType,
              rexBuilder.makeInputRef(leftInputFieldType, i)));
        } else {
          rexNodes.add(rexBuilder.makeInputRef(leftInputFieldType, i));
        }
      }
    }

    return rexNodes;
  }

  /**
   * Convenience overload pulling both inputs and the output fields from the join.
   */
  public static List<RexNode> pruneLeft(Join join) {
    return pruneLeft(
        join.getCluster().getRexBuilder(),
        join.getLeft(),
        join.getRight(),
        join.getRowType().getFieldList());
  }

  /**
   * Like pruneRight, but the output is read against the right input alone. With 2 left fields and
   * 3 right fields, join indexes 0 and 1 become typed nulls. Indexes 2 to 4 become refs to right
   * fields i - 2 = 0 to 2, cast when the join field type differs.
   */
  public static List<RexNode> pruneLeft(RexBuilder rexBuilder,
                                        RelNode leftInput,
                                        RelNode rightInput,
                                        List<RelDataTypeField> joinRowTypes) {
    List<RexNode> rexNodes = Lists.newArrayList();
    int leftFieldCount = leftInput.getRowType().getFieldCount();
    for (int i = 0; i < joinRowTypes.size(); i++) {
      RelDataType fieldType = joinRowTypes.get(i).getType();
      if (i < leftFieldCount) {
        rexNodes.add(rexBuilder.makeNullLiteral(fieldType));
      } else {
        RelDataType rightInputFieldType = rightInput.getRowType()
            .getFieldList()
            .get(i - leftFieldCount)
            .getType();
        if (!fieldType.equals(rightInputFieldType)) {
          rexNodes.add(rexBuilder.makeAbstractCast(fieldType,
              rexBuilder.makeInputRef(rightInputFieldType, i - leftFieldCount)));
        } else {
          rexNodes.add(rexBuilder.makeInputRef(rightInputFieldType, i - leftFieldCount));
        }
      }
    }
    return rexNodes;
  }

  /**
   * Matches any Sort, in any convention, and prunes it when its fetch is zero.
   */
  public static final RelOptRule SORT_FETCH_ZERO_INSTANCE = new PruneEmptyRule(
      RelOptRule.operand(Sort.class, RelOptRule.any()),
      OdpsRelFactories.LOGICAL_BUILDER, "PruneSortLimit0") {
    @Override public boolean matches(RelOptRuleCall call) {
      final Sort sort = call.rel(0);
      // A Sort without a fetch is never pruned here; otherwise the fetch literal must read as 0.
      return sort.fetch != null && RexLiteral.intValue(sort.fetch) == 0;
    }
    @Override public void onMatch(RelOptRuleCall call) {
      final Sort sort = call.rel(0);
      call.transformTo(call.builder().push(sort).empty().build());
    }
  };
}
