/*
 * Merges a first-stage aggregate into the Project beneath it by re-targeting the aggregate's
 * columns onto the project's input, as long as each needed column is a bare input reference.
 * matches rewrites group keys and call arguments through the project and rejects the match when
 * ResolveAggDistinctConflictRule reports conflicting columns among them. onMatch calls apply,
 * which builds a mapping with mappingThroughProject, transforms the aggregate onto the project's
 * input and passes the result to align; nothing is emitted when apply returns null.
 */
package com.aliyun.odps.lot.cbo.rules.papd;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.rules.ResolveAggDistinctConflictRule;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsPartialAggregateProjectMergeRule extends OdpsRelOptRule {
  public static final OdpsPartialAggregateProjectMergeRule INSTANCE =
      new OdpsPartialAggregateProjectMergeRule();

  protected OdpsPartialAggregateProjectMergeRule() {
    super(
        operandJ(
            AbstractAggregate.class,
            Convention.NONE,
            AbstractAggregate::isFirstStage,
            operand(Project.class, Convention.NONE, any())));
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    AbstractAggregate aggregate = call.rel(0);
    Project project = call.rel(1);

    return !hasConflictColumns(aggregate, project);
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    AbstractAggregate aggregate = call.rel(0);
    Project project = call.rel(1);

    RelNode transformed = apply(aggregate, project);
    // apply yields null when some interesting field is computed rather than a plain reference.
    if (transformed != null) {
      call.transformTo(transformed);
    }
  }

  public static RelNode apply(AbstractAggregate aggregate, Project project) {
    ImmutableBitSet interestingFields = aggregate.getAllFields();
    Mappings.TargetMapping targetMapping =
        mappingThroughProject(interestingFields, project);
    if (targetMapping == null) {
      return null;
    }
    Pair<AbstractAggregate, ImmutableList<Integer>> pair =
        aggregate.transform(project.getInput(), targetMapping);
    // transform re-targets the aggregate onto the project's input; align receives the original row
    // type and the index list from transform.
    return AbstractAggregate.align(pair.left, aggregate.getRowType(), pair.right);
  }

  /**
   * Maps each interesting project output to the input column it references, or returns null at the
   * first non-reference. Example: projects [$2, $0, $2+1] with fields {0,1} give 0->2 and 1->0,
   * while {2} gives null.
   */
  public static Mappings.TargetMapping mappingThroughProject(
      ImmutableBitSet interestingFields, Project project) {
    Map<Integer, Integer> map = new HashMap<>();
    for (int source : interestingFields) {
      RexNode rex = project.getProjects().get(source);
      if (!(rex instanceof RexInputRef)) {
        return null;
      }
      map.put(source, ((RexInputRef) rex).getIndex());
    }
    // Source positions are project outputs and targets are input columns, so the mapping is sized
    // by both widths.
    int sourceCount = project.getRowType().getFieldCount();
    int targetCount = project.getInput().getRowType().getFieldCount();
    return Mappings.target(map, sourceCount, targetCount);
  }

  /**
   * The conflict check runs on columns as seen below the project, where two project outputs that
   * reference the same input column become one index.
   */
  private boolean hasConflictColumns(AbstractAggregate aggregate, Project project) {
    List<AggregateCall> restoreAggCalls =
        restoreAggregateCall(aggregate.getAggCallList(), project);
    // Returning false lets the match through; apply then decides whether a rewrite is possible.
    if (restoreAggCalls == null) {
      return false;
    }
    ImmutableBitSet restoreGrpKey =
        restoreAggregateGroupKey(aggregate.getGroupSet(), project);
    if (restoreGrpKey == null) {
      return false;
    }

    return !ResolveAggDistinctConflictRule.getConflictColumns(
            restoreGrpKey, restoreAggCalls)
        .isEmpty();
  }

  /**
   * Rewrites each call's arguments to input indices, returning null at the first argument that is
   * not a plain reference; the filter argument and collation are copied unchanged.
   */
  private List<AggregateCall> restoreAggregateCall(
      List<OdpsAggregateCall> aggregateCalls, Project project) {
    final List<RexNode> projectChildExps = project.getChildExps();
    List<AggregateCall> restoreCalls = Lists.newArrayList();
    for (AggregateCall call : aggregateCalls) {
      List<Integer> restoreArgs = Lists.newArrayList();
      for (Integer column : call.getArgList()) {
        final RexNode projectColumn = projectChildExps.get(column);
        if (!(projectColumn instanceof RexInputRef)) {
          return null;
        }
        restoreArgs.add(((RexInputRef) projectColumn).getIndex());
      }
      restoreCalls.add(
          call.copy(restoreArgs, call.filterArg, call.collation));
    }
    return restoreCalls;
  }

  /**
   * Duplicates collapse in the bit set: projects [$2, $2] with keys {0,1} give {2}.
   */
  private ImmutableBitSet restoreAggregateGroupKey(
      ImmutableBitSet groupKey, Project project) {
    final List<RexNode> projectChildExps = project.getChildExps();
    ImmutableBitSet.Builder newGroupKey = ImmutableBitSet.builder();
    for (int key : groupKey) {
      final RexNode projectColumn = projectChildExps.get(key);
      if (!(projectColumn instanceof RexInputRef)) {
        return null;
      }
      newGroupKey.set(((RexInputRef) projectColumn).getIndex());
    }
    return newGroupKey.build();
  }
}
