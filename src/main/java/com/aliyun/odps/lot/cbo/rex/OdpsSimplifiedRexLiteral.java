package com.aliyun.odps.lot.cbo.rex;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexDigestIncludeType;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * Literal that skips type checks and prints its digest as the raw value's toString().
 */
public class OdpsSimplifiedRexLiteral extends OdpsRexLiteral{

  /**
   * Constructor.
   *
   * @param value    Value of literal, in Calcite's internal format. See
   *                 {@link RelDataType#getSqlTypeName()} for the mapping.
   * @param type     An instance of a row, scalar or column type.
   * @param typeName Type name
   */
  public OdpsSimplifiedRexLiteral(Comparable value, RelDataType type, SqlTypeName typeName) {
    super(value, type, typeName);
  }

  /** Accepts any value for any type. */
  public static boolean valueMatchesType(Comparable value, SqlTypeName typeName, boolean strict) {
      // Always true, so any value can be stored whatever the type name.
      return true;
  }

  @Override
  protected String toJavaString(
      Comparable value,
      SqlTypeName typeName,
      RelDataType type,
      RexDigestIncludeType includeType) {
    if (value != null) {
      // No type suffix is added, so e.g. the values 1 and "1" give the same digest.
      return value.toString();
    } else {
      return "NULL";
    }
  }
}
