/*
 * Walks a relational tree with a Calcite visitor and passes scalar calls and aggregate calls to
 * two shared validators. Scalar calls come from projects, filters, join conditions, multi-join
 * items and window aggregates; aggregate calls come from aggregate nodes. Each node's own
 * expressions are checked before its children are visited. Any exception thrown by a validator
 * ends the walk.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

/**
 * Validates the function calls and aggregate calls of every node in a rel tree.
 */
public class CallRelValidator implements RelValidator {
  private static final class FunctionValidateVisitor extends RelVisitor {
    /**
     * Both validators are static: each is fetched once from its factory and shared by every
     * visitor instance.
     */
    private static final RexCallValidator rexCallValidator = RexCallValidatorFactory.get();
    private static final AggregateCallValidator aggregateCallValidator = AggregateCallValidatorFactory.get();

    /**
     * Only top-level expressions that are calls are handed on; input references, literals and
     * other non-call nodes are skipped here, so nested calls are the call validator's concern.
     */
    private void validate(Iterable<RexNode> rexNodes) {
      rexNodes.forEach(rexNode -> {
        if (rexNode instanceof RexCall) {
          rexCallValidator.validate((RexCall) rexNode);
        }
      });
    }

    /**
     * Every aggregate call is validated together with its owning aggregate, so the aggregate
     * validator can see the aggregate's input and group keys.
     */
    private void validate(AbstractAggregate aggregate) {
      aggregate.getAggCallList().forEach(call -> {
        aggregateCallValidator.validate(call, aggregate);
      });
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof Project) {
        validate(((Project) node).getProjects());
      } else if (node instanceof Filter) {
        // The single condition is wrapped in a one-element list so the iterable overload can be
        // reused.
        validate(ImmutableList.of(((Filter) node).getCondition()));
      } else if (node instanceof Join) {
        validate(ImmutableList.of(((Join) node).getCondition()));
      } else if (node instanceof OdpsMultiJoin) {
        ((OdpsMultiJoin) node).getJoinItems().forEach(item -> {
          validate(item.getLeftFilter());
          validate(item.getRightFilter());
          validate(item.getNonEqualExprs());
        });
      } else if (node instanceof Window) {
        Window window = (Window) node;
        // Aggregate calls from all window groups are merged into one list, in group order, before
        // validation.
        List<RexNode> rexCalls = Lists.newArrayList();
        for (Window.Group group : window.groups) {
          group.aggCalls.forEach(rexCall -> rexCalls.add(rexCall));
        }
        validate(rexCalls);
      } else if (node instanceof AbstractAggregate) {
        validate((AbstractAggregate) node);
      }
      // Descends into the children only after this node's checks have passed.
      super.visit(node, ordinal, parent);
    }
  }

  @Override
  public void validate(RelNode node) {
    new FunctionValidateVisitor().go(node);
  }
}
