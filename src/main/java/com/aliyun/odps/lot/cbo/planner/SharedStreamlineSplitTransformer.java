/*
 * Gives each consumer of a shared node chain its own copy. A chain starts at a streamline read
 * whose input is a broadcast-distributed streamline write and grows with each single-input node
 * visited after it, other than a dynamic filter; any other node ends it. When a node with more
 * than one parent is reached, the chain collected so far, from the read at the bottom to the
 * latest node at the top, is copied for every parent after the first, and that parent is rewired
 * to its copy. The parent map is built before the walk and updated as copies are added.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalDynamicFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;

public class SharedStreamlineSplitTransformer implements Transformer {

  @Override
  public RelNode transform(RelNode orig) {
    SharedStreamlineVisitor visitor = new SharedStreamlineVisitor();
    return visitor.go(orig);
  }

  public static class SharedStreamlineVisitor extends InputReplacerVisitor {

    private OdpsRelOptUtils.RelNode2ParentMapping relNode2ParentMapping = new OdpsRelOptUtils.RelNode2ParentMapping();
    /**
     * A null node list means no chain is open; otherwise the list runs from the read upward.
     */
    NeedCopyGroup currentGroup = new NeedCopyGroup();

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

      if (node instanceof OdpsPhysicalStreamlineRead &&
          node.getInput(0) instanceof OdpsPhysicalStreamlineWrite
          && ((OdpsPhysicalStreamlineWrite)node.getInput(0)).getDistribution().getType()
              == RelDistribution.Type.BROADCAST_DISTRIBUTED) {
        // init drops any earlier chain, so a new read always starts a fresh one.
        currentGroup.init();
        currentGroup.addNode(node);
      } else if (node instanceof OdpsPhysicalDynamicFilter) {
        // cannot share dynamicFilter
        currentGroup.clear();
      } else if (node instanceof SingleRel) {
        currentGroup.addNode(node);
      } else {
        currentGroup.clear();
      }

      // Checked after the group update, so a node that just joined the chain is its top; e.g.
      // read, filter, project with parents A and B gives B its own read, filter and project
      // copies.
      if (relNode2ParentMapping.getParents(node) != null
          && relNode2ParentMapping.getParents(node).size() > 1) {
        copyNodes();
        // Clearing stops the same chain from being copied again for a node higher up.
        currentGroup.clear();
      }
    }

    // Gives every parent but the first its own copy of the collected node chain.
    private void copyNodes() {
      if (currentGroup.top() == null) {
        return;
      }
      // Parents are snapshotted into a new list because replaceInput in the loop is handed the
      // same mapping.
      List<RelNode> parents = Lists.newArrayList(relNode2ParentMapping.getParents(currentGroup.top()));
      // Starts at 1 so the first parent keeps the original nodes.
      for (int p = 1; p < parents.size(); ++p) {
        RelNode parent = parents.get(p);

        RelNode bottom = currentGroup.bottom();
        // The copied read keeps the original inputs, so the write below it stays shared; the copy
        // is recorded as a parent of those inputs.
        RelNode newBottom = bottom.copy(bottom.getTraitSet(), bottom.getInputs());
        relNode2ParentMapping.addParent(bottom.getInputs(), newBottom);
        for (int i = 1; i < currentGroup.nodes.size(); ++i) {
          RelNode node = currentGroup.nodes.get(i);
          // Each copied node takes the previous copy as its only input, rebuilding the chain
          // bottom to top.
          RelNode newNode = node.copy(node.getTraitSet(), Lists.newArrayList(newBottom));
          relNode2ParentMapping.addParent(newBottom, newNode);
          newBottom = newNode;
        }

        replaceInput(parent, currentGroup.top(), newBottom, relNode2ParentMapping);
      }
    }

    private static class NeedCopyGroup {
      /**
       * Null outside a chain, in which case addNode ignores new nodes.
       */
      public List<RelNode> nodes;

      public void init() {
        clear();
        nodes = Lists.newArrayList();
      }

      public void addNode(RelNode node) {
        if (nodes == null) {
          return;
        }
        nodes.add(node);
      }

      public void clear() {
        if (nodes != null) {
          nodes.clear();
          nodes = null;
        }
      }

      public RelNode bottom() {
        if (nodes == null) {
          return null;
        }
        return nodes.get(0);
      }

      public RelNode top() {
        if (nodes == null) {
          return null;
        }
        return nodes.get(nodes.size() - 1);
      }
    }
  }


}
// End SharedStreamlineSplitTransformer.java
