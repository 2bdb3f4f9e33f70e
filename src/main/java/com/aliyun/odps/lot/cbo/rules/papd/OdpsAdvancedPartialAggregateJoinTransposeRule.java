/*
 * Optimizer rules that push a copy of a non-final-stage aggregate below an OdpsMultiJoin, onto the
 * one join input that supplies every column the aggregate reads, with or without a Project in
 * between. The two rule instances differ only in whether that Project is matched, and both hand a
 * PushDownContext result to transformTo. PushDownContext.pushDown picks the input and builds a
 * bottom Project that keeps that input's expressions plus its join keys. It groups the bottom
 * aggregate by the original keys plus those join keys, puts it into a rebuilt join, and adds a top
 * Project that lays the new join's columns out as the original aggregate's row. The steps share
 * cached offsets and mappings that earlier steps fill, so they must run in pushDown's order.
 */
package com.aliyun.odps.lot.cbo.rules.papd;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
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
import java.util.stream.IntStream;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptRuleOperand;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.metadata.RelMdUtil;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;

/**
 * Base of the two rule variants; they differ only in their operand tree, and the rewrite itself
 * lives in PushDownContext.
 */
public abstract class OdpsAdvancedPartialAggregateJoinTransposeRule extends OdpsRelOptRule {

  public OdpsAdvancedPartialAggregateJoinTransposeRule(RelOptRuleOperand operand, String description) {
    super(operand, description);
  }

  /**
   * Names that each aggregate call must pass through checkAggFunctionName; all of these functions
   * can be computed over row subsets and merged by a later stage.
   */
  static final Set<String> AGG_FUNCTION_WHITE_LIST =
      Sets.newHashSet("MAX", "MIN", "ANY_VALUE",
          "SUM", "COUNT");

  private static class WithoutProjectRule extends OdpsAdvancedPartialAggregateJoinTransposeRule {
    public WithoutProjectRule() {
      // Accepts an aggregate that is not the last stage and not followed by a local limit, whose
      // every call is applicable and white-listed, placed directly on a multi-join.
      super(operandJ(AbstractAggregate.class, Convention.NONE,
              agg -> !agg.isLastStage() && !agg.isFollowedByLocalLimit()
                  && agg.getAggCallList().stream().allMatch(
                  c -> aggCallApplicable(c) && OdpsEnhancedPartialAggregateJoinTransposeRule.checkAggFunctionName(
                      c, AGG_FUNCTION_WHITE_LIST)),
              operandJ(OdpsMultiJoin.class, Convention.NONE, j -> true, any())),
          "OdpsAdvancedPartialAggregateJoinTransposeRule(WITHOUT_PROJECT)");
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      AbstractAggregate agg = call.rel(0);
      OdpsMultiJoin join = call.rel(1);
      // A null project makes every PushDownContext step treat aggregate input columns as join
      // output columns.
      PushDownContext ctx = new PushDownContext(call, agg, null, join);
      RelNode pushed = ctx.pushDown();
      // pushDown returns null when it declines, and then no alternative is registered.
      if (pushed != null) {
        call.transformTo(pushed);
      }
    }
  }

  private static class WithProjectRule extends OdpsAdvancedPartialAggregateJoinTransposeRule {
    public WithProjectRule() {
      // Same aggregate predicate as WithoutProjectRule, but with a Project between the aggregate
      // and the multi-join.
      super(operandJ(AbstractAggregate.class, Convention.NONE,
              agg -> !agg.isLastStage() && !agg.isFollowedByLocalLimit()
                  && agg.getAggCallList().stream().allMatch(
                  c -> aggCallApplicable(c) && OdpsEnhancedPartialAggregateJoinTransposeRule.checkAggFunctionName(
                      c, AGG_FUNCTION_WHITE_LIST)),
              operandJ(Project.class, Convention.NONE, p -> true,
                  operandJ(OdpsMultiJoin.class, Convention.NONE, j -> true, any()))),
          "OdpsAdvancedPartialAggregateJoinTransposeRule(WITH_PROJECT)");
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
      OptimizerConfig config = OdpsRelContext.getInstance(call.rel(0).getCluster()).getConfig();
      // With expanding pushdown off, a project that widens the row is refused, e.g. 5 expressions
      // over a 4-column join.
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
      PushDownContext ctx = new PushDownContext(call, agg, project, join);
      RelNode pushed = ctx.pushDown();
      if (pushed != null) {
        call.transformTo(pushed);
      }
    }
  }

