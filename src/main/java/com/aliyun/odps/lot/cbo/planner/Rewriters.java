/*
 * Builds Rewriter instances: one that applies a Dispatcher to each node through an
 * InputReplacerVisitor, asking the dispatcher before the inherited visit runs, and one that chains
 * several rewriters, feeding each the previous result.
 */
package com.aliyun.odps.lot.cbo.planner;

import org.apache.calcite.rel.RelNode;

/**
 * Factory to create Rewriters.
 */
public class Rewriters {

  public static Rewriter of(Dispatcher dispatcher) {
    return new RootFirstRewriter(dispatcher);
  }

  public static Rewriter of(Rewriter... rewriters) {
    return new MultiPassRewriter(rewriters);
  }

  private static class MultiPassRewriter implements Rewriter {
    Rewriter[] rewriters;

    public MultiPassRewriter(Rewriter[] rewriters) {
      this.rewriters = rewriters;
    }

    @Override
    public RelNode rewrite(RelNode root) {
      RelNode r = root;
      for (Rewriter rewriter : rewriters) {
        if (rewriter != null) {
          // Rewriters run in array order, each on the previous one's output; null entries are
          // skipped.
          r = rewriter.rewrite(r);
        }
      }
      return r;
    }
  }

  private static class RootFirstRewriter implements Rewriter {
    private Dispatcher dispatcher;

    public RootFirstRewriter(Dispatcher dispatcher) {
      this.dispatcher = dispatcher;
    }

    @Override
    public RelNode rewrite(RelNode root) {
      return new InputReplacerVisitor() {
        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
          // Returning the same node keeps it; returning null returns early, leaving the node in
          // place and skipping the inherited visit for it; any other node is spliced into the
          // parent at this ordinal and visited in its place.
          RelNode newNode = dispatcher.dispatch(node, ordinal, parent);
          if (newNode != node) {
            if (newNode == null) {
              return;
            }
            replaceInput(parent, ordinal, node, newNode);
            node = newNode;
          }

          super.visit(node, ordinal, parent);
        }

        @Override
        public String getActionName() {
          return dispatcher.getClass().getSimpleName();
        }
      }.go(root);
    }
  }

  public interface Dispatcher {
    RelNode dispatch(RelNode node, int ordinal, RelNode parent);
  }

}
// End Rewriters.java
