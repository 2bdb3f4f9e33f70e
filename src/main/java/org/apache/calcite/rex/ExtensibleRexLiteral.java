package org.apache.calcite.rex;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * Opens RexLiteral's package-private constructor to the project's own literal class
 * (com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral), which lives in another package.
 */
public abstract class ExtensibleRexLiteral extends RexLiteral {

  /**
   * Must stay in org.apache.calcite.rex to reach RexLiteral's package-private constructor.
   */
  protected ExtensibleRexLiteral(Comparable value, RelDataType type, SqlTypeName typeName) {
    super(value, type, typeName);
  }
}
