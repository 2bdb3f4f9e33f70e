/*
 * Walks a relational plan and clears its flag at the first node that
 * OdpsRelOptUtils.isDeterministicNode rejects. Once the flag is cleared, later visits stop at
 * once, so true means every node in the tree passed.
 */
package com.aliyun.odps.lot.cbo.plan.resultcache;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

public class DeterministicQueryChecker extends RelVisitor {

  private boolean isDeterministic = true;

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    if (!isDeterministic()) {
      return;
    }
    if (!OdpsRelOptUtils.isDeterministicNode(node)) {
      isDeterministic = false;
      return;
    }
    // Children are visited only while every node seen so far has passed.
    super.visit(node, ordinal, parent);
  }

  public boolean isDeterministic() {
    return isDeterministic;
  }

}
