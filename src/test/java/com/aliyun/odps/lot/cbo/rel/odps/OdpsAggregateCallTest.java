/*
 * Checks that copying a Complete-stage COUNT call for the Final stage through refOrCopy carries
 * over the call's WITHIN GROUP collation.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeSystem;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeFactoryImpl;
import org.apache.calcite.sql.type.SqlTypeName;
import org.junit.Test;

public class OdpsAggregateCallTest {

  /** A copy of a call for another stage keeps the call's WITHIN GROUP order. */
  @Test
  public void copyForAnotherStageKeepsTheWithinGroupOrder() {
    RelDataType bigint = new SqlTypeFactoryImpl(RelDataTypeSystem.DEFAULT).createSqlType(SqlTypeName.BIGINT);
    // A descending order on field 1 differs from an empty collation, so a copy that dropped or
    // reset the order would fail the assertion.
    RelCollation order = RelCollations.of(new RelFieldCollation(1, RelFieldCollation.Direction.DESCENDING));
    // The call starts at stage Complete, so asking for Final below exercises a change of stage.
    OdpsAggregateCall call = new OdpsAggregateCall(SqlStdOperatorTable.COUNT, false, ImmutableList.of(0), order,
        bigint, bigint, "n", OdpsAggregateCall.Stage.Complete, null, null, null);
    assertEquals(order, call.refOrCopy(OdpsAggregateCall.Stage.Final).getCollation());
  }
}
