/*
 * Rebuilds a filter with its condition passed through a RexShuttle, keeping the same traits and
 * input, and puts the copy into the parent's input slot given by ordinal.
 */
package com.aliyun.odps.lot.cbo.plan.cache.transform;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rex.RexShuttle;

public class FilterTransform implements Transform<Filter> {

  @Override
  public void execute(Filter node, int ordinal, RelNode parent, RexShuttle shuttle) {
    parent.replaceInput(ordinal, node.copy(node.getTraitSet(),
        node.getInput(), node.getCondition().accept(shuttle)));
  }
}
