/*
 * Finds places where a second required-shuffle node appears below one that already needs a shuffle
 * with no OdpsPhysicalStreamlineRead between them, when shuffle removal is enabled in the config.
 * Both visitors walk top-down with a flag that a required-shuffle node with inputs sets and a
 * streamline read clears; isShuffleRemoved stops at the first hit, shuffleRemoveCount totals all
 * hits.
 */
package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class ShuffleRemoveDetector {

  public static boolean isShuffleRemoved(RelNode root) {
    OdpsRelContext context = OdpsRelContext.getInstance(root.getCluster());
    OptimizerConfig config = context.getConfig();
    if (!config.isShuffleRemoveEnabled()) {
      return false;
    }

    ShuffleRemoveVisitor visitor = new ShuffleRemoveVisitor();
    visitor.go(root);
    return visitor.isShuffleRemoved();
  }

  public static int shuffleRemoveCount(RelNode root) {
    OdpsRelContext context = OdpsRelContext.getInstance(root.getCluster());
    OptimizerConfig config = context.getConfig();
    if (!config.isShuffleRemoveEnabled()) {
      return 0;
    }
    int sum = 0;
    ShuffleRemoveCountVisitor visitor = new ShuffleRemoveCountVisitor();
    visitor.go(root);
    sum += visitor.shuffleRemoveCount();
    return sum;
  }

  public static class ShuffleRemoveVisitor extends RelVisitor {
    private boolean shuffleRemoved = false;
    private boolean requiredShuffle = false;

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // After the first hit the rest of the tree is skipped.
      if (shuffleRemoved) {
        return;
      }

      if (AdaptiveOptimizer.isRequiredShuffleNode(node)) {
        if (requiredShuffle) {
          shuffleRemoved = true;
          return;
        } else if (!node.getInputs().isEmpty()) {
          requiredShuffle = true;
        }
      }

      boolean isShuffle = node instanceof OdpsPhysicalStreamlineRead;
      if (isShuffle && requiredShuffle) {
        requiredShuffle = false;
      }

      // Each child starts from this node's flag, so a streamline read under one child cannot clear
      // it for its siblings.
      boolean needShuffle = requiredShuffle;
      for (RelNode input: node.getInputs()) {
        requiredShuffle = needShuffle;
        visit(input, 0, node);
      }
    }

    public boolean isShuffleRemoved() {
      return shuffleRemoved;
    }
  }

  private static class ShuffleRemoveCountVisitor extends RelVisitor {
    private boolean requiredShuffle = false;
    private int cnt = 0;

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (AdaptiveOptimizer.isRequiredShuffleNode(node)) {
        if (requiredShuffle) {
          // Unlike the boolean visitor, the flag stays set after a hit, so three stacked
          // required-shuffle nodes with no streamline read count 2.
          cnt++;
        } else if (!node.getInputs().isEmpty()) {
          requiredShuffle = true;
        }
      }

      boolean isShuffle = node instanceof OdpsPhysicalStreamlineRead;
      if (isShuffle && requiredShuffle) {
        requiredShuffle = false;
      }

      boolean needShuffle = requiredShuffle;
      for (RelNode input: node.getInputs()) {
        requiredShuffle = needShuffle;
        visit(input, 0, node);
      }
    }

    private int shuffleRemoveCount() {
      return cnt;
    }
  }
}