  public static final RelOptRule WITH_PROJECT = new WithProjectRule();

  public static final RelOptRule WITHOUT_PROJECT = new WithoutProjectRule();

  /**
   * Distinct calls are judged only by their stage; other calls must be built-in and deterministic,
   * checked on the ODPS function first and otherwise on the SQL aggregate function, and false if
   * neither is present.
   */
  static boolean aggCallApplicable(OdpsAggregateCall aggCall) {
    if (aggCall.isDistinct()) {
      return aggCall.getStage().isFirstStage(true);
    }
    Function aggFunction = aggCall.getOdpsFunction();
    if (aggFunction != null) {
      return aggFunction.isBuiltIn() && aggFunction.isDeterministic();
    }
    OdpsSqlAggFunction sqlFunction = (OdpsSqlAggFunction) aggCall.getAggregation();
    if (sqlFunction != null) {
      return sqlFunction.isBuiltin()
          && sqlFunction.isDeterministic();
    }
    return false;
  }

  /**
   * Holds one match's operands and translates indices between the aggregate's input, the join's
   * output row and the concatenation of all join input rows.
   */
  static class PushDownContext {
    private final AbstractAggregate agg;
    private final Project project;
    private final OdpsMultiJoin join;
    private final RelOptRuleCall call;
    // PushDownContext related cached variables
    final int[] outputOffsets;
    /**
     * Join conditions index the concatenated space, which also counts inputs whose fields the join
     * does not output.
     */
    final int[] inputOffsets;
    /**
     * Original project index to bottom project index; filled by bottomProject and read by
     * newGroupByKey, aggInput2BottomAggInput and aggOutput2NewAggOut, which must run after it.
     */
    Mappings.TargetMapping projectMapping = null;
    /**
     * Old to new concatenated join input columns, set by newJoin.
     */
    Mappings.TargetMapping joinMapping = null;
    /**
     * Original aggregate output to bottom aggregate output, set in pushDown before topProject
     * reads it.
     */
    Mappings.TargetMapping aggMapping = null;
    /**
     * Join output column to concatenated input column, built in the constructor.
     */
    Mappings.TargetMapping joinOutInMapping = null;

    PushDownContext(RelOptRuleCall call, AbstractAggregate agg, Project project,
        OdpsMultiJoin join) {
      this.call = call;
      this.agg = agg;
      this.project = project;
      this.join = join;
      this.outputOffsets = new int[join.getInputs().size() + 1];
      this.inputOffsets = new int[join.getInputs().size() + 1];
      inputOffsets[0] = outputOffsets[0] = 0;
      // Input 0 has no join item and its fields are always output.
      outputOffsets[1] = inputOffsets[1] = join.getInput(0).getRowType().getFieldCount();
      Map<Integer, Integer> outInMapping = new HashMap<>();
      int pos = join.getInput(0).getRowType().getFieldCount(), inputPos = pos;
      for (int j = 0; j < pos; ++j) {
        outInMapping.put(j, j);
      }
      for (int i = 2; i < outputOffsets.length; ++i) {
        RelNode input = join.getInputs().get(i - 1);
        int fieldCount = input.getRowType().getFieldCount();
        // Only inputs whose join type projects the right side advance the output position; e.g.
        // widths 3, 2, 4 with the last item not projecting give outputOffsets [0,3,5,5] and
        // inputOffsets [0,3,5,9].
        if (join.getJoinItems().get(i - 2).getJoinType().projectsRight()) {
          for (int j = 0; j < fieldCount; ++j) {
            outInMapping.put(pos + j, inputPos + j);
          }
          pos += fieldCount;
        }
        inputPos += fieldCount;
        this.outputOffsets[i] = pos;  // [)
        this.inputOffsets[i] = inputPos;  // [)
      }
      // Source size is the output width and target size the concatenated width, 5 and 9 in that
      // example.
      this.joinOutInMapping = Mappings.target(outInMapping, pos, inputPos);
    }

    private int joinOutput2InputIndex(int outIdx) {
      // A linear scan; an input whose fields are not output has an empty range and is never
      // returned, and -1 means outIdx lies past the output.
      for (int i = 0; i < outputOffsets.length - 1; ++i) {
        if (outIdx >= outputOffsets[i] && outIdx < outputOffsets[i + 1]) {
          return i;
        }
      }
      return -1;
    }

