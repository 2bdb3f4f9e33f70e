/*
 * Picks cast functions and comparison target types for Calcite row types by going through the
 * compiler's primitive types. Both methods first reduce each RelDataType to a primitive Type with
 * TypeUtil.getType(...).getPrimitiveType(). getCastFunction then needs TypeConversion to know the
 * pair and the target to have an operator in a fixed table. getComparisonTargetType asks
 * TypeConversion for a common type and turns it back into a RelDataType through the shared
 * OdpsRelDataTypeFactory.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.sql.SqlFunction;

public class TypeConvertUtil {
    /**
     * Keyed by target type: only these fourteen targets can be cast to, whatever the source type.
     */
    private static final Map<Type, SqlFunction> castFunctions =
            ImmutableMap.<Type, SqlFunction>builder()
                    .put(PrimitiveTypes.BIGINT, OdpsSqlStdOperatorTable.TOBIGINT)
                    .put(PrimitiveTypes.BINARY, OdpsSqlStdOperatorTable.TOBINARY)
                    .put(PrimitiveTypes.BOOLEAN, OdpsSqlStdOperatorTable.TOBOOLEAN)
                    .put(PrimitiveTypes.CHAR, OdpsSqlStdOperatorTable.TOCHAR)
                    .put(PrimitiveTypes.DATE, OdpsSqlStdOperatorTable.TODATE)
                    .put(PrimitiveTypes.DATETIME, OdpsSqlStdOperatorTable.TODATETIME)
                    .put(PrimitiveTypes.DOUBLE, OdpsSqlStdOperatorTable.TODOUBLE)
                    .put(PrimitiveTypes.FLOAT, OdpsSqlStdOperatorTable.TOFLOAT)
                    .put(PrimitiveTypes.INT, OdpsSqlStdOperatorTable.TOINT)
                    .put(PrimitiveTypes.SMALLINT, OdpsSqlStdOperatorTable.TOSMALLINT)
                    .put(PrimitiveTypes.STRING, OdpsSqlStdOperatorTable.TOSTRING)
                    .put(PrimitiveTypes.TIMESTAMP, OdpsSqlStdOperatorTable.TOTIMESTAMP)
                    .put(PrimitiveTypes.TINYINT, OdpsSqlStdOperatorTable.TOTINYINT)
                    .put(PrimitiveTypes.VARCHAR, OdpsSqlStdOperatorTable.TOVARCHAR)
                    .build();

    public static SqlFunction getCastFunction(
            TypeConversion typeConversion,
            RelDataType type1,
            RelDataType type2) {

        Type from = TypeUtil.getType(type1).getPrimitiveType();
        Type to = TypeUtil.getType(type2).getPrimitiveType();

        // Types whose table entry has no primitive type, such as DECIMAL, ARRAY, MAP and ROW, end
        // here.
        if (from == null) {
            throw new RuntimeException("Type " + type1.getSqlTypeName() + " not recognizable.");
        }
        if (to == null) {
            throw new RuntimeException("Type " + type2.getSqlTypeName() + " not recognizable.");
        }

        TypeConverter converter;
        SqlFunction cast;
        // A converter must exist for the pair and the target must have a cast operator. The
        // operator, not the converter, is what gets returned.
        if ((converter = typeConversion.getConverter(from, to)) == null
                || (cast = castFunctions.get(to)) == null) {
            throw new UnsupportedOperationException("Cannot cast type from " + from + " to " + to);
        }

        return cast;
    }

    public static RelDataType getComparisonTargetType(
            TypeConversion typeConversion,
            RelDataType type1,
            RelDataType type2) {

        // Identical or equal types short-circuit, so even types with no primitive mapping compare
        // at their own type.
        if (type1 == type2 || type1.equals(type2)) {
            return type1;
        }

        Type t1 = TypeUtil.getType(type1).getPrimitiveType();
        Type t2 = TypeUtil.getType(type2).getPrimitiveType();

        if (t1 == null || t2 == null) {
            // unable to determine relationship between t1 and t2
            return null;
        }

        // Callers receive null both for unmapped types and when TypeConversion has no common type
        // for the pair.
        Type newType = typeConversion.getComparisonTargetType(t1, t2);
        if (newType != null) {
            // The result is always nullable, and a STRING target comes back as VARCHAR with
            // Integer.MAX_VALUE precision, as getRelDataType builds it.
            return TypeUtil.getRelDataType(OdpsRelDataTypeFactory.INSTANCE, newType);
        }

        return null;
    }
}
