package com.aliyun.odps.lot.cbo.rex;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCopier;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

public class OdpsRexCopier extends RexCopier {
  public OdpsRexCopier(RexBuilder builder) {
    super(builder);
  }

  /**
   * Literals are copied as OdpsRexLiterals so the ODPS literal class survives the copy, with the
   * type copied through the builder.
   */
  @Override
  public RexNode visitLiteral(RexLiteral literal) {
    return new OdpsRexLiteral(RexLiteral.value(literal), copy(literal.getType()), literal.getTypeName());
  }
}
