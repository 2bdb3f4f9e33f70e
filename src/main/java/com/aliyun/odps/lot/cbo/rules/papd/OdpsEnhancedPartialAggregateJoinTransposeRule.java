/*
 * Pushes part of a first-stage aggregate below one or more inputs of a multi-way join, optionally
 * through a computing project between them. apply builds a PushDownContext that sorts aggregate
 * calls by the single join input they read, by whether they read no column at all, and by whether
 * duplicate rows change their result. Each push splits the aggregate, moves the bottom half (plus
 * any needed calculation) onto one input, and rebuilds the join conditions, the row type and a
 * project that restores the bottom's output. The context then holds the new join and top aggregate
 * so later pushes build on them. A final aggregate that barely reduces rows may be replaced by a
 * plain projection.
 */
package com.aliyun.odps.lot.cbo.rules.papd;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.utils.ColumnPruneUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexPermuteInputsShuttle;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Base of both rule variants; apply works the same whether a project sits between aggregate and
 * join (project non-null) or not.
 */
public abstract class OdpsEnhancedPartialAggregateJoinTransposeRule extends OdpsRelOptRule {

  /**
   * Both variants require every call of the matched aggregate to have its upper-cased name in this
   * set.
   */
  static final Set<String> AGG_FUNCTION_WHITE_LIST // aggregate functions accepted by this rule
      = Sets.newHashSet("MAX", "MIN", "ANY_VALUE", "SUM", "COUNT");

  /**
   * Takes the name from the ODPS function when one is attached, otherwise from the SQL aggregate
   * function; returns false when neither exists, so such a call keeps the rule from matching.
   */
  static boolean checkAggFunctionName(OdpsAggregateCall call, Set<String> whiteList) {
    Function odpsFunction = call.getOdpsFunction();
    if (odpsFunction != null) {
      return whiteList.contains(odpsFunction.getName().toUpperCase());
    } else {
      OdpsSqlAggFunction sqlFunction = (OdpsSqlAggFunction) call.getAggregation();
      if (sqlFunction != null) {
        return whiteList.contains(sqlFunction.getName().toUpperCase());
      }
    }
    return false;
  }

  public OdpsEnhancedPartialAggregateJoinTransposeRule(RelOptRuleOperand operand, String description) {
    super(operand, description);
  }

  private static class WithoutProjectRule extends OdpsEnhancedPartialAggregateJoinTransposeRule {
    public WithoutProjectRule() {
      // Fires on a first-stage aggregate directly on a multi-join whose calls all pass the white
      // list.
      super(RelOptRule.operandJ(AbstractAggregate.class, Convention.NONE,
          (AbstractAggregate agg) -> agg.isFirstStage() && agg.getAggCallList().stream().allMatch(call ->
              checkAggFunctionName(call, AGG_FUNCTION_WHITE_LIST)),
          operandJ(OdpsMultiJoin.class, Convention.NONE, j -> true, any())),
          "OdpsEnhancedPartialAggregateJoinTransposeRule(WITHOUT_PROJECT)");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      AbstractAggregate agg = call.rel(0);
      OdpsMultiJoin join = call.rel(1);
      // No project here, so apply gets null and reads aggregate column indexes as join output
      // positions.
      apply(call, agg, null, join);
    }
  }

  private static class WithProjectRule extends OdpsEnhancedPartialAggregateJoinTransposeRule {
    public WithProjectRule() {
      // Operand tree aggregate, project, multi-join; the project must compute at least one
      // expression, so projects made only of column references are not matched.
      super(
          operandJ(AbstractAggregate.class, Convention.NONE,
              (AbstractAggregate agg) -> agg.isFirstStage() && agg.getAggCallList().stream()
                  .allMatch(call -> checkAggFunctionName(call, AGG_FUNCTION_WHITE_LIST)),
              operandJ(Project.class, Convention.NONE,
                  p -> !p.getProjects().stream().allMatch(r -> r.isA(SqlKind.INPUT_REF)), // has non-trivial calculation
                  operandJ(OdpsMultiJoin.class, Convention.NONE,
                      j -> true,
                      any()
                  ))),
          "OdpsEnhancedPartialAggregateJoinTransposeRule(WITH_PROJECT)");
    }

    @Override
    public boolean matches(RelOptRuleCall call) { // unless enabled, only match projects that do not add columns
      // Example: with the option off, a project of 5 expressions over a 4-column input is
      // rejected, while 4 or fewer pass.
      OptimizerConfig config = OdpsRelContext.getInstance(call.rel(0).getCluster()).getConfig();
      if (!config.enableExpandingProjectPushDown()) {
        Project project = call.rel(1);
        return project.getProjects().size() <= project.getInput().getRowType().getFieldCount();
      }
      return true;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      AbstractAggregate agg = call.rel(0);
      Project project = call.rel(1);
      OdpsMultiJoin join = call.rel(2);
      apply(call, agg, project, join);
    }
  }

