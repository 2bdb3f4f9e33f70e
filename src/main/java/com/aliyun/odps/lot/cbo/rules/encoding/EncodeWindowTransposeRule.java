/*
 * Rewrites an OdpsPhysicalProject sitting on an OdpsPhysicalWindow so that the project's pushable
 * expressions move below the window. Column references used by the window's aggregate calls are
 * gathered first, and EncodeUtils.EncodePusher uses them to build a bottom project over the
 * window's input. A new window is then built on that bottom project, and the old window's output
 * indexes are remapped to the new ones. The top project is rewritten with that mapping, and it is
 * dropped if it turns out trivial.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRexWinAggCall;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

/**
 * Match Project with Window, transpose them if possible
 *
 */
public class EncodeWindowTransposeRule extends OdpsRelOptRule {

    /**
     * Shared instance, so callers can register the rule without creating a new one.
     */
    public static final EncodeWindowTransposeRule INSTANCE = new EncodeWindowTransposeRule();

    public EncodeWindowTransposeRule() {
        // The parent project must pass ENCODE_PUSHDOWN_PREDICATE, while any physical window child
        // matches.
        super(operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.ENCODE_PUSHDOWN_PREDICATE,
                operandJ(OdpsPhysicalWindow.class, OdpsRel.CONVENTION, f -> true, any())),
              "EncodeWindowTransposeRule");

    }

    @Override
    public void onMatch(RelOptRuleCall relOptRuleCall) {
        // The indexes follow operand order: 0 is the project and 1 is the window.
        OdpsPhysicalProject project = relOptRuleCall.rel(0);
        OdpsPhysicalWindow window = relOptRuleCall.rel(1);
        OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();
        RexBuilder rexBuilder = project.getCluster().getRexBuilder();

        // collect the InputRef used by window functions
        EncodeUtils.InputRefCollector collector = new EncodeUtils.InputRefCollector();
        // Every aggregate call in every group is visited, so the pusher knows which input columns
        // the window still needs.
        for (Window.Group group : window.groups) {
            for (Window.RexWinAggCall aggCall : group.aggCalls) {
                aggCall.accept(collector);
            }
        }
        EncodeUtils.EncodePusher transposeHelper = new EncodeUtils.EncodePusher(project, window, null, collector.getInputRefs());

        // create bottom project, construct the new window row type based on bottom project
        Pair<RelNode, Map<Integer, Integer>> bottomProject = transposeHelper.getBottomProject(window.getInput());
        RelNode newBottomProject = bottomProject.getKey();
        RelDataType windowInnerRowType;
        {
            RelDataTypeFactory factory = project.getCluster().getTypeFactory();
            RelDataTypeFactory.Builder builder = factory.builder();
            // New row type: all bottom-project fields first, then one field per aggregate call in
            // group order, so window outputs follow the new input columns.
            builder.addAll(newBottomProject.getRowType().getFieldList());
            for (Window.Group group : window.groups) {
                for (Window.RexWinAggCall aggCall : group.aggCalls) {
                    // Field names come from OdpsRexWinAggCall, so every aggregate call must be
                    // that subclass.
                    assert aggCall instanceof OdpsRexWinAggCall;
                    builder.add(((OdpsRexWinAggCall) aggCall).name, aggCall.type);
                }
            }
            windowInnerRowType = builder.build();
        }
        RelNode newWindow = OdpsPhysicalWindow.create(window.getTraitSet(), newBottomProject, windowInnerRowType, window.groups);
        // record the mapping between old window output ref and new window ref
        Map<Integer, Integer> inputRefMapping = Maps.newHashMap();
        int oldWindowFieldCount = window.getRowType().getFieldCount();
        // Shift for window output columns. Example: old input has 5 fields plus 2 aggregates (7
        // fields), and the bottom project has 6, so the new window has 8 and the offset is 1. Old
        // field 5 maps to 6, and old field 6 maps to 7.
        int offset = newWindow.getRowType().getFieldCount() - window.getRowType().getFieldCount();
        for (int i = 0; i < oldWindowFieldCount; i++) {
            // Input columns keep their index; only aggregate outputs are shifted by the offset.
            if (i < window.getInput().getRowType().getFieldCount()) {
                inputRefMapping.put(i, i);
            } else {
                inputRefMapping.put(i, i+offset);
            }
        }
        OdpsRelOptUtils.InputRefMapping referenceMapping = new OdpsRelOptUtils.InputRefMapping(inputRefMapping);

        // select the projects that are pushed down below the window
        Set<Integer> projectsShouldBePulledUp = transposeHelper.getProjectPushDownColumns();

        // adjust top project after window
        List<RexNode> projectList = Lists.newArrayList();
        for (int i = 0; i<project.getProjects().size(); i++) {
            RexNode rexNode = project.getProjects().get(i);
            // Pushed-down expressions must be calls whose first operand is an input ref, because
            // the cast below relies on that shape.
            if (projectsShouldBePulledUp.contains(i)) {
                // if the project is pushed down, just reference its new position in the bottom project
                RexInputRef oldInputRef = (RexInputRef) ((RexCall) rexNode).getOperands().get(0);
                // Looks up where the bottom project placed this column; if it has no entry, the
                // old index is reused.
                Integer newInputRef = bottomProject.getValue().get(oldInputRef.getIndex());
                if (newInputRef == null) {
                    newInputRef = oldInputRef.getIndex();
                }
                rexNode = rexBuilder.makeInputRef(newWindow, newInputRef);
                projectList.add(rexNode);
            } else {
                // use InputRefMapping to create new RexNode
                rexNode = rexNode.accept(referenceMapping);
                // Expressions that were not pushed down keep their shape, and only their input
                // refs are renumbered.
                projectList.add(rexNode);
            }
        }
        RelNode topProject = OdpsPhysicalProject.create(newWindow, projectList, project.getRowType().getFieldNames());
        // A trivial top project adds nothing, so the new window alone replaces the match.
        if (OdpsRelOptUtils.isTrivial((OdpsPhysicalProject) topProject)) {
            relOptRuleCall.transformTo(newWindow);
        } else {
            relOptRuleCall.transformTo(topProject);
        }
    }




}