    private ImmutableBitSet joinOutput2InputIndices(ImmutableBitSet outIndices) {
      ImmutableBitSet.Builder set = ImmutableBitSet.builder();
      for (int outIdx : outIndices) {
        set.set(joinOutput2InputIndex(outIdx));
      }
      return set.build();
    }

    /**
     * A constant project expression yields an empty set, and a computed one may reference columns
     * of several inputs.
     */
    private ImmutableBitSet aggInput2JoinOutput(int idx) {
      if (project == null) {
        return ImmutableBitSet.of(idx);
      }
      return RelOptUtil.InputFinder.bits(project.getProjects().get(idx));
    }

    /**
     * Indices of the join inputs touched by the aggregate's group keys and call arguments.
     */
    private ImmutableBitSet aggReferencedJoinInputs() {
      ImmutableBitSet.Builder refs = ImmutableBitSet.builder();
      for (int col : this.agg.referencedInputColumns()) {
        ImmutableBitSet joinOuts = aggInput2JoinOutput(col);
        refs.addAll(joinOutput2InputIndices(joinOuts));
      }
      return refs.build();
    }

    /**
     * Pushdown Index
     *
     * @return -1 if shouldn't, -2 if redundant, >= 0 if pushable
     */
    int pushDownIndex() {
      final ImmutableBitSet refs = aggReferencedJoinInputs();
      // E.g. an expression a + b with a from input 0 and b from input 2 gives cardinality 2 and
      // -1; only constants give 0.
      switch (refs.cardinality()) {
        case 0:
          return -2;
        case 1:
          return refs.nextSetBit(0);
        default:
          return -1;
      }
    }

    /**
     * Columns of this input used by any join item's condition, left in concatenated index space;
     * the left-most parent join keys are not consulted.
     */
    ImmutableBitSet relatedJoinKeys(int inputIndex) {
      ImmutableBitSet.Builder relatedJoinKeys = ImmutableBitSet.builder();
      int inOffset = inputOffsets[inputIndex];
      for (OdpsJoinItem item : join.getJoinItems()) {
        RelOptUtil.InputFinder.bits(item.getCondition()).asList().stream()
            .filter(c -> c >= inOffset && c < inputOffsets[inputIndex + 1])
            .forEach(c -> relatedJoinKeys.set(c));
      }
      return relatedJoinKeys.build();
    }

    // Group keys of the bottom aggregate: the original group keys plus the join keys of the pushed input
    ImmutableBitSet newGroupByKey(int inputIndex, Project bottomProject) {
      ImmutableBitSet.Builder newKeys = ImmutableBitSet.builder();
      ImmutableBitSet extraJoinKeys = relatedJoinKeys(inputIndex);
      if (bottomProject == null) {
        for (int c : agg.getGroupSet()) {
          // Group columns are join output indices; e.g. with the offsets above, output 4 maps to
          // input column 4 and then to local column 1 of input 1.
          newKeys.set(joinOutInMapping.getTarget(c) - inputOffsets[inputIndex]);
        }
        newKeys.addAll(extraJoinKeys.shift(-inputOffsets[inputIndex]));
      } else {
        for (int c : agg.getGroupSet()) {
          newKeys.set(projectMapping.getTarget(c));
        }
        for (int c : extraJoinKeys.shift(-inputOffsets[inputIndex])) {
          // Finds the first bottom project slot that is a bare reference to join key c;
          // bottomProject appends every key not already projected that way, and getAsInt throws if
          // none is found.
          int idx = IntStream.range(0, bottomProject.getProjects().size()).filter(i -> {
            RexNode expr = bottomProject.getProjects().get(i);
            if (!(expr instanceof RexInputRef)) {
              return false;
            }
            return (((RexInputRef) expr).getIndex() == c);
          }).findFirst().getAsInt();
          newKeys.set(idx);
        }
      }
      return newKeys.build();
    }

