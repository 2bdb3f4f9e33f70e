/*
 * Simplifies physical projects in a plan, using a parent map built over the whole tree before the
 * walk so that shared nodes can be recognised. A project of plain column refs over a table scan
 * that has only that one parent is rebuilt over a narrowed table and its refs are remapped to it.
 * A project whose expressions are the identity of its input is dropped when its parent is also a
 * project, and a project over a call-free project with a different column count is merged into
 * one. Every replacement goes through replaceInput with the parent map, so later checks see the
 * rewired tree.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectSimplifyRewriter extends InputReplacerVisitor {

  private static final Log LOG = LogFactory.getLog(ProjectSimplifyRewriter.class);
  /**
   * Filled in go before the walk starts and handed to every replaceInput call, so it can be kept
   * in step with the rewrites.
   */
  private OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();

  @Override
  public RelNode go(RelNode root) {
    relNode2ParentMapping.go(root);
    return super.go(root);
  }

  @Override
  public String getActionName() {
    return getClass().getSimpleName();
  }

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    super.visit(node, ordinal, parent);

    if (node instanceof OdpsPhysicalProject &&
        ((OdpsPhysicalProject) node).getInput() instanceof OdpsPhysicalTableScan) {
      OdpsPhysicalProject project = (OdpsPhysicalProject) node;
      OdpsPhysicalTableScan tableScan = (OdpsPhysicalTableScan) project.getInput();
      List<Integer> prjsOfProject = getPrjRefs(project);
      // Narrows only when every expression is a plain ref, the distinct refs are fewer or more
      // than the scan's fields (scan of 5 fields, refs [$0,$2,$2] gives 2 distinct, so it
      // narrows), and the scan has exactly one parent, since narrowing a shared scan would drop
      // columns another consumer reads.
      if (prjsOfProject != null
          && tableScan.getRowType().getFieldCount() != Sets.newHashSet(prjsOfProject).size()
          && relNode2ParentMapping.getParents(tableScan) != null
          && relNode2ParentMapping.getParents(tableScan).size() == 1) {
        OdpsRelOptTable optTable = (OdpsRelOptTable) tableScan.getTable();
        RexBuilder rexBuilder = node.getCluster().getRexBuilder();
        // The new table is built from the original table and the ref list exactly as the project
        // lists it, order and duplicates included.
        OdpsRelOptTable newOptTable = (OdpsRelOptTable) OdpsRelOptTable
            .create(optTable, prjsOfProject, rexBuilder);
        OdpsPhysicalTableScan newTableScan = tableScan.copy(newOptTable);

        List<RexNode> newRexNodes = Lists.newArrayList();
        for (RexNode rexNode : project.getProjects()) {
          // Each expression is rewritten by the shuttle from OdpsRelOptUtils.shuffle, which is
          // given the table row type and the old and new projection lists so the refs can move to
          // the narrowed scan's column positions.
          newRexNodes.add(rexNode.accept(
              OdpsRelOptUtils.shuffle(rexBuilder,
                  optTable.getTableRowType(), optTable.getProjects(), newOptTable.getProjects())));
        }

        OdpsPhysicalProject newProject =
            OdpsPhysicalProject.create(newTableScan, newRexNodes, project.getRowType().getFieldNames());

        replaceInput(parent, project, newProject, relNode2ParentMapping);

        // Reassigned so the identity and merge checks below look at the rebuilt project.
        node = newProject;
      }
    }
    // project只输入identity，则删除
    if (parent instanceof OdpsPhysicalProject && node instanceof OdpsPhysicalProject) {
      // Identity means the expressions are [$0, $1, ..., $n-1] over an n-column input; the parent
      // reads that input directly once the project is removed.
      if (RexUtil.isIdentity(
          ((OdpsPhysicalProject) node).getProjects(),
          ((OdpsPhysicalProject) node).getInput().getRowType())) {
        replaceInput(parent, node, ((OdpsPhysicalProject) node).getInput(), relNode2ParentMapping);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Remove Project (" + node + ")");
        }
      }
    }

    // Project合并
    if (node.getInputs().size() == 1) {
      // Merges this project into the project below it when projectCanMerge allows it.
      if (projectCanMerge(node, node.getInput(0))) {
        replaceInput(parent, node, createNewMergedProject(node, node.getInput(0)), relNode2ParentMapping);
      }
    }
  }

  /**
   * Requires both nodes to be projects with different expression counts and a bottom that holds no
   * calls, so inlining never copies a computed expression into several places; e.g. top [$1] over
   * bottom [$0, $2] merges to [$2] over the bottom's input.
   */
  private boolean projectCanMerge(RelNode top, RelNode bottom) {
    return top instanceof Project && bottom instanceof Project
            && ((Project) top).getProjects().size() != ((Project) bottom).getProjects().size()
            && ((Project) bottom).getProjects().stream().noneMatch(proj -> proj instanceof RexCall);
  }

  private RelNode createNewMergedProject(RelNode top, RelNode bottom) {
    Project topProj = (Project) top;
    Project bottomProj = (Project) bottom;
    // The shuttle swaps each input ref in the top project for the bottom expression at that index.
    ReplaceProjectShuttle shuttle = new ReplaceProjectShuttle(bottomProj.getProjects());
    List<RexNode> newProjects = new ArrayList<RexNode>();
    for (RexNode proj : topProj.getProjects()) {
      newProjects.add(proj.accept(shuttle));
    }
    // The merged project reads the bottom's input directly and keeps the top's row type.
    return OdpsPhysicalProject.create(
            bottom.getInputs().get(0), newProjects, top.getRowType());
  }

  private class ReplaceProjectShuttle extends RexShuttle {

    private List<RexNode> bottomProjects;

    public ReplaceProjectShuttle(List<RexNode> bottomProjects) {
      this.bottomProjects = bottomProjects;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      // The index is a field of the bottom project's output, so it is a valid position in its
      // expression list.
      return bottomProjects.get(inputRef.getIndex());
    }
  }


  /**
   * @return: null：说明输入包含非RexInputRef，getProjects().size()=0:不需要
   */
  private List<Integer> getPrjRefs(OdpsPhysicalProject project) {
    // Returns ref indexes in project order with duplicates kept; null, for an empty project or any
    // non-ref expression, turns off the scan narrowing.
    if (project.getProjects().size() > 0) {
      List<Integer> refIndexes = Lists.newArrayList();
      for (RexNode e : project.getProjects()) {
        if (e instanceof RexInputRef) {
          refIndexes.add(((RexInputRef) e).getIndex());
        } else {
          // contain RexCall, RexLiteral...
          return null;
        }
      }
      return refIndexes;
    } else {
      // Project (0-ref)
      return null;
    }
  }
}
// End ProjectSimplifyRewriter.java
