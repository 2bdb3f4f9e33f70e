package com.aliyun.odps.lot.cbo.utils;

import java.util.Collection;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;

/**
 * Records whether any visited call, or an operand of one at any depth, has a kind in the given
 * set; the flag only accumulates until clear().
 */
public class ContainSqlKindUtil extends RexVisitorImpl<Void> {
  private final Collection<SqlKind> kinds;
  private boolean isContain;

  public ContainSqlKindUtil(Collection<SqlKind> kinds) {
    // Deep visiting makes nested calls reach visitCall too.
    super(true);
    this.kinds = kinds;
    this.isContain = false;
  }

  @Override
  public Void visitCall(RexCall call) {
    isContain |= call.isA(kinds);

    for(RexNode op: call.getOperands()) {
      isContain |= op.isA(kinds);
    }

    return super.visitCall(call);
  }

  public boolean isContain() {
    return isContain;
  }

  public void clear() {
    isContain = false;
  }
}
