package com.aliyun.odps.lot.cbo.rel.core;

import com.google.common.collect.ImmutableSet;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexNode;

/**
 * A join done by user code. Its row type is given, not derived: it is the joined inputs unless the
 * user class declares its own output schema.
 */
public abstract class UserDefinedJoin extends Join {

  protected final UserDefineJoinInfo userDefineJoinInfo;

  protected UserDefinedJoin(RelOptCluster cluster, RelTraitSet traitSet, RelNode left,
                            RelNode right, RexNode condition,
                            UserDefineJoinInfo userDefineJoinInfo, RelDataType rowType) {
    // Always built as an INNER join with no correlation variables, whatever the user class does.
    super(cluster, traitSet, left, right, condition, ImmutableSet.of(), JoinRelType.INNER);
    this.userDefineJoinInfo = userDefineJoinInfo;
    // Sets the cached row type directly, so Join's derived type, the inputs side by side, is never
    // used.
    this.rowType = rowType;
  }

  public UserDefineJoinInfo getUserDefineJoinInfo() {
    return userDefineJoinInfo;
  }

  /**
   * Columns of the inputs pass through to the output (and predicates on them may be pushed
   * through) only when the output schema is not the user class's own.
   */
  public boolean allowsPpdPassthrough() {
    return !userDefineJoinInfo.isSchemaFromSelf();
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    // Only the class name enters the digest.
    return super.explainTerms(pw).item("udj", userDefineJoinInfo.getClassName());
  }
}
