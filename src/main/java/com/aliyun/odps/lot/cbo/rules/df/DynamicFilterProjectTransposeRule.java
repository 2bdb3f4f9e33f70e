/*
 * Pushes a dynamic filter below an ODPS project under a HepPlanner when the project passes the
 * filter-project predicate, has no window expressions and projects every filter key as a plain
 * input reference. The keys are mapped back to the project's input columns. A consumer is placed
 * under the project, and the project is rebuilt on top. For any other endpoint type, the filter
 * copy over the project's input replaces both nodes.
 */
package com.aliyun.odps.lot.cbo.rules.df;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rules.OdpsFilterProjectTransposeRule;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexOver;
import org.apache.calcite.util.mapping.Mappings;

public class DynamicFilterProjectTransposeRule extends OdpsRelOptRule {

  public static final DynamicFilterProjectTransposeRule INSTANCE =
      new DynamicFilterProjectTransposeRule();

  public DynamicFilterProjectTransposeRule() {
    super(
        operand(
            OdpsPhysicalDynamicFilter.class,
            operandJ(OdpsPhysicalProject.class,
                     OdpsRel.CONVENTION,
                     OdpsFilterProjectTransposeRule.PREDICATE,
                     any())),
        "DynamicFilterProjectTransposeRule");
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    return call.getPlanner() instanceof HepPlanner;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsPhysicalDynamicFilter filter = call.rel(0);
    Project project = call.rel(1);

    // Projects with windowed expressions are left alone.
    if (RexOver.containsOver(project.getProjects(), null)) {
      return;
    }

    // Every key must be a bare column reference; a key on a computed expression such as $0 + 1
    // stops the push.
    boolean canPush = filter.getKeys().stream()
        .filter(key -> !(project.getProjects().get(key) instanceof RexInputRef))
        .count() == 0;
    if (!canPush) {
      return;
    }

    assert project.getInputs().size() == 1;
    // Maps each output position to the input column it copies: with projects [$3, $0 + 1, $1], key
    // 2 maps to source 1 and key 0 to source 3.
    Mappings.TargetMapping projectMapping = Project
        .getPartialMapping(project.getInput().getRowType().getFieldCount(), project.getProjects());
    List<Integer> newKeys = filter.getKeys().stream().map(key -> projectMapping.getSourceOpt(key)).collect(
        Collectors.toList());
    RelNode newNode = filter.copy(project.getInput(), filter.getFilterSrc(), newKeys);

    // A consumer keeps the project with its expressions and row type; a producer copy alone
    // replaces the pair.
    if (filter.getType() == OdpsPhysicalDynamicFilter.EndPointType.CONSUMER) {
      newNode = project.copy(project.getTraitSet(), newNode, project.getProjects(),
                             project.getRowType());
    }
    call.transformTo(newNode);
  }
}
