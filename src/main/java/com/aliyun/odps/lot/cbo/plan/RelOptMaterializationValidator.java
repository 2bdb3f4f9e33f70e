/*
 * Walks a relational plan tree and throws RuntimeException if the tree cannot back a materialized
 * view. A multi-way join containing any outer join is refused, and nondeterministic nodes are
 * refused unless the constructor flag allows them.
 */
package com.aliyun.odps.lot.cbo.plan;

import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.JoinRelType;

public class RelOptMaterializationValidator extends RelVisitor {

  private boolean supportNondeterministicFunction;

  public RelOptMaterializationValidator(boolean supportNondeterministicFunction) {
    this.supportNondeterministicFunction = supportNondeterministicFunction;
  }

  @Override
  public void visit(RelNode node, int ordinal, RelNode parent) {
    if (node instanceof MultiJoin && ((MultiJoin)node).getJoinTypes().stream().anyMatch(JoinRelType::isOuterJoin)) {
      throw new RuntimeException("Currently materialized view does not support outer join.");
    }

    if (!supportNondeterministicFunction && !OdpsRelOptUtils.isDeterministicNode(node)) {
      // The message names the node's type and tells the user which setting switches on
      // nondeterministic support.
      throw new RuntimeException(String.format("Materialized view does not support nondeterministic operator %s. If needed:\n"
                                                   + "- For udf: 1) please add deterministic annotation to udf(recommended)\n"
                                                   + "           2) Or please add: set %s=true;\n"
                                                   + "- Others: please add: set %s=true;",
                                               node.getRelTypeName(),
                                               "odps.sql.materialized.view.support.nondeterministic.function",
                                               "odps.sql.materialized.view.support.nondeterministic.function"));
    }
    super.visit(node, ordinal, parent);
  }
}
