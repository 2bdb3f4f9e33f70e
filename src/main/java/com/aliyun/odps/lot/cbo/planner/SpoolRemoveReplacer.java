package com.aliyun.odps.lot.cbo.planner;

import com.aliyun.odps.lot.cbo.rel.core.Spool;

import org.apache.calcite.rel.RelNode;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the optional spools out of an optimized plan before it is turned into a pot.
 *
 * <p>A spool that is not enforced only marked a shared subtree for the cost model; once the
 * plan is chosen it is replaced by its input. Enforced spools (those over non-deterministic
 * subtrees, which must be computed once) stay. The plan is a DAG: a shared node is rebuilt once
 * and every parent gets the same copy, and untouched subtrees keep their identity.
 */
public class SpoolRemoveReplacer {

  /**
   * Keyed by identity, because distinct nodes may compare equal; results stay cached, so use one
   * replacer per plan.
   */
  private final Map<RelNode, RelNode> done = new IdentityHashMap<>();

  public RelNode go(RelNode root) {
    return replace(root);
  }

  private RelNode replace(RelNode node) {
    RelNode cached = done.get(node);
    if (cached != null) {
      return cached;
    }
    RelNode result;
    if (node instanceof Spool && !((Spool) node).isEnforce()) {
      // The input is replaced too, so a chain of optional spools collapses entirely.
      result = replace(((Spool) node).getInput());
    } else {
      List<RelNode> inputs = node.getInputs();
      List<RelNode> newInputs = new ArrayList<>(inputs.size());
      boolean changed = false;
      for (RelNode input : inputs) {
        RelNode n = replace(input);
        changed |= n != input;
        newInputs.add(n);
      }
      // copy only when an input changed, so untouched subtrees keep their identity.
      result = changed ? node.copy(node.getTraitSet(), newInputs) : node;
    }
    // Needs an acyclic plan: a node is cached only after its inputs are done.
    done.put(node, result);
    return result;
  }
}
