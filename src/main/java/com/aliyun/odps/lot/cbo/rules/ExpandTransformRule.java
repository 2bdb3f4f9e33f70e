package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsLogicalExpand;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilder;

/**
 * Switches between an expand and a UNION ALL of projections of one input.
 *
 * <p>EXPAND_2_UNOIN_PROJECTS turns an expand into a union of its projections where reading the
 * input once per projection costs nothing extra: when it has a single projection, or when its
 * input is a constant row set. UnionProjects2ExpandRule turns a union of at least n projections of
 * the same input into one expand that reads the input once.
 */
public class ExpandTransformRule extends OdpsRelOptRule {

  public static final ExpandTransformRule EXPAND_2_UNOIN_PROJECTS = new ExpandTransformRule();

  private ExpandTransformRule() {
    super(operand(OdpsLogicalExpand.class, any()), "ExpandTransformRule(Expand2UnionProjects)");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsLogicalExpand expand = call.rel(0);
    List<List<RexNode>> projects = expand.getProjects();
    // Leave an expand alone when it has several projections and its unwrapped input is not a
    // constant row set, because a union would read that input once per projection.
    if (projects.size() > 1 && !(OdpsRelMdUtils.unwrap(expand.getInput()) instanceof Values)) {
      return;
    }
    RelBuilder builder = call.builder();
    List<String> names = expand.getRowType().getFieldNames();
    for (List<RexNode> project : projects) {
      // Each branch is converted to the expand's row type so that every union input has the same
      // type. force=true keeps the projection even when it is an identity.
      builder.push(expand.getInput()).project(project, names, true)
          .convert(expand.getRowType(), false);
    }
    // A single projection needs no union, so its branch replaces the expand directly.
    if (projects.size() > 1) {
      // Pops the projects.size() branches pushed above and combines them into one UNION ALL.
      builder.union(true, projects.size());
    }
    call.transformTo(builder.build());
  }

  /**
   * Turns a UNION ALL of at least minProjects projections of the same input into an expand.
   */
  public static class UnionProjects2ExpandRule extends OdpsRelOptRule {
    private final int minProjects;

    public UnionProjects2ExpandRule(int minProjects) {
      super(operand(Union.class, any()), "ExpandTransformRule(UnionProjects2Expand:" + minProjects + ")");
      this.minProjects = minProjects;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      Union union = call.rel(0);
      // Only UNION ALL matches, because an expand emits every row once per projection and keeps
      // duplicates.
      if (!union.all || union.getInputs().size() < minProjects) {
        return;
      }
      RelNode commonInput = null;
      List<List<RexNode>> projects = new ArrayList<>();
      for (RelNode input : union.getInputs()) {
        RelNode rel = OdpsRelMdUtils.unwrap(input);
        if (!(rel instanceof Project)) {
          return;
        }
        RelNode projectInput = ((Project) rel).getInput();
        if (commonInput == null) {
          commonInput = projectInput;
        } else if (OdpsRelMdUtils.unwrap(commonInput) != OdpsRelMdUtils.unwrap(projectInput)) {
          return;
        }
        projects.add(((Project) rel).getProjects());
      }
      call.transformTo(OdpsLogicalExpand.create(commonInput, union.getRowType(), projects, -1));
    }
  }
}