    // project expressions referencing only the current input, plus its join keys not yet projected
    Project bottomProject(int inputIndex) {
      // Without a project the bottom aggregate reads the join input directly.
      if (project == null) {
        return null;
      }
      RelDataTypeFactory.Builder newTypes = OdpsRelDataTypeFactory.INSTANCE.builder();
      List<RexNode> newProjs = new ArrayList<>();
      Set<String> containedNames = Sets.newHashSet();
      Map<Integer, Integer> mapping = new HashMap<>();
      for (int i = 0; i < project.getProjects().size(); ++i) {
        RexNode proj = project.getProjects().get(i);
        ImmutableBitSet refs = RelOptUtil.InputFinder.bits(proj);
        // allMatch on an empty set is true, so constant expressions are kept too.
        if (refs.asList().stream()
            .allMatch(c -> c >= outputOffsets[inputIndex] && c < outputOffsets[inputIndex + 1])) {
          mapping.put(i, newProjs.size());
          RelDataTypeField field = project.getRowType().getFieldList().get(i);
          // Shifts references from join output positions to positions local to the input.
          newProjs.add(RexUtil.shift(proj, -outputOffsets[inputIndex]));
          newTypes.add(field);
          containedNames.add(field.getName());
        }
      }
      // Side effect: later steps depend on this mapping being set here.
      projectMapping =
          Mappings.target(mapping, project.getProjects().size(), newProjs.size());
      ImmutableBitSet.Builder inputRefs = ImmutableBitSet.builder();
      // Concatenated indices of join columns the original project already passes through as bare
      // references.
      project.getProjects().stream().filter(p -> p instanceof RexInputRef)
          .forEach(p -> inputRefs.set(joinOutInMapping.getTarget(((RexInputRef) p).getIndex())));
      // Join keys not passed through are appended so they can become extra group keys and stay
      // available to the join condition.
      for (int i : relatedJoinKeys(inputIndex).except(inputRefs.build())) {
        // new project -> join related(extra group by key in aggregate)
        int shiftedIndex = i - inputOffsets[inputIndex];
        RelDataTypeField srcField = join.getInput(inputIndex).getRowType().getFieldList().get(shiftedIndex);
        newProjs.add(new RexInputRef(shiftedIndex, srcField.getType()));
        String name = srcField.getName();
        // An appended key whose name is taken gets a distinct name from OdpsRelOptUtils.
        if (!containedNames.add(name)) {
          name = OdpsRelOptUtils.getDistinctName(containedNames, name);
          containedNames.add(name);
        }
        newTypes.add(name, srcField.getType());
      }
      // The copied project reads the single join input instead of the whole join.
      return project.copy(project.getTraitSet(), join.getInputs().get(inputIndex),
          newProjs, newTypes.build());
    }

    // project value index or join output index -> bottom agg col id
    int aggInput2BottomAggInput(int colIdx, int inputIndex) {
      // E.g. join output column 4 of input 1 starting at output 3 becomes local column 1.
      if (project == null) {
        return colIdx - outputOffsets[inputIndex];
      } else {
        return projectMapping.getTarget(colIdx);
      }
    }

    AbstractAggregate bottomAggregate(int inputIndex, Project bottomProject) {
      ImmutableBitSet newGrpKey = newGroupByKey(inputIndex, bottomProject);
      // Mapping source width is what the original aggregate read, destination width is what the
      // bottom aggregate will read.
      int srcCount = project == null ? join.getRowType().getFieldCount() : project.getRowType().getFieldCount();
      int dstCount = project == null ? join.getInput(inputIndex).getRowType().getFieldCount() : bottomProject.getRowType().getFieldCount();
      Map<Integer, Integer> aggInputMapping = new HashMap<>();
      // Only referenced columns are mapped; transformAggCalls rewrites the call arguments through
      // this mapping.
      for (int c : agg.referencedInputColumns()) {
        aggInputMapping.put(c, aggInput2BottomAggInput(c, inputIndex));
      }
      Mappings.TargetMapping aggColMapping = Mappings.target(aggInputMapping, srcCount, dstCount);
      RelNode input = bottomProject == null ? join.getInput(inputIndex) : bottomProject;
      return agg.rebuild().input(input).groupSet(newGrpKey).transformAggCalls(aggColMapping).build();
    }

