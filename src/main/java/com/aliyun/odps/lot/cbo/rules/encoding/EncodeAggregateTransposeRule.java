/*
 * Optimizer rule that rewrites a project satisfying the encode pushdown predicate on top of a hash
 * or sorted aggregate, moving the project's encode calls below the aggregate. EncodePusher is
 * given the aggregate's output-to-group-input mapping and the columns read by aggregate calls. It
 * decides which top project expressions are pushed, and builds a bottom project over the aggregate
 * input together with a map from old input columns to bottom project columns. The aggregate is
 * rebuilt over that project with the encoded columns as extra group keys, and a new top project
 * refers to the encoded outputs directly. The top project is dropped when it becomes trivial.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class EncodeAggregateTransposeRule extends OdpsRelOptRule {

  public final static EncodeAggregateTransposeRule INSTANCE = new EncodeAggregateTransposeRule();

  public EncodeAggregateTransposeRule() {
    super(
        operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION,
                  EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
                  operandJ(OdpsPhysicalAbstractAggregate.class, OdpsRel.CONVENTION, agg -> true, any())),
                  "EncodeAggregateTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall relOptRuleCall) {
    // There only has hash and sorted aggregate : careful input
    OdpsPhysicalProject project = relOptRuleCall.rel(0);
    OdpsPhysicalAbstractAggregate agg = relOptRuleCall.rel(1);
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    // Maps the aggregate output position of each group key to its input column; for group set
    // {2,5} this is {0:2, 1:5}.
    Map<Integer, Integer> aggColumnToInputColumnMapping = constructInputColumnMapping(agg);

    // Argument columns of all aggregate calls, passed to the pusher as the columns the aggregate
    // reads.
    Set<Integer> aggCallReferenceColumns = Sets.newHashSet();
    agg.getAggCallList().forEach(e -> aggCallReferenceColumns.addAll(e.getArgList()));
    EncodeUtils.EncodePusher encodePusher = new EncodeUtils.EncodePusher(
    project, agg, aggColumnToInputColumnMapping, aggCallReferenceColumns);
    Map<Integer, RexCall> inputColumn2EncodeMapping = encodePusher.getRelNodeInputRef2EncodeCallMapping();
    // No encode call can be pushed, so the rule makes no transformation.
    if (inputColumn2EncodeMapping == null || inputColumn2EncodeMapping.isEmpty()) {
      return;
    }

    Set<Integer> inputColumnsRefByAgg = encodePusher.getInputColumnsRefByRelNode();
    Set<Integer> inputColumnsRefByTopProject = encodePusher.getInputColumnsRefByTopProject();

    Pair<RelNode, Map<Integer, Integer>> bottomProjectPair = encodePusher.getBottomProject(agg.getInput());
    RelNode bottomProject = bottomProjectPair.getKey();

    // put push encode columns at tail
    List<Integer> newGroupKeys = agg.getGroupSet().toList();
    Map<Integer, Integer> topProjectRefMapping = Maps.newHashMap();
    Map<Integer, Integer> projectEncodeMapping = Maps.newHashMap();
    // Original group outputs keep their positions in the rewritten aggregate.
    for (int i = 0; i < agg.getGroupCount(); ++i) {
      topProjectRefMapping.put(i, i);
    }
    Map<Integer, Integer> aggColumnToInputColumnMappingReverse = EncodeUtils.reverse(aggColumnToInputColumnMapping);
    // TODO if agg not refer column, we still put encode column as group key, it may dense shuffle
    // keys.
    for (int column : inputColumnsRefByTopProject) {
      newGroupKeys.add(bottomProjectPair.getValue().get(column));
      projectEncodeMapping.put(aggColumnToInputColumnMappingReverse.get(column), newGroupKeys.size() - 1);
    }
    // Columns read by the aggregate are replaced in place by their bottom project column. Each one
    // must already be among the group keys, since indexOf is used to find its slot.
    for (int column : inputColumnsRefByAgg) {
      int index = newGroupKeys.indexOf(column);
      newGroupKeys.set(index, bottomProjectPair.getValue().get(column));
    }

    // Aggregate call outputs move right by the number of appended keys; with 2 group keys and 1
    // appended key, call output 2 becomes 3.
    int shift = newGroupKeys.size() - agg.getGroupCount();
    for (int i = agg.getGroupCount(); i < agg.getRowType().getFieldCount(); ++i) {
      topProjectRefMapping.put(i, i + shift);
    }
    ImmutableBitSet newGroupSet = ImmutableBitSet.of(newGroupKeys);

    OdpsPhysicalAbstractAggregate newPhysicalAgg = null;
    // Only the input and the group set change, and the rebuilt aggregate is wrapped in the same
    // physical kind as the matched one.
    AbstractAggregate newAbstractAgg = agg.rebuild().input(bottomProject).groupSet(newGroupSet).build();
    if (agg instanceof OdpsPhysicalHashAggregate) {
      newPhysicalAgg = OdpsPhysicalHashAggregate.create(newAbstractAgg);
    } else {
      newPhysicalAgg = OdpsPhysicalSortedAggregate.create(newAbstractAgg);
    }

    OdpsRelOptUtils.InputRefMapping inputRefMapping = new OdpsRelOptUtils.InputRefMapping(topProjectRefMapping);
    Set<Integer> projectPushDownColumns = encodePusher.getProjectPushDownColumns();
    List<RexNode> newTopProjects = Lists.newArrayList();
    for (int i = 0; i < project.getProjects().size(); ++i) {
      RexNode rexNode = project.getProjects().get(i);
      // A pushed expression becomes a plain reference to the aggregate output that already holds
      // the encoded value: the appended key when one was added, otherwise its original position.
      if (projectPushDownColumns.contains(i)) {
        RexInputRef inputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
        Integer newIndex = projectEncodeMapping.get(inputRef.getIndex());
        if (newIndex == null) {
          newIndex = inputRef.getIndex();
        }
        RexInputRef newInputRef = rexBuilder.makeInputRef(newPhysicalAgg, newIndex);
        newTopProjects.add(newInputRef);
      } else {
        // Other expressions are shifted through topProjectRefMapping, so aggregate call references
        // follow the appended keys.
        newTopProjects.add(rexNode.accept(inputRefMapping));
      }
    }
    OdpsPhysicalProject newTopProject = OdpsPhysicalProject.create(
        newPhysicalAgg, newTopProjects, project.getRowType().getFieldNames());

    // When the new project is trivial, the aggregate replaces the matched project directly.
    if (OdpsRelOptUtils.isTrivial(newTopProject)) {
      relOptRuleCall.transformTo(newPhysicalAgg);
    } else {
      relOptRuleCall.transformTo(newTopProject);
    }
  }

  private Map<Integer, Integer> constructInputColumnMapping(OdpsPhysicalAbstractAggregate agg) {
    ImmutableBitSet groupSet = agg.getGroupSet();
    Map<Integer, Integer> mapping = Maps.newHashMap();
    int index = 0;
    for (int inputColumn : groupSet) {
      mapping.put(index, inputColumn);
      ++index;
    }
    return mapping;
  }

}
