package com.aliyun.odps.lot.cbo.calcite;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.plan.volcano.VolcanoPlanner;
import org.apache.calcite.rel.RelNode;

/**
 * Reads the cheapest plan out of a Volcano planner's memo without running the search again.
 */
public final class VolcanoPlannerUtil {

  private VolcanoPlannerUtil() {
  }

  /**
   * Replaces, from the given subset down, every subset by its best rel. Shared subsets give one
   * shared copy. Throws CannotPlanException when a subset on the way has no best rel yet.
   */
  public static RelNode buildCheapestPlan(VolcanoPlanner planner, RelSubset subset) {
    return new CheapestPlanBuilder(planner).visit(subset);
  }

  private static class CheapestPlanBuilder {
    private final VolcanoPlanner planner;
    /**
     * Keyed by identity: one rel reached along two paths is copied once, so shared subplans stay
     * shared, while distinct rels that are merely equal are copied separately.
     */
    private final Map<RelNode, RelNode> done = new IdentityHashMap<>();

    CheapestPlanBuilder(VolcanoPlanner planner) {
      this.planner = planner;
    }

    RelNode visit(RelNode rel) {
      RelNode p = rel;
      if (p instanceof RelSubset) {
        RelSubset subset = (RelSubset) p;
        // Only the best rel of a subset is followed; the other rels of the set are never visited.
        p = subset.getBest();
        if (p == null) {
          throw new RelOptPlanner.CannotPlanException(
              "No best plan yet for " + subset.getDescription());
        }
      }
      RelNode copied = done.get(p);
      if (copied != null) {
        return copied;
      }
      List<RelNode> oldInputs = p.getInputs();
      List<RelNode> inputs = new ArrayList<>(oldInputs.size());
      boolean changed = false;
      for (RelNode input : oldInputs) {
        RelNode newInput = visit(input);
        // Compared by reference, so an input counts as changed whenever a subset was replaced
        // below it.
        changed |= newInput != input;
        inputs.add(newInput);
      }
      RelNode result = p;
      // A rel whose inputs all stayed the same is reused as is, so leaves are never copied.
      if (changed) {
        result = p.copy(p.getTraitSet(), inputs);
        // Tells the planner that the copy stands for p.
        planner.onCopy(p, result);
      }
      done.put(p, result);
      return result;
    }
  }
}