    // join field index of join inputs -> join field index of new join(mirror input index)
    Mappings.TargetMapping joinInput2NewJoinInput(int inputIndex, AbstractAggregate bottomAgg,
        Project bottomProject) {
      // Width change of the replaced input; e.g. widths 3, 4, 2 with a 3-column bottom aggregate
      // on input 1 give delta -1, and input 2's columns 7 and 8 move to 6 and 7.
      int delta = bottomAgg.getRowType().getFieldCount() - join.getInput(inputIndex).getRowType().getFieldCount();
      int pos = 0;
      // Append before inputs, to the input
      Map<Integer, Integer> mapping = new HashMap<>();
      for (int i = 0; i < inputIndex; ++i) {
        RelDataType inputType = join.getInput(i).getRowType();
        for (int j = 0; j < inputType.getFieldCount(); ++j) {
          mapping.put(pos + j, pos + j);
        }
        pos += inputType.getFieldCount();
      }
      // Append current input(Agg Out)
      for (int i = 0; i < bottomAgg.getRowType().getFieldCount(); ++i) {
        AbstractAggregate.Lineage lineage = bottomAgg.lineageOf(i);
        // Only bottom aggregate outputs that pass an input column through get a mapping; aggregate
        // results have no source column.
        if (lineage.inputReference != null) {
          if (bottomProject == null) {
            mapping.put(lineage.inputReference + inputOffsets[inputIndex], i + inputOffsets[inputIndex]);
          } else {
            RexNode expr = bottomProject.getProjects().get(lineage.inputReference);
            // A computed bottom project expression has no original join column, so it is left
            // unmapped.
            if (expr instanceof RexInputRef) {
              RexInputRef inputRef = (RexInputRef) expr;
              mapping.put(inputRef.getIndex() + inputOffsets[inputIndex], i + inputOffsets[inputIndex]);
            }
          }
        }
      }
      // Append after inputs
      pos += join.getInput(inputIndex).getRowType().getFieldCount();
      for (int i = inputIndex + 1; i < join.getInputs().size(); ++i) {
        RelDataType inputType = join.getInput(i).getRowType();
        for (int j = 0; j < inputType.getFieldCount(); ++j) {
          mapping.put(pos + j, pos + j + delta);
        }
        pos += inputType.getFieldCount();
      }
      // Source is the old concatenated width, target the new one.
      return Mappings.target(mapping, pos, pos + delta);
    }

    // join item, inputs
    OdpsMultiJoin newJoin(int inputIndex, AbstractAggregate bottomAgg, Project bottomProject) {
      this.joinMapping = joinInput2NewJoinInput(inputIndex, bottomAgg, bottomProject);
      // The left-most parent join keys are rewritten only when input 0 is the one replaced.
      List<RexNode> newLeftMost = inputIndex == 0 ?
          ImmutableList.copyOf(RexUtil.apply(joinMapping, join.getLeftMostParentJoinKeys())) :
          join.getLeftMostParentJoinKeys();
      List<OdpsJoinItem> newJoinItems = join.getJoinItems().stream()
          .map(item -> OdpsPartialAggregateJoinTransposeRule.resolveJoinItem(item, joinMapping))
          .collect(Collectors.toList());
      List<RelNode> newInputs = new ArrayList<>();
      RelDataTypeFactory.Builder newJoinType = OdpsRelDataTypeFactory.INSTANCE.builder();
      // set inputs, add join type
      for (int i = 0; i < join.getInputs().size(); ++i) {
        RelNode newInput = null;
        if (i == inputIndex) {
          newInput = bottomAgg;
        } else {
          newInput = join.getInput(i);
        }
        newInputs.add(newInput);
        // The row type follows the constructor's rule: input 0 plus each input whose join item
        // projects the right side.
        if (i == 0 || join.getJoinItems().get(i - 1).getJoinType().projectsRight()) {
          newJoinType.addAll(newInput.getRowType().getFieldList());
        }
      }
      return join.copy(newLeftMost, newJoinItems, newInputs, newJoinType.build());
    }

    // agg output index -> new agg output index
    Mappings.TargetMapping aggOutput2NewAggOut(int inputIndex, AbstractAggregate bottomAgg) {
      Map<Integer, Integer> mapping = new HashMap<>();
      List<Integer> grpKeys = agg.getGroupSet().asList();
      // Output i of the original aggregate is its i-th group key; its translated column is looked
      // up as an ordinal in the bottom group set, e.g. original key 4 mapped to local 1 with
      // bottom keys {0,1} gives ordinal 1.
      for (int i = 0; i < grpKeys.size(); ++i) {
        int key = grpKeys.get(i);
        if (project != null) {
          key = projectMapping.getTarget(key);
        } else {
          key -= outputOffsets[inputIndex];
        }
        int ord = bottomAgg.getGroupSet().indexOf(key);
        mapping.put(i, ord);
      }
      for (int i = 0; i < agg.getAggCallList().size(); ++i) {
        ImmutableList<Integer> outCols = agg.getAggregateCallOutputs(i);
        ImmutableList<Integer> pushCols = bottomAgg.getAggregateCallOutputs(i);
        // Pairs output columns position by position, relying on the bottom aggregate being rebuilt
        // from the same call list in the same order.
        for (Pair<Integer, Integer> pair : Pair.zip(outCols, pushCols)) {
          int key = pair.left;
          int value = pair.right;
          mapping.put(key, value);
        }
      }
      return Mappings.target(mapping, agg.getRowType().getFieldCount(),
          bottomAgg.getRowType().getFieldCount());
    }

