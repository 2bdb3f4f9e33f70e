package com.aliyun.odps.lot.cbo.rel;

import org.apache.calcite.rel.type.RelDataTypeSystem;
import org.apache.calcite.rel.type.RelDataTypeSystemImpl;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * Type limits of the compute service: decimals up to 38 digits with up to 18 after the point,
 * char up to 255 characters, timestamps to the nanosecond. VARCHAR is not capped: STRING is the
 * VARCHAR of precision Integer.MAX_VALUE (TypeUtil.isStringType), a bounded VARCHAR has its length.
 */
public class OdpsRelDataTypeSystemImpl extends RelDataTypeSystemImpl {

  /**
   * One shared instance serves every cluster; it keeps no state.
   */
  public static final RelDataTypeSystem INSTANCE = new OdpsRelDataTypeSystemImpl();

  private static final int MAX_DECIMAL_PRECISION = 38;
  private static final int MAX_DECIMAL_SCALE = 18;
  private static final int MAX_CHAR_LENGTH = 255;
  private static final int MAX_TIMESTAMP_PRECISION = 9;

  /**
   * Protected, so callers use INSTANCE and only subclasses construct it.
   */
  protected OdpsRelDataTypeSystemImpl() {
  }

  @Override
  public int getMaxNumericPrecision() {
    return MAX_DECIMAL_PRECISION;
  }

  @Override
  public int getMaxNumericScale() {
    return MAX_DECIMAL_SCALE;
  }

  @Override
  public int getMaxScale(SqlTypeName typeName) {
    // Other types keep Calcite's scale limits.
    if (typeName == SqlTypeName.DECIMAL) {
      return MAX_DECIMAL_SCALE;
    }
    return super.getMaxScale(typeName);
  }

  @Override
  public int getMaxPrecision(SqlTypeName typeName) {
    switch (typeName) {
      case DECIMAL:
        return MAX_DECIMAL_PRECISION;
      case VARCHAR:
        // Unbounded, so STRING can be represented as VARCHAR of precision Integer.MAX_VALUE.
        return Integer.MAX_VALUE;
      case CHAR:
        return MAX_CHAR_LENGTH;
      case TIMESTAMP:
        return MAX_TIMESTAMP_PRECISION;
      default:
        return super.getMaxPrecision(typeName);
    }
  }

  @Override
  public int getDefaultPrecision(SqlTypeName typeName) {
    switch (typeName) {
      case DECIMAL:
        // A DECIMAL written without a precision gets the maximum, 38 digits, not Calcite's
        // default.
        return MAX_DECIMAL_PRECISION;
      case TIMESTAMP:
        // A TIMESTAMP without a precision keeps nanoseconds, 9 digits.
        return MAX_TIMESTAMP_PRECISION;
      default:
        return super.getDefaultPrecision(typeName);
    }
  }
}
