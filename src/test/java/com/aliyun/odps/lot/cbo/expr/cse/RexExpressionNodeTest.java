/*
 * Checks that after CommonExpressionExtractor pulls a repeated subexpression out of a call, the
 * call is rebuilt over references to the extracted expression instead of repeating it.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import static org.junit.Assert.assertEquals;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeSystem;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeFactoryImpl;
import org.apache.calcite.sql.type.SqlTypeName;
import org.junit.Test;

public class RexExpressionNodeTest {

  /** A call whose operands were extracted as a common expression is rebuilt over references to it. */
  @Test
  public void rebuiltCallRefersToTheExtractedOperands() {
    RexBuilder rb = new RexBuilder(new SqlTypeFactoryImpl(RelDataTypeSystem.DEFAULT));
    RelDataType bigint = rb.getTypeFactory().createSqlType(SqlTypeName.BIGINT);
    RexNode sum = rb.makeCall(SqlStdOperatorTable.PLUS, rb.makeInputRef(bigint, 0), rb.makeInputRef(bigint, 1));
    CommonExpressionExtractor.ExtractionResult result =
        new CommonExpressionExtractor(rb.makeCall(SqlStdOperatorTable.MULTIPLY, sum, sum)).extractCommonExpressions();
    // ($0 + $1) * ($0 + $1): both operands print as the same $t1, so the two equal sums share one
    // extracted slot instead of being rebuilt twice.
    assertEquals("*($t1, $t1)", result.simplifiedExpressions.get(0).getRoot().reconstructRexNode().toString());
  }
}