    RelNode topProject(int inputIndex, OdpsMultiJoin newJoin) {
      List<RexNode> projects = new ArrayList<>();
      for (int i = 0; i < agg.getRowType().getFieldCount(); ++i) {
        // Inputs before the pushed one keep their widths, so outputOffsets[inputIndex] still
        // locates the bottom aggregate in the new join output.
        projects.add(new RexInputRef(aggMapping.getTarget(i) + outputOffsets[inputIndex],
            agg.getRowType().getFieldList().get(i).getType()));
      }
      // Each field keeps the original aggregate's type, so the result can stand in for the
      // aggregate in transformTo.
      RelBuilder builder = call.builder();
      builder.push(newJoin);
      return builder.project(projects).build();
    }

    /**
     * Concatenated join input columns referenced by the aggregate's group keys, through the
     * project when present.
     */
    private ImmutableBitSet aggKeyReferencedJoinInputCols() {
      ImmutableBitSet.Builder refs = ImmutableBitSet.builder();
      for (int col : this.agg.getGroupSet()) {
        ImmutableBitSet joinOuts = aggInput2JoinOutput(col);
        for (int jc : joinOuts) {
          refs.set(joinOutInMapping.getTarget(jc));
        }
      }
      return refs.build();
    }

    /**
     * True when any group key or call argument comes from a project expression other than a bare
     * column reference.
     */
    static boolean aggregateInputComputed(AbstractAggregate agg, Project project) {
      Set<Integer> inputCols = new HashSet<>();
      inputCols.addAll(agg.getGroupSet().asList());
      for (OdpsAggregateCall aggCall : agg.getAggCallList()) {
        inputCols.addAll(aggCall.getArgList());
      }
      for (int arg : inputCols) {
        if (!(project.getProjects().get(arg) instanceof RexInputRef)) {
          return true;
        }
      }
      return false;
    }

    // After pushDown there should satisfy condition:
    //  1. referenced input columns must be covered by current input
    //  2. join keys of the current input must be covered by sub aggregate
    //  3. only one distinct agg is allowed
    RelNode pushDown() {
      int inputIndex = pushDownIndex();
      if (inputIndex < 0) {
        return null;
      }
      // A computed expression evaluated below a null-generating side would not see the null-padded
      // rows the outer join adds.
      if (project != null && aggregateInputComputed(agg, project) && join.isNullGenerating(inputIndex)) {
        return null;
      }
      ImmutableBitSet refs = aggKeyReferencedJoinInputCols().shift(-inputOffsets[inputIndex]);
      RelMetadataQuery mq = call.getMetadataQuery();
      // If the grouped columns are already unique in the input, the bottom aggregate could not
      // reduce any rows, so it is not built.
      if (RelMdUtil.areColumnsDefinitelyUnique(mq, join.getInput(inputIndex), refs)) {
        return null;
      }

      // bottomProject must run first because it fills projectMapping for the calls that follow.
      Project bottomProject = bottomProject(inputIndex);
      AbstractAggregate bottomAgg = bottomAggregate(inputIndex, bottomProject);
      if (bottomAgg.hasColumnConflict() || OdpsEnhancedPartialAggregateJoinTransposeRule.hasMultipleDistinctAggCalls(agg)) {
        return null;
      }
      // aggMapping must be set before topProject, and newJoin sets joinMapping as it builds the
      // join.
      this.aggMapping = aggOutput2NewAggOut(inputIndex, bottomAgg);
      OdpsMultiJoin newJoin = newJoin(inputIndex, bottomAgg, bottomProject);
      return topProject(inputIndex, newJoin);
    }
  }
}
