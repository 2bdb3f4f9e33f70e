/*
 * Walks a plan after its inputs have been visited and records every child-to-parent edge when
 * spooling is configured on, or when the child is non-deterministic. Non-determinism is propagated
 * upward through those parents. Each child recorded with more than one distinct parent is then
 * replaced in all of its parents by a single LogicalSpool. In adaptive mode, a second visitor
 * rebuilds the tree without the spools that are not enforced and returns both trees under a
 * virtual root.
 */
package com.aliyun.odps.lot.cbo.spool;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSpool;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalVirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

/**
 * Inserts'Spool's into the correct position in the query plan
 */
public class SpoolInserter extends RelVisitor {

  // add these fields into context will be more elegant
  Multimap<RelNode, RelNode> child2Parents = HashMultimap.create();
  /**
   * Holds parents marked non-deterministic because one of their inputs was, so the mark spreads
   * toward the root.
   */
  Set<RelNode> nonDeterministicSet = Sets.newHashSet();
  /**
   * Set in go from the force and adaptive configuration flags before the walk starts, because
   * visit reads it.
   */
  boolean spoolEnabled;

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    // Inputs are visited first, so by the time a node is checked here, any non-deterministic child
    // has already added it to the set.
    super.visit(node, ordinal, parent);
    boolean nonDetermined = false;
    if (nonDeterministicSet.contains(node)) {
      nonDetermined = true;
    } else {
      nonDetermined = !OdpsRelOptUtils.isDeterministicNode(node);
    }

    // When spooling is off, only edges from non-deterministic nodes are recorded, so only those
    // nodes can get a spool.
    if (spoolEnabled || nonDetermined) {
      // 非确定性的， child --- p 需要插入, insert spool
      if (nonDetermined) {
        // 非确定传播
        nonDeterministicSet.add(parent);
      }
      child2Parents.put(node, parent);
    }
  }

  @Override
  public RelNode go(RelNode p) {
    OdpsRelContext ctx = OdpsRelContext.getInstance(p.getCluster());
    OptimizerConfig config = ctx.getConfig();
    boolean adaptive = config.enableSpoolAdaptive();
    boolean force = config.enableSpoolForce();
    spoolEnabled = force || adaptive;
    RelNode root = super.go(p);
    boolean spoolInserted = false;

    for (RelNode n : child2Parents.keySet()) {
      Collection<RelNode> parents = child2Parents.get(n);
      // HashMultimap keeps each parent once, so a node used twice by the same parent still counts
      // as one parent here; that case is handled by the while loop below.
      if (parents.size() > 1) {
        // 用这个替换
        boolean nonDeterministic = nonDeterministicSet.contains(n) || !OdpsRelOptUtils.isDeterministicNode(n);
        // Only a spool over a deterministic node turns on the adaptive filtering pass; spools over
        // non-deterministic nodes are created with their flag set.
        if (!nonDeterministic) spoolInserted = true;
        Spool s = LogicalSpool.create(n, nonDeterministic, parents.size());
        for (RelNode parent : parents) {
          // indexOf yields only the first matching input of the parent, so it is repeated until none
          // is left.
          int i = parent.getInputs().indexOf(n);
          assert(i >= 0);
          while (i >= 0) {
            parent.replaceInput(i, s);
            i = parent.getInputs().indexOf(n);
          }
        }
      }
    }

    if (spoolInserted && adaptive) {
      ctx.adaptiveSpool(true);
      // 过滤多余的 spool
      return new RelVisitor() {
        // Holds the rebuilt copy of the node just visited, if any of its inputs changed; the
        // parent takes it and clears it.
        RelNode subst = null;

        @Override
        public RelNode go(RelNode p) {
          super.go(p);
          // The virtual root holds the plan without its optional spools first and the unchanged
          // plan second.
          return LogicalVirtualRoot.create(ImmutableList.<RelNode>of(subst, p));
        }

        @Override
        public void visit(RelNode node, int ordinal, RelNode parent) {
          List<RelNode> newInputs = null;
          for (int i = 0; i < node.getInputs().size(); i++) {
            RelNode input = node.getInput(i);
            // spool 不是必须的，去掉它
            if (input instanceof Spool && !((Spool) input).isEnforce()) {
              input = ((Spool) input).getInput();
              if (newInputs == null) {
                // The new input list is created only when the first change appears, and it is
                // seeded with the unchanged inputs that come before that change.
                newInputs = new ArrayList<>(node.getInputs().subList(0, i));
              }
            }
            visit(input, i, node);
            if (subst != null) {
              if (newInputs == null) {
                newInputs = new ArrayList<>(node.getInputs().subList(0, i));
              }
              newInputs.add(subst);
              // 只处理一次
              subst = null;
            } else {
              if (newInputs != null) newInputs.add(input);
            }
          }

          if (newInputs != null) {
            // A node is copied only when an input was unwrapped or replaced, and the copy then
            // propagates up to its own parent through subst.
            subst = node.copy(node.getTraitSet(), newInputs);
          }
        }
      }.go(root);
    }

    return root;
  }
}
