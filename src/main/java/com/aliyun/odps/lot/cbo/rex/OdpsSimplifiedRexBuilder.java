/*
 * Overrides two literal factories of OdpsRexBuilder so that raw service values become
 * OdpsRexLiteral or OdpsSimplifiedRexLiteral for VARCHAR, time and floating types, and sends all
 * other type names to the parent. The public makeLiteral converts Date, Long milliseconds and
 * Struct inputs first, while the protected one dispatches on the given type name. The copy
 * constructor reuses the source builder's type factory and ctx.
 */
package com.aliyun.odps.lot.cbo.rex;

import com.aliyun.odps.data.Struct;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * 不会做隐式类型转换和类型聚合的 RexBuilder
 */
public class OdpsSimplifiedRexBuilder extends OdpsRexBuilder {

  public OdpsSimplifiedRexBuilder(OdpsRexBuilder builder) {
    super(builder.getTypeFactory());
    this.ctx = builder.ctx;
  }

  @Override
  public RexNode makeLiteral(Object value, RelDataType type, boolean allowCast) {
    if (value == null) {
      // A null produces a CAST of the NULL constant to the requested type rather than a literal.
      return makeCast(type, constantNull());
    }

    // Non-null literals always get a NOT NULL type.
    type = typeFactory.createTypeWithNullability(type, false);

    switch (type.getSqlTypeName()) {
      case VARCHAR:
        // OdpsSimplifiedRexLiteral's digest is just the value's toString.
        return new OdpsSimplifiedRexLiteral((Comparable) value, type, SqlTypeName.VARCHAR);
      case TIME:
        Calendar dt = Calendar.getInstance();
        // TIME accepts a Date or Long milliseconds; any other class fails the cast.
        long millis = value instanceof Date ? ((Date) value).getTime() : (Long) value;
        dt.setTimeInMillis(millis);
        return new OdpsRexLiteral(dt, type, SqlTypeName.TIME);
      case DATE:
        Calendar d = Calendar.getInstance();
        // DATE accepts only Long milliseconds.
        d.setTimeInMillis((Long) value);
        return new OdpsRexLiteral(d, type, SqlTypeName.DATE);
      case TIMESTAMP:
        if (value instanceof Long) {
          value = new Timestamp((Long) value);
        }
        return new OdpsRexLiteral((Timestamp) value, type, SqlTypeName.TIMESTAMP);
      case FLOAT:
        return new OdpsRexLiteral((Float) value, type, type.getSqlTypeName());
      case DOUBLE:
        return new OdpsRexLiteral((Double) value, type, type.getSqlTypeName());
      case ROW:
        // A Struct is flattened to its field value list before the parent builds the ROW literal.
        List fieldValues = value instanceof Struct ? ((Struct) value).getFieldValues() : (List) value;
        return super.makeLiteral(fieldValues, type, allowCast);
      default:
        return super.makeLiteral(value, type, allowCast);
    }
  }

  @Override
  protected RexLiteral makeLiteral(
      Comparable o,
      RelDataType type,
      SqlTypeName typeName) {
    // Nullability follows the value, as calciteType requires.
    type = typeFactory.createTypeWithNullability(type, o == null);
    switch (typeName) {
      case VARCHAR: return new OdpsSimplifiedRexLiteral(o, type, SqlTypeName.VARCHAR);
      case TIME: return new OdpsRexLiteral(o, type, typeName);
      case FLOAT:
        assert o instanceof Float;
        return new OdpsRexLiteral(o, type, typeName);
      case DOUBLE:
        assert o instanceof Double || o instanceof BigDecimal;
        return new OdpsRexLiteral(o, type, typeName);
      case NULL:
        return new OdpsRexLiteral(o, type, typeName);
      default:
        return super.makeLiteral(o, type, typeName);
    }
  }
}
