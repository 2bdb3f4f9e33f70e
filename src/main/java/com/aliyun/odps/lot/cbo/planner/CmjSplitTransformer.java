/*
 * Gives each conditional map join its own copies of plan nodes that are reached along more than
 * one path. A first visitor walks the whole plan and records every node it reaches more than once.
 * A second visitor walks it again, counting how deeply it is nested under
 * OdpsPhysicalConditionalMapJoin nodes. Below such a join, it replaces each recorded node with a
 * shallow copy in the same input slot of its parent. The plan is changed in place, and the same
 * root is returned.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.google.common.collect.Sets;

import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class CmjSplitTransformer implements Transformer {
  private class MarkDupNodeVisitor extends RelVisitor {

    /**
     * Holds every node reached so far. A node reached a second time, such as a scan feeding both
     * sides of a join, moves its later visits into duplicated.
     */
    private Set<RelNode> visited = Sets.newHashSet();
    private Set<RelNode> duplicated = Sets.newHashSet();

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (visited.contains(node)) {
        this.duplicated.add(node);
      } else {
        this.visited.add(node);
      }
      // A repeated node is still descended into, so everything beneath a shared node is also
      // marked as duplicated.
      super.visit(node, ordinal, parent);
    }

    public Set<RelNode> getDuplicated() {
      return duplicated;
    }
  }

  private class SplitVisitor extends InputReplacerVisitor {

    /**
     * This is a counter rather than a flag, so after an inner join finishes, the nodes still under
     * an outer join keep being copied.
     */
    private int isCmjChild = 0;

    private Set<RelNode> duplicated;

    public SplitVisitor(Set<RelNode> duplicated) {
      this.duplicated = duplicated;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (isCmjChild > 0 && duplicated.contains(node)) {
        // The copy shares the original's inputs. Those inputs are then visited under the copy and
        // are copied in turn if they were recorded as duplicated.
        RelNode copy = node.copy(node.getTraitSet(), node.getInputs());
        replaceInput(parent, ordinal, node, copy);
        node = copy;
      }

      if (node instanceof OdpsPhysicalConditionalMapJoin) {
        isCmjChild++;
      }

      // The visitor recurses through the copy when one was made, so its replacements land in the
      // copy and not in the shared original.
      super.visit(node, ordinal, parent);

      if (node instanceof OdpsPhysicalConditionalMapJoin) {
        isCmjChild--;
      }
    }

    @Override
    public String getActionName() {
      return "CmjDedupNode";
    }
  }

  @Override
  public RelNode transform(RelNode orig) {
    MarkDupNodeVisitor markDupNodeVisitor = new MarkDupNodeVisitor();
    markDupNodeVisitor.go(orig);

    Set<RelNode> duplicated = markDupNodeVisitor.getDuplicated();

    SplitVisitor splitVisitor = new SplitVisitor(duplicated);
    splitVisitor.go(orig);

    return orig;
  }

  public static RelNode go(RelNode root) {
    return new CmjSplitTransformer().transform(root);
  }
}
