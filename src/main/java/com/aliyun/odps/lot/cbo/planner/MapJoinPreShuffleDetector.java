package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;

/**
 * This utils is used for detect the shuffle for map join, if prime table required shuffle, task
 * could remove redundant hash partition, and reduce stage.
 */
public class MapJoinPreShuffleDetector {

  /**
   * Returns true if any tree needs the shuffle on the prime input of a map join. The list must not
   * be empty, because the first root supplies the configuration.
   */
  public static boolean isPreShuffle(List<RelNode> roots) {

    if (!OdpsRelContext.getInstance(roots.get(0).getCluster()).
            getConfig().isShuffleRemoveEnabled()) {
      return false;
    }

    // One visitor is reused for all trees, so a detection in an earlier tree ends the loop.
    MapJoinShuffleVisitor visitor = new MapJoinShuffleVisitor();

    // if any tree used for shuffle remove will skip hash partition.
    for (RelNode node : roots) {
      visitor.requiredShuffle = false;
      visitor.go(node);
      if (visitor.isPreShuffle()) {
        return true;
      }
    }
    return false;
  }

  private static class MapJoinShuffleVisitor extends RelVisitor {

    private boolean preShuffle = false;
    private boolean requiredShuffle = false;

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (preShuffle) {
        // if already detected, there is no reason to continue
        return;
      }

      // keep the status inherited from the parent, it is restored for the inputs below.
      boolean tmpRequiredShuffle = requiredShuffle;
      int prime = -1;
      if (node instanceof LogicalMapJoin) {
        LogicalMapJoin mapJoin = (LogicalMapJoin) node;
        prime = mapJoin.getPrime();
      }

      boolean isShuffle = isShuffle(node);
      // An exchange found while a shuffle is required on the path stops the whole search.
      if (isShuffle && requiredShuffle) {
        preShuffle = true;
        return;
      }

      // Only a project or a filter lets the required state pass through to its inputs.
      if (! transparent(node) && prime == -1) {
        // any un-tranparent LOP will change the requiredShuffle status.
        tmpRequiredShuffle = false;
      }

      int i = 0;
      for (RelNode input : node.getInputs()) {
        // For a map join, only the prime input is marked, and the other inputs are cleared.
        if (prime != -1 && prime == i) {
          // only prime table have the requiredShuffle status.
          requiredShuffle = true;
        } else if (prime == -1) {
          // if not map join, like normal join, need recover the requiredShuffle status.
          requiredShuffle = tmpRequiredShuffle;
        } else {
          requiredShuffle = false;
        }

        visit(input, 0, node);
        ++i;
      }
    }

    private boolean isShuffle(RelNode node) {
      return (node instanceof Exchange);
    }

    private boolean transparent(RelNode node) {
      return (node instanceof Project || node instanceof Filter);
    }

    private boolean isPreShuffle() {
      return preShuffle;
    }
  }
}
