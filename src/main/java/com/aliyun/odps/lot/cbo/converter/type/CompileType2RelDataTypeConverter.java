/*
 * Maps compiler Type objects to Calcite RelDataTypes through one type factory, with two flags
 * fixed at construction. relDataType wraps the private convert with the requested nullability.
 * Struct, array and map types recurse into relDataType, so every nested field, element, key and
 * value is nullable. Types without a case of their own fall through to TypeUtil.
 */
package com.aliyun.odps.lot.cbo.converter.type;

import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.lot.cbo.type.TypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * Turns a compiler type into the optimizer's row type. Decimals keep their precision and scale
 * (the legacy decimal type of the old type system becomes the widest decimal); with the scale cap
 * on, a scale never exceeds the type system's maximum. CHAR and VARCHAR keep their lengths; STRING
 * is a VARCHAR of unbounded length.
 */
public class CompileType2RelDataTypeConverter {

  private final RelDataTypeFactory typeFactory;
  private final boolean legacyDecimal;
  private final boolean capDecimalScale;

  public CompileType2RelDataTypeConverter(RelDataTypeFactory typeFactory, boolean legacyDecimal,
                                          boolean capDecimalScale) {
    this.typeFactory = typeFactory;
    this.legacyDecimal = legacyDecimal;
    this.capDecimalScale = capDecimalScale;
  }

  public RelDataType relDataType(Type type) {
    return relDataType(type, true);
  }

  public RelDataType relDataType(Type type, boolean nullable) {
    return typeFactory.createTypeWithNullability(convert(type), nullable);
  }

  private RelDataType convert(Type type) {
    if (type instanceof DecimalType) {
      DecimalType decimal = (DecimalType) type;
      int maxPrecision = typeFactory.getTypeSystem().getMaxNumericPrecision();
      int maxScale = typeFactory.getTypeSystem().getMaxNumericScale();
      // This is an identity check against the shared legacy instance; with the flag off, the
      // legacy type takes the normal precision and scale path below.
      if (legacyDecimal && decimal == DecimalType.DECIMAL_LEGACY) {
        return typeFactory.createSqlType(SqlTypeName.DECIMAL, maxPrecision, maxScale);
      }
      // Precision is always clipped, but the scale only when the cap is on; the final min keeps
      // the scale at or below the precision. With a maximum precision of 38, DECIMAL(40,20)
      // becomes DECIMAL(38,20) and DECIMAL(10,12) becomes DECIMAL(10,10).
      int precision = Math.min(decimal.getPrecision(), maxPrecision);
      int scale = decimal.getScale();
      if (capDecimalScale) {
        scale = Math.min(scale, maxScale);
      }
      return typeFactory.createSqlType(SqlTypeName.DECIMAL, precision, Math.min(scale, precision));
    }
    if (type instanceof VarCharType) {
      // The compiler length is narrowed to int for the factory.
      return typeFactory.createSqlType(SqlTypeName.VARCHAR, (int) ((VarCharType) type).getLength());
    }
    if (type instanceof CharType) {
      return typeFactory.createSqlType(SqlTypeName.CHAR, (int) ((CharType) type).getLength());
    }
    if (type instanceof SimpleStructType) {
      SimpleStructType struct = (SimpleStructType) type;
      List<RelDataType> types = new ArrayList<>();
      for (Type fieldType : struct.getFieldTypes()) {
        types.add(relDataType(fieldType, true));
      }
      // Field names and converted field types are paired by position, so the two lists of the
      // struct must have the same length.
      return typeFactory.createStructType(StructKind.PEEK_FIELDS, types, struct.getFieldNames());
    }
    if (type.isGenericType()) {
      Type definition = type.getGenericTypeDefinition();
      List<Type> arguments = type.getTypeArguments();
      if (definition instanceof BuiltInArrayTypeDefinition) {
        // -1 is Calcite's marker for no maximum cardinality; the element type is the first type
        // argument.
        return typeFactory.createArrayType(relDataType(arguments.get(0), true), -1);
      }
      // The key and value types are the first and second type arguments. A generic type of any
      // other definition falls through to TypeUtil.
      if (definition instanceof BuiltInMapTypeDefinition) {
        return typeFactory.createMapType(relDataType(arguments.get(0), true),
            relDataType(arguments.get(1), true));
      }
    }
    return TypeUtil.getRelDataType(typeFactory, type);
  }
}
