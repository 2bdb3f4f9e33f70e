/*
 * Checks which IS NOT NULL predicates extractEqualExprsFromOnCondition derives for each side of a
 * join condition on nullable BIGINT columns. The helper builds "$0 op $1" on a cluster over an
 * empty HepPlanner and keeps only the left and right predicate lists it fills. The tests then
 * count those predicates per join type and operator.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import static org.junit.Assert.assertEquals;

import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.junit.Test;

public class OdpsRelOptUtilsTest {

  /**
   * One builder over OdpsRelDataTypeFactory is shared by every test and by each cluster the helper
   * creates.
   */
  private static final RexBuilder REX_BUILDER = new RexBuilder(OdpsRelDataTypeFactory.INSTANCE);

  /** Returns the left and right predicates derived for "$0 op $1" with IS NOT NULL filters asked for. */
  private static List<List<RexNode>> notNullFilters(SqlOperator op, JoinRelType joinType) {
    RelOptCluster cluster = RelOptCluster.create(new HepPlanner(new HepProgramBuilder().build()), REX_BUILDER);
    // The key columns are made nullable so that an IS NOT NULL filter on them is meaningful.
    RelDataType bigint = OdpsRelDataTypeFactory.INSTANCE.createTypeWithNullability(
        OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BIGINT), true);
    RexNode condition = REX_BUILDER.makeCall(op, REX_BUILDER.makeInputRef(bigint, 0),
        REX_BUILDER.makeInputRef(bigint, 1));
    List<RexNode> left = new ArrayList<>();
    List<RexNode> right = new ArrayList<>();
    // Only the left and right lists are kept; the other collecting lists are fresh and are
    // discarded after the call.
    OdpsRelOptUtils.extractEqualExprsFromOnCondition(cluster, condition, 1, 2, new ArrayList<>(), left, right,
        new ArrayList<>(), null, joinType, false, false, true, false);
    List<List<RexNode>> result = new ArrayList<>();
    result.add(left);
    result.add(right);
    return result;
  }

  @Test
  public void keyIsNotNullSkipsPreservedLeftInput() {
    // LEFT and ANTI joins both keep left rows that have no match, and a null left key never
    // matches, so filtering it out beforehand would drop output rows; the right side still gets
    // its one filter.
    for (JoinRelType joinType : new JoinRelType[]{JoinRelType.LEFT, JoinRelType.ANTI}) {
      List<List<RexNode>> filters = notNullFilters(SqlStdOperatorTable.EQUALS, joinType);
      assertEquals(joinType + " left", 0, filters.get(0).size());
      assertEquals(joinType + " right", 1, filters.get(1).size());
    }
  }

  @Test
  public void nullSafeEqualityGetsNoIsNotNull() {
    // IS NOT DISTINCT FROM matches NULL with NULL, so dropping null keys on either side would lose
    // matches, even in an inner join.
    List<List<RexNode>> filters = notNullFilters(SqlStdOperatorTable.IS_NOT_DISTINCT_FROM, JoinRelType.INNER);
    assertEquals(0, filters.get(0).size());
    assertEquals(0, filters.get(1).size());
  }
}