  /**
   * Shared instances; each firing builds its own PushDownContext, so no state carries across
   * matches.
   */
  public final static RelOptRule WITH_PROJECT = new WithProjectRule();
  public final static RelOptRule WITHOUT_PROJECT = new WithoutProjectRule();

  protected void apply(RelOptRuleCall call, AbstractAggregate agg, Project project,
                       OdpsMultiJoin join) {
    // Calls are classified once against the original aggregate; push then replaces ctx.agg,
    // ctx.join, ctx.project and edits ctx.constantCalls.
    PushDownContext ctx = new PushDownContext(agg, project, join);
    // sensitiveToDuplicate holds the ordinals of join inputs read by calls whose result changes
    // when the join duplicates rows, such as SUM or COUNT.
    int cardinality = ctx.sensitiveToDuplicate.cardinality();
    if (cardinality > 1) { // can not ensure that we are pushing the right branch
      return;
    }

    // With exactly one sensitive input only that input is tried; the flag tells push to give up if
    // that input cannot take the column-free calls.
    if (cardinality == 1) {
      if (ctx.constantSensitive) { // 1. if sensitive to duplicate, all-constant should be in that branch
        push(call, ctx, ctx.sensitiveToDuplicate.nextSetBit(0), true);
      } else { // 2. otherwise, could randomly choose one
        push(call, ctx, ctx.sensitiveToDuplicate.nextSetBit(0), false);
      }
    } else {
      if (ctx.constantSensitive) { // all-constant-no-agg-call can be gently transposed
        // pushableCalls(ordinal) empties constantCalls when it claims them, so a copy restores
        // them after each failed attempt; inputs are tried from 0 until ctx.agg changes, meaning
        // one push succeeded.
        List<Integer> constCalls = new ArrayList<>(ctx.constantCalls);
        for (int i = 0; i < join.getInputs().size(); i++) {
          push(call, ctx, i, true);
          if (ctx.agg != agg) { // only one agg transposed
            break;
          } else {
            ctx.constantCalls.clear();
            ctx.constantCalls.addAll(constCalls);
          }
        }
      } else {
        // for other cases just push down below the left most table
        for (int i = join.getInputs().size() - 1; i >= 0; i--) {
          // would be pushed only if some call could be pushed
          push(call, ctx, i, false);
        }
      }
    }

    // push replaces ctx.agg only after a complete rewrite, so reference equality tells whether any
    // push happened.
    if (agg == ctx.agg) { // unchanged
      return;
    }

    // the pushed aggregate hardly reduces rows, try to drop the middle stage
    if (ctx.agg.getSelectivity() > 0.95 && ctx.constantCalls.isEmpty()) { // bad push down result
      // Only tried once every column-free call has been placed; a null result keeps the pushed
      // plan as it is.
      RelNode node = tryRemoveMiddleStageAggregation(call, ctx);
      if (node != null) {
        call.transformTo(node);
        return;
      }
    }

    call.transformTo(ctx.agg);
  }

  /**
   * Replaces the top aggregate with a projection over the current join when all its calls are
   * Partial_2 or Deduplicate stages, or it has no calls and is a Partial_2 distinct stage, mapping
   * each output to the column it groups on or aggregates; returns null when that shape test fails.
   */
  private RelNode tryRemoveMiddleStageAggregation(RelOptRuleCall call, PushDownContext ctx) {
    final AbstractAggregate agg = ctx.agg;
    // do not transform aggregate if it is follow by a local limit operator.
    if (agg.isFollowedByLocalLimit()) {
      return null;
    }
    final List<Integer> referenced;
    if (agg.getAggCallList().isEmpty()) {
      if (agg.getDistinctStage() != OdpsAggregateCall.Stage.Partial_2) {
        return null;
      }

      // With no calls and equal width, the group set covers every input column in ascending order,
      // so the input itself is the result.
      if (agg.getRowType().getFieldCount() == agg.getInput().getRowType().getFieldCount()) {
        return agg.getInput();
      }

      referenced = agg.getGroupSet().asList();
    } else {
      if (agg.getAggCallList().stream()
          .anyMatch(c -> c.getStage() != OdpsAggregateCall.Stage.Partial_2
              && c.getStage() != OdpsAggregateCall.Stage.Deduplicate)) {
        return null;
      }

      // analysis the lineage.
      referenced = new ArrayList<>();
      for (int i = 0; i < agg.getRowType().getFieldCount(); i++) {
        // A lineage points either at an input column (a group key) or at result callResultIndex of
        // call callIndex; for the latter the matching argument column is used.
        AbstractAggregate.Lineage lineage = agg.lineageOf(i);
        if (lineage.inputReference != null) {
          referenced.add(lineage.inputReference);
        } else {
          referenced.add(agg.getAggCallList().get(lineage.callIndex).getArgList()
              .get(lineage.callResultIndex));
        }
      }
    }

    RelBuilder builder = call.builder();
    // Fields are resolved against ctx.join, so referenced indexes are join output positions, or
    // positions in the project's output when one remains.
    builder.push(ctx.join);

    // add projection
    List<RexNode> projects = new ArrayList<>(referenced.size());
    for (Integer ref : referenced) {
      if (ctx.project == null) {
        projects.add(builder.field(ref));
      } else {
        // The remaining project's expression is inlined so the projection sits directly on the
        // join.
        projects.add(ctx.project.getProjects().get(ref));
      }
    }

    builder.project(projects, agg.getRowType().getFieldNames());
    return builder.build();
  }

