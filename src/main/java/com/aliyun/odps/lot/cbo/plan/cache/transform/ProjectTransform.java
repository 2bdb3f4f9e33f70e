/*
 * Rebuilds a projection with each expression passed through a RexShuttle, keeping its traits,
 * input and original row type, then puts the copy into the parent's input slot given by ordinal.
 */
package com.aliyun.odps.lot.cbo.plan.cache.transform;

import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rex.RexShuttle;

public class ProjectTransform implements Transform<Project> {

  @Override
  public void execute(Project node, int ordinal, RelNode parent, RexShuttle shuttle) {
    parent.replaceInput(ordinal, node.copy(node.getTraitSet(),
        node.getInput(), node.getProjects().stream()
            .map(s -> s.accept(shuttle))
            .collect(Collectors.toList()),
            node.getRowType()));
  }
}
