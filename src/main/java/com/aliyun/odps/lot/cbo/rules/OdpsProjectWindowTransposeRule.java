/*
 * Pushes a Project beneath a Window: drops window aggregate columns the Project never reads and
 * narrows the window's input to the columns still needed. The needed input columns are those read
 * by the Project and those read by kept aggregates, together with their groups' partition and
 * order keys and the window's trait keys. When no window column is used, the Project is placed
 * directly on the window input. Otherwise a Project over the input, a rebuilt LogicalWindow and a
 * remapped top Project replace the match. A single shuttle relocates every ref: input columns move
 * to their rank in the kept set, and kept aggregate columns follow them in order.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.calcite.OdpsWindowGroup;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRexWinAggCall;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.TraitAlignmentUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.logical.LogicalWindow;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Rule to push a {@link org.apache.calcite.rel.core.Project}
 * past a {@link org.apache.calcite.rel.core.Window}
 */

public class OdpsProjectWindowTransposeRule extends OdpsRelOptRule {

  public static final OdpsProjectWindowTransposeRule INSTANCE = new OdpsProjectWindowTransposeRule();

  public OdpsProjectWindowTransposeRule() {
    // Matches any Project over any Window, both in Convention.NONE.
    super(operandJ(Project.class, Convention.NONE, rel -> true,
                   operand(Window.class, Convention.NONE, any())));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Project project = call.rel(0);
    Window window = call.rel(1);
    RelOptCluster cluster = window.getCluster();

    List<RelDataTypeField> rowTypeWindowInput = window.getInput().getRowType().getFieldList();
    int windowInputColumn = rowTypeWindowInput.size();
    int windowColumn = window.getRowType().getFieldCount();
    // Window output is the input fields followed by one field per aggregate call, so aggregate
    // results occupy positions windowInputColumn up to windowColumn - 1.
    ImmutableBitSet windowColumns = ImmutableBitSet.range(windowInputColumn, windowColumn);
    ImmutableBitSet usedColumns = OdpsRelOptUtils.bits(project.getProjects());

    ImmutableBitSet uselessWindow = windowColumns.except(usedColumns);

    // check if all window table have same (partitionBy, orderBy)
    OdpsRelContext ctx = OdpsRelContext.getInstance(project.getCluster());
    boolean allSame = areSameGroups(window.groups);
    boolean canPrunedAll = uselessWindow.cardinality() == windowColumns.cardinality();

    // Retain min set of columns because of the last group in window functions.
    if (allSame && canPrunedAll && ctx.getConfig().isRetainWindow()) {
      // 按照现在的逻辑，最后一列的window办法肯定没用
      int retain = windowColumn - 1;
      // Under the retain option one aggregate column, the last output field, survives even though
      // nothing reads it, so the window is never removed entirely. For example, with 3 inputs and
      // outputs 3 and 4 both unused, 4 is retained and only 3 is pruned.
      uselessWindow = uselessWindow.except(ImmutableBitSet.of(retain));
      usedColumns = usedColumns.set(retain);
      ctx.getLogger().warn("Pruned_Retain_Window", "Window " +
          window.getRowType().getFieldList().get(retain).getName() +
          " is retained by '" + "odps.optimizer.cp.retain.window" +
          "' but have no use.");
    }

    ImmutableBitSet referenceSet = ImmutableBitSet.of();
    final RelOptUtil.InputFinder finder = new RelOptUtil.InputFinder();
    // usedAggIndex walks the aggregate output positions in group order, matching how Window lays
    // out its output fields. This lets each call be tested against usedColumns.
    int usedAggIndex = windowInputColumn;
    for (Window.Group g : window.groups) {
      for (Window.RexWinAggCall c : g.aggCalls) {
        if (usedColumns.get(usedAggIndex)) {
          referenceSet = referenceSet.union(g.keys);
          referenceSet = referenceSet.union(TraitAlignmentUtil.getCollationKeys(g.orderKeys));
          c.accept(finder);
        }
        usedAggIndex++;
      }
    }

    // Adds the plain input columns the Project reads, meaning its refs below the window columns.
    ImmutableBitSet projects = RelOptUtil.InputFinder.bits(project.getProjects(), null)
        .except(windowColumns);

    referenceSet = finder.inputBitSet.build().union(projects).union(referenceSet).union(OdpsRelOptUtils.inputTraitKeys(window));

    // No rewrite is needed when every input column is still referenced and no aggregate column is
    // dropped.
    if (referenceSet.cardinality() == windowInputColumn && uselessWindow.isEmpty()) {
      return;
    }
    if (uselessWindow.cardinality() == windowColumns.cardinality()) {
      // Every aggregate is unused, so the Project's refs all point at input columns, whose indexes
      // are the same in the window's input. The Project can sit on that input unchanged.
      assert usedColumns.intersect(windowColumns).isEmpty();
      RelNode newProject = call.builder()
          .push(window.getInput())
          .project(project.getProjects(), project.getRowType().getFieldNames())
          .build();
      call.transformTo(newProject);
      return;
    }

    Map<Integer, Integer> windowColumnMapping = new HashMap<>();
    int numOfWindow = 0;
    // Each kept aggregate column gets windowInputColumn plus its rank among the kept ones.
    // getAdjustedIndex subtracts the base again, so only the rank matters.
    for (int nWindow : windowColumns) {
      if (usedColumns.get(nWindow)) {
        windowColumnMapping.put(nWindow, windowInputColumn + numOfWindow);
        numOfWindow++;
      }
    }
    final List<RexNode> exps = new ArrayList<>();
    final List<String> fields = new ArrayList<>();
    // The lower Project keeps the referenced input columns in ascending order with their original
    // names and types. That order matches the rank computed in getAdjustedIndex.
    for (int index : referenceSet) {
      RelDataTypeField relDataTypeField = rowTypeWindowInput.get(index);
      exps.add(new RexInputRef(index, relDataTypeField.getType()));
      fields.add(relDataTypeField.getName());
    }
    final RelNode projectBelowWindow = call.builder()
        .push(window.getInput())
        .project(exps, fields)
        .build();
    List<Window.Group> groups = Lists.newArrayList();
    int aggCallIndex = windowInputColumn;
    final RelDataTypeFactory.Builder outputBuilder = cluster.getTypeFactory().builder();
    // The new window row type starts with the lower Project's fields. The kept aggregate fields
    // are appended in the loop below, in their original order.
    outputBuilder.addAll(projectBelowWindow.getRowType().getFieldList());

    final ImmutableBitSet finalReferenceSet = referenceSet;
    RexShuttle indexAdjustment = new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef inputRef) {
        int newIndex = getAdjustedIndex(inputRef.getIndex(),
                                        finalReferenceSet,
                                        windowInputColumn,
                                        windowColumnMapping);
        return new RexInputRef(newIndex, inputRef.getType());
      }

