/*
 * Planner rule that moves a Project below a Filter when both are in Convention.NONE. It gives up
 * when any project expression holds a windowed aggregate. It chooses which expressions to keep
 * intact below the filter: plain references to the filter input's trait columns, or the
 * nested-field condition when nested column pruning is on. It lets PushProjector build the top
 * project, new filter and bottom project. It then carries the original project's nested column
 * paths down to the bottom project, copies the original filter's selectivity to the new filter,
 * and renames the result to match the original row type before registering it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.hint.SelectivityDeduceUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.FieldPathExtractor;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.rules.PushProjector;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexOver;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Planner rule to push a
 * {@link Project}
 * past a
 * {@link Filter}
 * by splitting the projection into a projection on top of a {@link org.apache.calcite.rel.core.Filter},
 * where the {@link org.apache.calcite.rel.core.Filter} only references columns needed by its expressions.
 */
public class OdpsProjectFilterTransposeRule extends OdpsRelOptRule {

  public static final OdpsProjectFilterTransposeRule INSTANCE = new OdpsProjectFilterTransposeRule();

  //~ Constructors -----------------------------------------------------------

  /**
   * Creates an OdpsProjectFilterTransposeRule.
   */
  protected OdpsProjectFilterTransposeRule() {
    super(operand(Project.class, Convention.NONE, rel -> true,
        operand(Filter.class, Convention.NONE, filter -> true, any())),
        null);
  }


  //~ Methods ----------------------------------------------------------------

  // implement RelOptRule
  @Override
  public void onMatch(RelOptRuleCall call) {
    Project origProj = call.rel(0);
    Filter filter = call.rel(1);

    RexBuilder rexBuilder = origProj.getCluster().getRexBuilder();

    final RelNode rel = filter.getInput();
    RexNode origFilter = filter.getCondition();

    if (RexOver.containsOver(origProj.getProjects(), null)) {
      // Cannot push project through filter if project contains a windowed
      // aggregate -- it will affect row counts. Abort this rule
      // invocation; pushdown will be considered after the windowed
      // aggregate has been implemented. It's OK if the filter contains a
      // windowed aggregate.
      return;
    }

    //pass traits columns of relnode when push project cols through filter
    ImmutableBitSet traitColumns = OdpsRelOptUtils.inputTraitKeys(filter);
    // With ExprCondition.FALSE no expression is forced to stay whole in the bottom project.
    PushProjector.ExprCondition preserveExprCondition = PushProjector.ExprCondition.FALSE;
    if (!traitColumns.isEmpty()) {
      // Example: if the filter's input traits use column 4, a bare $4 in the project is kept as a
      // column below the filter, so the trait key still exists there.
      preserveExprCondition = node -> {
        return (node instanceof RexInputRef) && traitColumns.get(
            ((RexInputRef) node).getIndex());
      };
    }

    // When nested column pruning is enabled, this replaces the trait-column condition outright
    // rather than combining with it.
    if (OdpsRelContext.getInstance(filter.getCluster()).getConfig().enableNestedColumnPrune()) {
      preserveExprCondition = FieldPathExtractor.getPreserveCondition();
    }

    RelBuilder builder = call.builder();
    PushProjector pushProjector =
        new PushProjector(
            origProj,
            origFilter,
            rel,
            preserveExprCondition,
            builder);
    // convertProject returns null when nothing can be pushed, in which case no transformation is
    // registered.
    RelNode topProject = pushProjector.convertProject(null);

    if (topProject != null) {
      // The cast requires the matched project to be an OdpsLogicalProject.
      Map<Integer, FieldNode> nestedColumnPaths = ((OdpsLogicalProject) origProj)
          .getNestedColumnPaths();
      Map<Integer, FieldNode> bottomProjectNestedColumnPaths = Maps.newHashMap();
      if (nestedColumnPaths != null && !nestedColumnPaths.isEmpty()) {
        assert topProject.getInput(0) instanceof Filter && topProject.getInput(0).getInput(0) instanceof Project;
        for (Map.Entry<Integer, FieldNode> entry : nestedColumnPaths.entrySet()) {
          int outputField = entry.getKey();
          FieldNode node = entry.getValue();
          // Paths are re-keyed only for output fields that the top project reads as a plain input
          // reference. The filter passes columns through unchanged, so a top-level $5 names field
          // 5 of the bottom project. For example, a path on output field 2, where the top project
          // has $5, is stored under key 5. Output fields computed by expressions lose their paths.
          RexNode projectField = ((Project) topProject).getProjects().get(outputField);
          if (projectField instanceof RexInputRef) {
            bottomProjectNestedColumnPaths.put(((RexInputRef) projectField).getIndex(), node);
          }
        }
      }

      if (!bottomProjectNestedColumnPaths.isEmpty()) {
        OdpsLogicalProject bottomProject = (OdpsLogicalProject) topProject.getInput(0).getInput(0);
        // The paths are set on the bottom project after it is built. The filter condition and the
        // top expressions are then rewritten by OdpsRexUtil.fixUp against the bottom project's
        // current field types, and both nodes are rebuilt on it.
        bottomProject.setNestedColumnPaths(bottomProjectNestedColumnPaths);

        Filter newFilter = (Filter) topProject.getInput(0);
        RexNode fixedUpRexNode = OdpsRexUtil
            .composeConjunction(rexBuilder, OdpsRexUtil.fixUp(rexBuilder, Lists
                .newArrayList(
                    newFilter.getCondition()),
                RelOptUtil.getFieldTypeList(bottomProject.getRowType())), false);
        newFilter = (Filter) builder.push(bottomProject).filter(fixedUpRexNode).build();

        List<RexNode> fixedUpProjects = OdpsRexUtil
            .fixUp(rexBuilder, ((OdpsLogicalProject) topProject).getProjects(),
                RelOptUtil.getFieldTypeList(bottomProject.getRowType()));
        topProject = builder.push(newFilter).project(fixedUpProjects).build();
      }

      RelNode input = topProject.getInput(0);
      assert filter instanceof OdpsFilter;
      // The new filter, now under the top project, gets the original filter's selectivity through
      // SelectivityDeduceUtils.
      topProject.replaceInput(0,
                              SelectivityDeduceUtils.applySelectivity(input,
                                                                      ((OdpsFilter) filter).getSelectivity()));

      topProject = OdpsRelOptUtils.strip(topProject);

      // Row types compare field names as well as types. If they differ, a project of the same
      // fields carrying the original names is placed on top.
      if (!topProject.getRowType().equals(origProj.getRowType())) {
        List<RexNode> fields = builder.push(topProject).fields();
        List<String> names = origProj.getRowType().getFieldNames();
        topProject = builder.project(fields, names).build();
      }

      call.transformTo(topProject);
    }
  }
}