  /**
   * Two or more DISTINCT calls in the original aggregate make push abandon its rewrite.
   */
  static boolean hasMultipleDistinctAggCalls(AbstractAggregate agg) {
    return agg.getAggCallList().stream().filter(AggregateCall::isDistinct).count() >= 2;
  }

  private void push(RelOptRuleCall call, PushDownContext ctx, int ordinal, boolean forcePushConstCall) {
    AbstractAggregate agg = ctx.agg;
    OdpsMultiJoin join = ctx.join;
    // Numbered in this input's own columns: the aggregate's group keys plus the join-condition
    // columns falling in this input, so the join still finds its keys after pushing.
    ImmutableBitSet newGroupSet = ctx.newGroupSet(ordinal);
    // Calling this consumes ctx.constantCalls whenever they may go to this input.
    ImmutableBitSet pushableCalls = ctx.pushableCalls(ordinal);

    if (forcePushConstCall && !ctx.constantCalls.isEmpty()) { // only use it once
      // With the force flag, column-free calls still listed were refused by this input, so the
      // push is dropped rather than leaving them behind.
      return;
    }

    // check if push is needed
    if (!needPush(agg, join, ordinal, newGroupSet, pushableCalls)) {
      return;
    }

    // this is the aggregate we should push
    AbstractAggregate top = agg.split(pushableCalls);
    // The cast relies on split returning an aggregate whose input is itself an aggregate; that
    // bottom one is what moves below the join.
    AbstractAggregate bottom = (AbstractAggregate) top.getInput();
    RelBuilder builder = call.builder();

    // Do calculation
    Map<Integer, Integer> argMappings = new HashMap<>();
    // Fills argMappings with each referenced argument column's position in calc; calc is null when
    // nothing needs computing.
    Project calc = ctx.pushCalculation(builder, ordinal, newGroupSet, argMappings, pushableCalls);
    if (calc != null && join.isNullGenerating(ordinal)) { // do not support calculation on null generating branch
      return;
    }

    // add a constant column to group by, only if there is no other calculate the fields
    if (newGroupSet.isEmpty()) {
      // The bottom agg can not be empty, we need add a constant 1 to the group set
      if (calc == null) { // append a constant
        // The mappings below and the group set {0} treat the added constant as column 0, with the
        // input's columns shifted right by one.
        calc = (Project) OdpsRelOptUtils.projectAddConstantField(builder, join.getInput(ordinal));
        int offset = ctx.offsets[ordinal];
        if (ctx.project == null) {
          // Without a project, arguments are join output positions; example: offset 3 maps join
          // column 3 to calc column 1 and column 4 to 2.
          for (int i = 0; i < calc.getInput().getRowType().getFieldCount(); i++) {
            argMappings.put(offset + i, i + 1);
          }
        } else {
          for (int callIdx : pushableCalls) {
            for (int arg : agg.getAggCallList().get(callIdx).getAllFields()) {
              // The cast holds because, with a project present, pushCalculation returns null only
              // when every referenced argument is a plain column reference; example: project
              // column 2 = $5 with offset 3 maps to 5 - 3 + 1 = 3.
              int target = ((RexInputRef) ctx.project.getProjects().get(arg)).getIndex() - offset + 1;
              argMappings.put(arg, target);
            }
          }
        }
      } else { // just add a constant to current projects
        Project projectWithConstant =
            (Project) OdpsRelOptUtils.projectAddConstantField(builder, calc); // p([CALC,k])
        // pushPastProject folds calc into the constant-adding project so one project sits on the
        // join input; calc's columns move right by one, so each recorded argument position shifts
        // too.
        List<RexNode> newProjects = RelOptUtil.pushPastProject(projectWithConstant.getProjects(), calc);
        calc = projectWithConstant.copy(projectWithConstant.getTraitSet(),
            calc.getInput(), newProjects, projectWithConstant.getRowType());
        argMappings = argMappings.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue() + 1));
      }
      // The constant is the only group key, so all rows of this input fall into one group.
      newGroupSet = ImmutableBitSet.of(0);
    }
    // push aggregate to input table
    AbstractAggregate pushed = ctx.pushBottomAgg(bottom, ordinal, calc, newGroupSet,
        argMappings); // agg(0)([CALC,k])

    // Returning here leaves the context untouched, so the plan stays as it was before this push.
    if (pushed.hasColumnConflict() || hasMultipleDistinctAggCalls(agg)) {
      return;
    }

    // The join is rebuilt first because rebuildProject compares its row type with the old join to
    // find the width change.
    OdpsMultiJoin newJoin = ctx.rebuildJoin(ordinal, pushed, calc);
    Project project = ctx.rebuildProject(ordinal, newJoin, pushed, calc, bottom);
    ctx.update(newJoin, project, top);
  }

  /**
   * Treats an empty group set as {0}, the constant key push adds. Rejects a push whose
   * Deduplicate-stage calls use more than one argument column in total, then asks metadata for
   * this input's maximum row count on one worker, grouped by the keys plus that argument; a known
   * value under 2.0 skips the push, an unknown one allows it.
   */
  private boolean needPush(AbstractAggregate agg, OdpsMultiJoin join, int ordinal,
                           ImmutableBitSet newGroupSet, ImmutableBitSet pushableCalls) {
    if (newGroupSet.isEmpty()) {
      newGroupSet = ImmutableBitSet.of(0);
    }

    ImmutableBitSet.Builder distinctArgsBuilder = ImmutableBitSet.builder();
    // Make sure there is at most one distinct arguments
    for (int pushable : pushableCalls) {
      OdpsAggregateCall aggCall = agg.getAggCallList().get(pushable);
      if (aggCall.getStage() == OdpsAggregateCall.Stage.Deduplicate) {
        distinctArgsBuilder.addAll(aggCall.getArgList());
      }
    }
    ImmutableBitSet distinctArgs = distinctArgsBuilder.build();
    if (distinctArgs.cardinality() > 1) {
      return false;
    }

    // check the cardinality of the newGroupSet
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) agg.getCluster().getMetadataQuery();
    Double maxRowCountForSingleWorker = mq.getMaxRowCountForSingleWorker(join.getInput(ordinal),
        newGroupSet.union(distinctArgs));
    return maxRowCountForSingleWorker == null || maxRowCountForSingleWorker >= 2.0;
  }

  /**
   * Gathers column indexes through the project's expressions, including nested ones since deep is
   * true, or takes the given indexes as they are without a project, so results are always join
   * output positions.
   */
  private static class ReferenceCollector extends RexVisitorImpl<Void> {

    private final Project project;

    final Set<Integer> references = new HashSet<>();

    ReferenceCollector(Project project) {
      super(true);
      this.project = project;
    }

    void collect(Iterable<Integer> refs) {
      refs.forEach(this::collect);
    }

    void collect(int index) {
      if (project != null) {
        project.getProjects().get(index).accept(this);
      } else {
        references.add(index);
      }
    }

    @Override
    public Void visitInputRef(RexInputRef inputRef) {
      references.add(inputRef.getIndex());
      return null;
    }
  }

  /**
   * Per-match state for apply: the current aggregate, project and join, replaced after every
   * successful push, plus the call classification computed once from the original aggregate.
   */
  private static class PushDownContext {

    private AbstractAggregate agg;
    private Project project;
    private OdpsMultiJoin join;

    /**
     * Start of each input's columns in the join output, where inputs whose join does not project
     * right add no width; a last extra entry holds the total.
     */
    int[] offsets;
    int[] inputOffsets; // input table offset used in JOIN CONDITION
    /**
     * Join output columns that must stay group keys: columns read by group-key expressions plus
     * every column of calls spanning more than one input.
     */
    ImmutableBitSet baseGroupSet;
    ImmutableBitSet joinColumns;
    ImmutableBitSet sensitiveToDuplicate; // duplicate sensitive call's branch ordinal
    /**
     * Indexed by join input; entry i lists the ordinals of calls whose columns all lie in input i,
     * or is null if there are none.
     */
    List<List<Integer>> pushableCalls;
    /**
     * Calls that read no column, such as COUNT(*); they go to at most one input.
     */
    List<Integer> constantCalls;
    boolean constantSensitive = false;

    PushDownContext(AbstractAggregate agg, Project project, OdpsMultiJoin join) {
      this.agg = agg;
      this.project = project;
      this.join = join;

      computeJoinOffsets(join);
      int size = join.getInputs().size();
      pushableCalls = new ArrayList<>(size);
      for (int i = 0; i < size; i++) {
        pushableCalls.add(null);
      }

      constantCalls = new ArrayList<>();
      joinColumns = ColumnPruneUtil.getMultiJoinColumns(join);

      ImmutableBitSet.Builder baseGroupSetBuilder = ImmutableBitSet.builder();
      ImmutableBitSet.Builder sensitiveBuilder = ImmutableBitSet.builder();
      ReferenceCollector collector = new ReferenceCollector(project);
      collector.collect(agg.getGroupSet());
      baseGroupSetBuilder.addAll(collector.references);
      collector.references.clear();

      List<OdpsAggregateCall> calls = agg.getAggCallList();
      for (int i = 0; i < calls.size(); i++) {
        OdpsAggregateCall call = calls.get(i);
        // A sensitive call marks every input it reads, even across several inputs, so apply can
        // refuse when more than one input is marked.
        boolean sensitive = isDuplicateSensitiveCall(call);
        collector.collect(call.getAllFields());
        if (!collector.references.isEmpty()) {
          // pushable calls are those calls which referenced only on one side of the join
          boolean pushable = true;
          Integer pushTarget = null;
          for (Integer ref : collector.references) {
            int ordinal = joinInputOrdinal(ref);
            if (sensitive) {
              sensitiveBuilder.set(ordinal);
            }

            if (pushTarget == null) {
              pushTarget = ordinal;
            } else if (pushTarget != ordinal) { // column conflict
              pushable = false;
              if (!sensitive) { // if insensitive just add to base group set
                break;
              }
            }
          }

          // Example: with input offsets [0, 3], a call reading columns 1 and 2 is pushable to
          // input 0, while one reading 1 and 4 is not and both columns join the base group set.
          if (pushable) {
            List<Integer> callOrdinals = pushableCalls.get(pushTarget);
            if (callOrdinals == null) {
              callOrdinals = new ArrayList<>();
              pushableCalls.set(pushTarget, callOrdinals);
            }
            callOrdinals.add(i);
          } else {
            // not pushable, keep the referenced columns as group keys
            baseGroupSetBuilder.addAll(collector.references);
          }
          collector.references.clear();
        } else {
          // Parked until pushableCalls hands it to the first input allowed to take it.
          constantCalls.add(i);
          if (sensitive) {
            constantSensitive = true;
          }
        }
      }

      sensitiveToDuplicate = sensitiveBuilder.build();
      baseGroupSet = baseGroupSetBuilder.build();
    }

    /**
     * Scans from the highest input down and returns the first whose start is at or below the
     * column; inputs adding no output columns share the next input's start and are passed over.
     * Example: offsets [0, 3, 3, 7] send column 4 to input 2 and column 2 to input 0.
     */
    private int joinInputOrdinal(Integer arg) {
      for (int i = offsets.length - 1; i > 0; i--) {
        if (offsets[i] <= arg) {
          return i;
        }
      }
      return 0;
    }

    /**
     * Example: inputs of 3, 2 and 4 columns, where input 1 is joined without projecting its
     * columns, give offsets [0, 3, 3, 7] and inputOffsets [0, 3, 5, 9].
     */
    private void computeJoinOffsets(OdpsMultiJoin join) {
      int length = join.getInputs().size() + 1;
      this.offsets = new int[length];
      this.inputOffsets = new int[length];
      int offset = 0;
      int inputOffset = 0;
      List<RelNode> inputs = join.getInputs();
      for (int i = 0; i < inputs.size(); i++) {
        this.offsets[i] = offset;
        this.inputOffsets[i] = inputOffset;
        RelNode input = inputs.get(i);
        int fieldCount = input.getRowType().getFieldCount();
        inputOffset += fieldCount;
        if (projectsRight(i)) {
          offset += fieldCount;
        }
      }
      this.offsets[length - 1] = offset;
      this.inputOffsets[length - 1] = inputOffset;
    }

    private static final Set<String> INSENSITIVE_FUNCTIONS // the duplicated insensitive function
        = Sets.newHashSet("MAX", "MIN", "ARG_MAX", "ARG_MIN", "ANY_VALUE");

    /**
     * DISTINCT calls count as insensitive since duplicates are removed anyway; only built-in
     * functions from the set are insensitive, so SUM, COUNT and any non-built-in function are
     * sensitive.
     */
    private boolean isDuplicateSensitiveCall(OdpsAggregateCall call) {
      if (call.isDistinct()) {
        return false;
      }

      Function odpsFunction = call.getOdpsFunction();
      if (odpsFunction != null) {
        return !odpsFunction.isBuiltIn() || !INSENSITIVE_FUNCTIONS.contains(odpsFunction.getName().toUpperCase());
      } else {
        OdpsSqlAggFunction sqlFunction = (OdpsSqlAggFunction) call.getAggregation();
        return !sqlFunction.isBuiltin() || !INSENSITIVE_FUNCTIONS.contains(sqlFunction.getName().toUpperCase());
      }
    }

    /**
     * Base keys are cut with offsets and join columns with inputOffsets, each in its own
     * numbering, then both are rebased to the input's columns. Example: baseGroupSet {4},
     * joinColumns {3, 6}, input spanning 3..7 in both gives {0, 1, 3}.
     */
    ImmutableBitSet newGroupSet(int ordinal) {
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
      mask(builder, baseGroupSet, offsets[ordinal], offsets[ordinal + 1]);
      mask(builder, joinColumns, inputOffsets[ordinal], inputOffsets[ordinal + 1]);
      return builder.build();
    }

    private void mask(ImmutableBitSet.Builder builder, ImmutableBitSet base, int offset, int nextOffset) {
      for (Integer i : base) {
        if (i >= nextOffset) {
          break;
        } else if (i < offset) {
          continue;
        }
        builder.set(i - offset);
      }
    }

    /**
     * Column-free calls are added only if none is sensitive, or the project is only column
     * references, or this input is not null-generating; once added they are cleared so no other
     * input gets them.
     */
    ImmutableBitSet pushableCalls(int ordinal) {
      ImmutableBitSet.Builder pushableCallsBuilder = ImmutableBitSet.builder();
      List<Integer> pushable = pushableCalls.get(ordinal);
      if (pushable != null) {
        pushableCallsBuilder.addAll(pushable);
      }

      boolean noNullGeneratingProject =
          project == null || project.getChildExps().stream().allMatch(e -> e instanceof RexInputRef);
      if (!constantCalls.isEmpty()
          && (!constantSensitive || noNullGeneratingProject || !join.isNullGenerating(ordinal))) {
        pushableCallsBuilder.addAll(constantCalls);
        constantCalls.clear();
      }
      return pushableCallsBuilder.build();
    }

    /**
     * Builds a project on this input that passes every group key first, so keys land at 0..k-1,
     * then evaluates each argument expression of the pushable calls in the input's own numbering.
     * Returns null without a project or when every such argument is already a plain column.
     * Example: keys {0, 2} and a computed argument at project column 5 give [$0, $2, expr] and
     * record 5 to 2.
     */
    Project pushCalculation(RelBuilder builder, int ordinal, ImmutableBitSet newGroupSet,
                            Map<Integer, Integer> mappingForBottomAggArgs,
                            ImmutableBitSet pushable) {
      if (this.project == null) {
        return null;
      }

      if (pushable == null) {
        return null;
      }

      ImmutableBitSet.Builder referencedBuilder = ImmutableBitSet.builder();
      List<OdpsAggregateCall> calls = agg.getAggCallList();
      for (int callOrdinal : pushable) {
        OdpsAggregateCall aggCall = calls.get(callOrdinal);
        aggCall.getAllFields(referencedBuilder);
      }

      ImmutableBitSet referencedArguments = referencedBuilder.build();
      List<RexNode> projects = this.project.getProjects();
      if (referencedArguments.asList().stream().allMatch(a -> projects.get(a).isA(SqlKind.INPUT_REF))) {
        return null;
      }

      RelNode input = join.getInput(ordinal);
      builder.push(input);
      final int offset = this.offsets[ordinal];
      List<RexNode> pushedProjects = new ArrayList<>();
      List<String> pushedNames = new ArrayList<>();

      List<String> inputFieldNames = input.getRowType().getFieldNames();
      // accept all group keys
      for (Integer gk : newGroupSet) {
        pushedProjects.add(builder.field(gk));
        pushedNames.add(inputFieldNames.get(gk));
      }

      List<String> fieldNames = this.project.getRowType().getFieldNames();
      // Identity up to this input's end, shifted down by offset, so references into this input
      // become local indexes.
      Mappings.TargetMapping mapping =
          Mappings.offsetTarget(Mappings.createIdentity(offsets[ordinal + 1]), -offset);
      OdpsRexPermuteInputsShuttle shuttle = new OdpsRexPermuteInputsShuttle(mapping, input);
      for (Integer arg : referencedArguments) {
        mappingForBottomAggArgs.put(arg, pushedProjects.size());
        pushedProjects.add(projects.get(arg).accept(shuttle));
        pushedNames.add(fieldNames.get(arg));
      }
      RelNode project = builder.project(pushedProjects, pushedNames).build();
      assert project instanceof Project;
      return (Project) project;
    }

    /**
     * Re-roots the bottom aggregate on calc or on the raw join input and rewrites its call
     * arguments through argMappings, from bottom's input numbering to the new input's.
     */
    AbstractAggregate pushBottomAgg(AbstractAggregate bottom, int ordinal, Project pushedCalc, ImmutableBitSet newGroupSet,
                                    Map<Integer, Integer> argMappings) {
      final RelNode input;
      if (pushedCalc != null) {
        // group keys come first in the pushed calculation
        input = pushedCalc;
        // Example: three keys give group set {0, 1, 2}.
        newGroupSet = ImmutableBitSet.range(newGroupSet.cardinality());
      } else { // do not need calculation
        input = join.getInput(ordinal);
        // Without calc the arguments are recomputed as join positions minus this input's offset,
        // replacing whatever push recorded.
        argMappings = new HashMap<>();

        ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        bottom.getAggCallList().forEach(c -> c.getAllFields(builder));
        ImmutableBitSet args = builder.build();
        if (!args.isEmpty()) {
          int offset = offsets[ordinal];
          if (project == null) {
            for (Integer ref : args) {
              argMappings.put(ref, ref - offset);
            }
          } else {
            for (Integer ref : args) {
              RexNode rexNode = project.getProjects().get(ref);
              // No calc here means every argument is a plain column reference, as pushCalculation
              // checked.
              assert rexNode.isA(SqlKind.INPUT_REF);
              argMappings.put(ref, ((RexInputRef) rexNode).getIndex() - offset);
            }
          }
        }
      }

      Mappings.TargetMapping mapping = null;
      if (!argMappings.isEmpty()) {
        // Stays null when no call reads a column, and the calls are then left as they are.
        mapping = Mappings.target(argMappings,
            bottom.getInput().getRowType().getFieldCount(),
            input.getRowType().getFieldCount());
      }

      AbstractAggregate.Builder rebuild = bottom.rebuild();
      if (mapping != null) {
        rebuild.transformAggCalls(mapping);
      }
      return rebuild.input(input).groupSet(newGroupSet).build();
    }

    /**
     * Swaps the pushed aggregate in for input ordinal and remaps join conditions, which use the
     * all-inputs numbering, by that input's width change delta. Conditions are rewritten from the
     * item joining this input onward, and the left-most parent keys only when input 0 changed. The
     * row type is spliced only when this input's columns appear in the join output.
     */
    public OdpsMultiJoin rebuildJoin(int ordinal, AbstractAggregate pushed, Project pushedCalc) {
      int length = join.getInputs().stream().mapToInt(i -> i.getRowType().getFieldCount()).sum();
      int delta = pushed.getRowType().getFieldCount() - join.getInput(ordinal).getRowType().getFieldCount();

      // replace with new table
      List<RelNode> inputs = new ArrayList<>(join.getInputs());
      inputs.set(ordinal, pushed);

      // adjust the join condition reference
      Map<Integer, Integer> referenceMap = new HashMap<>();
      boolean modified =
          getReferenceMapForPushedAgg(this.inputOffsets[ordinal], this.inputOffsets[ordinal + 1], delta, length, pushed,
              pushedCalc, referenceMap);

      List<RexNode> leftMost = join.getLeftMostParentJoinKeys();
      List<OdpsJoinItem> joinItems = join.getJoinItems();
      if (modified) {
        Mappings.TargetMapping mappings = Mappings.target(referenceMap, length, length + delta);
        if (ordinal == 0) {
          leftMost = ImmutableList.copyOf(RexUtil.apply(mappings, leftMost));
        }
        joinItems = new ArrayList<>(joinItems);
        for (int i = Math.max(ordinal - 1, 0); i < joinItems.size(); i++) {
          OdpsJoinItem oldItem = joinItems.get(i);
          OdpsJoinItem newItem = OdpsPartialAggregateJoinTransposeRule.resolveJoinItem(oldItem, mappings);
          joinItems.set(i, newItem);
        }
      }

      RelDataType rowType = join.getRowType();
      if (projectsRight(ordinal)) {
        List<RelDataTypeField> fieldList = rowType.getFieldList();
        List<RelDataTypeField> newFieldList = new ArrayList<>();
        newFieldList.addAll(fieldList.subList(0, offsets[ordinal]));
        newFieldList.addAll(pushed.getRowType().getFieldList());
        if (ordinal != join.getInputs().size() - 1) {
          newFieldList.addAll(fieldList.subList(offsets[ordinal + 1], fieldList.size()));
        }
        rowType = pushed.getCluster().getTypeFactory().createStructType(newFieldList);
      }

      return join.copy(leftMost, joinItems, inputs, rowType);
    }

    private boolean projectsRight(int ordinal) {
      if (ordinal == 0) {
        return true;
      } else {
        JoinRelType joinType = join.getJoinItems().get(ordinal - 1).getJoinType();
        return joinType.projectsRight();
      }
    }

    /**
     * Maps old positions to new: each pushed group key, traced through calc when a plain reference
     * and skipped when computed, moves to offset plus its key index; earlier columns stay, later
     * ones shift by delta. Example: offset 3, nextOffset 7, length 10, keys {1, 3}, delta -1 gives
     * 4 to 3, 6 to 4, 0..2 unchanged, 7..9 to 6..8.
     */
    private boolean getReferenceMapForPushedAgg(int offset, int nextOffset, int delta, int length,
                                                AbstractAggregate pushed, Project pushedCalc, Map<Integer, Integer> referenceMap) {
      boolean modified = false;

      List<RexNode> projects = pushedCalc == null ? null : pushedCalc.getProjects();
      List<Integer> gks = pushed.getGroupSet().asList();
      for (int i = 0; i < gks.size(); i++) {
        Integer source = gks.get(i);
        if (projects != null) {
          RexNode rexNode = projects.get(source);
          if (!rexNode.isA(SqlKind.INPUT_REF)) {
            continue;
          } else {
            source = ((RexInputRef) rexNode).getIndex();
          }
        }

        referenceMap.put(source + offset, offset + i);
        if (source != i) {
          modified = true;
        }
      }

      // Keys kept their places, but a width change still shifts the inputs after this one.
      if (!modified && delta != 0 && nextOffset < length) {
        modified = true;
      }

      if (modified) {
        for (int i = 0; i < offset; i++) {
          referenceMap.put(i, i);
        }
        for (int i = nextOffset; i < length; i++) {
          referenceMap.put(i, i + delta);
        }
      }

      return modified;
    }

    /**
     * Builds a project over the new join yielding exactly bottom's row type, so the top aggregate
     * can sit on it unchanged: call results point at the pushed aggregate's outputs at this
     * input's output offset, and group keys reuse the old project expression or column, remapped
     * to the new join output.
     */
    Project rebuildProject(int ordinal, OdpsMultiJoin newJoin, AbstractAggregate pushed,
                           Project calc, AbstractAggregate bottom) {
      int offset = offsets[ordinal];
      int nextOffset = offsets[ordinal + 1];
      int length = join.getRowType().getFieldCount();
      int delta = newJoin.getRowType().getFieldCount() - length;

      Mappings.TargetMapping mappingsForJoinOutput = null;
      // When neither width nor call list changes, positions are taken as unchanged and no
      // remapping is built.
      if (delta != 0 || !pushed.getAggCallList().isEmpty()) {
        Map<Integer, Integer> referenceMap = new HashMap<>();
        boolean modified = getReferenceMapForPushedAgg(offset, nextOffset, delta, length, pushed, calc, referenceMap);

        if (modified) {
          for (int i = 0; i < offset; i++) {
            referenceMap.put(i, i);
          }

          for (int i = nextOffset; i < join.getRowType().getFieldCount(); i++) {
            referenceMap.put(i, i + delta);
          }
          mappingsForJoinOutput =
              Mappings.target(referenceMap, join.getRowType().getFieldCount(),
                  newJoin.getRowType().getFieldCount());
        }
      }

      RelDataType rowType = bottom.getRowType();
      List<RelDataTypeField> fieldList = rowType.getFieldList();
      int fieldCount = rowType.getFieldCount();
      List<RexNode> rexNodes = new ArrayList<>(fieldCount);
      for (int i = 0; i < fieldCount; i++) {
        AbstractAggregate.Lineage linage = bottom.lineageOf(i);
        final RexNode rexNode;
        if (linage.callIndex != null) {
          // Positions inside the pushed aggregate; adding offset places them in the new join
          // output.
          ImmutableList<Integer> bottomOutputs = pushed.getAggregateCallOutputs(linage.callIndex);
          rexNodes.add(new RexInputRef(bottomOutputs.get(linage.callResultIndex) + offset, fieldList.get(i).getType()));
        } else {
          if (project != null) {
            rexNode = project.getProjects().get(linage.inputReference);
          } else {
            rexNode = new RexInputRef(linage.inputReference, fieldList.get(i).getType());
          }

          if (mappingsForJoinOutput != null) {
            rexNodes.add(RexUtil.apply(mappingsForJoinOutput, rexNode));
          } else {
            rexNodes.add(rexNode);
          }
        }
      }

      return OdpsLogicalProject.create(newJoin, rexNodes, rowType.getFieldNames());
    }

    /**
     * A non-trivial project is merged into the top aggregate when
     * OdpsPartialAggregateProjectMergeRule can do so, otherwise kept for the next push and for
     * tryRemoveMiddleStageAggregation; without one, the top goes straight onto the new join
     * already stored in this.join.
     */
    public void update(OdpsMultiJoin newJoin, Project project, AbstractAggregate top) {
      this.join = newJoin;
      this.project = null;
      if (project != null && !OdpsRelOptUtils.isTrivial(project)) {
        top = top.copy(project);
        RelNode apply = OdpsPartialAggregateProjectMergeRule.apply(top, project);
        if (apply instanceof AbstractAggregate) {
          this.agg = (AbstractAggregate) apply;
        } else {
          this.agg = top.copy(project);
          this.project = project;
        }
      } else {
        this.agg = top.copy(join);
      }
    }
  }
}