      @Override
      public RexNode visitCall(RexCall call) {
        // Aggregate calls are rebuilt as OdpsRexWinAggCall with the distinct flags and name
        // preserved. A new call is built only when visitList reports that some operand changed;
        // otherwise the same call object is returned.
        if (call instanceof Window.RexWinAggCall) {
          assert call instanceof OdpsRexWinAggCall;
          boolean[] update = {false};
          List<RexNode> clonedOperands = visitList(call.operands, update);
          if (update[0]) {
            return new OdpsRexWinAggCall((SqlAggFunction) call.getOperator(), call.getType(),
                                               clonedOperands, ((OdpsRexWinAggCall)call).hasDistinct(),
                                               ((OdpsRexWinAggCall)call).isDistinct(),
                                               ((OdpsRexWinAggCall)call).getName());
          } else {
            return call;
          }
        } else {
          return super.visitCall(call);
        }
      }
    };

    for (Window.Group group : window.groups) {
      final ImmutableBitSet.Builder keys = ImmutableBitSet.builder();
      final List<OdpsRelFieldCollation> orderKeys = new ArrayList<>();

      List<Window.RexWinAggCall> aggCalls = new ArrayList<>();

      for (int index : group.keys) {
        keys.set(getAdjustedIndex(index,
                                  referenceSet,
                                  windowInputColumn,
                                  windowColumnMapping));
      }
      for (RelFieldCollation relFieldCollation : group.orderKeys.getFieldCollations()) {
        int index = relFieldCollation.getFieldIndex();
        orderKeys.add(OdpsRelFieldCollation.convert(relFieldCollation.copy(
                getAdjustedIndex(index,
                                 referenceSet,
                                 windowInputColumn,
                                 windowColumnMapping))));
      }

      // aggCallIndex keeps advancing over dropped calls too, so it stays aligned with the original
      // output positions that uselessWindow is indexed by.
      for (Window.RexWinAggCall rexWinAggCall : group.aggCalls) {
        if (!uselessWindow.get(aggCallIndex)) {
          aggCalls.add((Window.RexWinAggCall) rexWinAggCall.accept(indexAdjustment));
          RelDataTypeField relDataTypeField =
              window.getRowType().getFieldList().get(aggCallIndex);
          outputBuilder.add(relDataTypeField);
        }
        aggCallIndex++;
      }
      // A group whose calls were all dropped is left out. The assert after the loop expects at
      // least one group to remain, which holds because this branch only runs when some aggregate
      // column is used.
      if (!aggCalls.isEmpty()) {
        groups.add(new OdpsWindowGroup(keys.build(),
                             OdpsWindowGroup.typeOf(group),
                             OdpsWindowGroup.lowerOf(group),
                             OdpsWindowGroup.upperOf(group),
                             OdpsRelCollations.of(orderKeys),
                             OdpsWindowGroup.exclusionOf(group),
                             aggCalls));
      }
    }
    assert groups.size() > 0;

    // Window constants are passed through unchanged, and the output type is the one assembled
    // above.
    LogicalWindow newLogicalWindow = LogicalWindow.create(
        cluster.traitSet().replace(Convention.NONE),
        projectBelowWindow,
        window.constants,
        outputBuilder.build(),
        groups);

    final List<RexNode> topProjExps = new ArrayList<>();
    // The top Project keeps its field names, and its refs are moved by the same shuttle used for
    // the aggregate calls.
    for (final RexNode rexNode : project.getChildExps()) {
      topProjExps.add(rexNode.accept(indexAdjustment));
    }
    final RelNode newTopProj =
        call.builder()
            .push(newLogicalWindow)
            .project(topProjExps, project.getRowType().getFieldNames())
            .build();

    call.transformTo(newTopProj);
  }

  /**
   * Gives a ref's position in the rebuilt window output. An input index becomes the count of
   * referenced input columns below it. An aggregate index becomes the number of kept input columns
   * plus its rank among kept aggregates. For example, with referenceSet {0,2} and kept aggregates
   * 4→4 and 6→5, index 2 maps to 1 and index 6 maps to 2+1=3.
   */
  private int getAdjustedIndex(int initIndex,
                               ImmutableBitSet beReferred,
                               int windowInputColumn,
                               Map<Integer, Integer> windowColumnMapping) {
    if (initIndex >= windowInputColumn) {
      int windowIdx = windowColumnMapping.get(initIndex) - windowInputColumn;
      return beReferred.cardinality() + windowIdx;
    } else {
      return beReferred.get(0, initIndex).cardinality();
    }
  }

  /**
   * 如果所有窗口组的分区键和排序键都相同，返回true，否则返回false
   */
  private boolean areSameGroups(List<Window.Group> groups) {
    assert !groups.isEmpty();

    // A single group is trivially consistent with itself.
    if (groups.size() == 1) {
      return true;
    }

    ImmutableBitSet partitionKeys = groups.get(0).keys;
    RelCollation collation = groups.get(0).orderKeys;
    // Each later group is compared with the first on both partition keys and collation, and the
    // first mismatch returns false.
    for (Ord<Window.Group> ord : Ord.zip(groups)) {
      if (ord.i > 0 && (!partitionKeys.equals(ord.e.keys) || !collation.equals(ord.e.orderKeys))) {
        return false;
      }
    }
    return true;
  }
}
