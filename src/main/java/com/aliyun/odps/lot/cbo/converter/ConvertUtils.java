/*
 * Converts type descriptions and constant values between the Calcite planner (RelDataType,
 * RexNode), the protobuf plan messages (the flat TypesProtos.Type enum, the structured
 * TypeInfoProtos.TypeInfo, and ExpressionProtos.Constant) and the compiler's own Type hierarchy.
 * Going from protobuf to Calcite, the structured TypeInfo is preferred and the flat enum is the
 * fallback when it is absent or VOID; both paths return nullable types. Constant conversion
 * recurses through arrays, maps and structs, calling itself once per element with that element's
 * type, so nested values keep their own types. Other helpers build partition specs with write
 * locations, cluster boundaries and ranges for clustering keys, reference names, and Java classes
 * for types. Every member is static, and the only shared state is immutable constants, the
 * TO_TYPE_INFO visitor and the maptypeDict table.
 */
package com.aliyun.odps.lot.cbo.converter;

import alsario.odps.ExpressionProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.StorageDescriptorProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.Distribution;

import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;
import com.aliyun.odps.compiler.type.UdtTypeVisitor;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Struct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.SdToPot;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.meta.util.PartitionUtils;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.avatica.util.TimeUnit;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeFactoryImpl;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlIntervalQualifier;
import org.apache.calcite.sql.parser.SqlParserPos;
import org.apache.calcite.sql.type.ArraySqlType;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Stateless holder of static conversions; nothing here is instantiated, so the methods may be
 * called from any thread that owns its own builders and types.
 */
public class ConvertUtils {
  /**
   * Used only to record the storage locations chosen while converting partitions.
   */
  private static final Log LOG = LogFactory.getLog(ConvertUtils.class);
  /**
   * Ten to the ninth power; it splits a day-time interval value, counted in nanoseconds by
   * convertConstant, into whole seconds and leftover nanos.
   */
  private static final BigDecimal NANO_SCALE = new BigDecimal(1).scaleByPowerOfTen(9);

  /**
   * Qualifier for every year-to-month interval type and literal made here; passing -1 leaves the
   * leading and fractional precisions unspecified.
   */
  public static final SqlIntervalQualifier YEARTOMONTH_QUALIFIER =
      new SqlIntervalQualifier(TimeUnit.YEAR, -1, TimeUnit.MONTH, -1, SqlParserPos.ZERO);
  /**
   * Qualifier for every day-to-second interval type and literal made here, with precisions left
   * unspecified in the same way as the year-to-month qualifier.
   */
  public static final SqlIntervalQualifier DAYTOSECOND_QUALIFIER =
      new SqlIntervalQualifier(TimeUnit.DAY, -1, TimeUnit.SECOND, -1, SqlParserPos.ZERO);

  /**
   * Maps a Calcite type onto the flat enum, which can only name a fixed set of scalars and a few
   * element combinations for arrays and maps, so combinations it cannot name collapse to an
   * Integer-based fallback instead of failing.
   */
  public static TypesProtos.Type convertType(RelDataType type) {
    switch (type.getSqlTypeName()) {
      case MAP: {
        // Looks the pair up in maptypeDict by key and value type names; for example MAP<VARCHAR,
        // BIGINT> gives MapStringInteger, while MAP<INTEGER, VARCHAR> is absent from the table
        // (its keys are only BIGINT, VARCHAR, TIMESTAMP and DECIMAL) and becomes
        // MapIntegerInteger.
        TypesProtos.Type r = maptypeDict.get(type.getKeyType().getSqlTypeName(),
            type.getValueType().getSqlTypeName());
        if (r == null) {
          r = TypesProtos.Type.MapIntegerInteger;
        }
        return r;
      }
      case ARRAY: {
        // An array type that reports no component type is described as plain Integer, not as an
        // array.
        if (type.getComponentType() == null) {
          return TypesProtos.Type.Integer;
        }

        // Element types are matched by SqlTypeName only; TIME elements give ArrayDatetime, and
        // every element type not listed, such as INTEGER or a nested array, gives ArrayInteger.
        if (type.getComponentType().getSqlTypeName() == SqlTypeName.BIGINT) {
          return TypesProtos.Type.ArrayInteger;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.VARCHAR) {
          return TypesProtos.Type.ArrayString;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.DOUBLE) {
          return TypesProtos.Type.ArrayDouble;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.BOOLEAN) {
          return TypesProtos.Type.ArrayBool;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.TIME) {
          return TypesProtos.Type.ArrayDatetime;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.DECIMAL) {
          return TypesProtos.Type.ArrayDecimal;
        } else if (type.getComponentType().getSqlTypeName() == SqlTypeName.VARCHAR) {
          return TypesProtos.Type.ArrayString;
        } else {
          return TypesProtos.Type.ArrayInteger;
        }
      }
      default: {
        // Calcite Java-class types have no entry of their own and are reported as Integer before
        // the TypeUtil lookup can reject them.
        if(type instanceof RelDataTypeFactoryImpl.JavaType) {
          return TypesProtos.Type.Integer;
        }
        // Scalars are resolved through TypeUtil by name, precision and scale; no entry at all is
        // an error, while an entry that carries no flat proto type is reported as Integer.
        TypeUtil.Entry e = TypeUtil.getType(type.getSqlTypeName(), type.getPrecision(), type.getScale());
        if (e == null) {
          throw new UnsupportedOperationException("Unsupported type:" + type);
        }

        if (e.getProtoType() == null) {
          return TypesProtos.Type.Integer;
        }
        return e.getProtoType();
      }
    }
  }

  /**
   * Round trip through the structured TypeInfo, then into the compiler Type with
   * convertType(TypeInfo), so every limit of both steps applies here.
   */
  public static Type convertRelDataType2CompileType(RelDataType type) {
    return ConvertUtils.convertType(convertType2(type));
  }

  /**
   * Uses the type's own nullability; nested element, key, value and field types are later
   * converted through this overload too, so each keeps its own nullability.
   */
  public static TypeInfoProtos.TypeInfo convertType2(RelDataType type) {
    return convertType2(type, type.isNullable());
  }

  /**
   * Builds a structured TypeInfo: the category comes from the TypeUtil entry, and only array, map,
   * char, varchar, decimal and struct categories get extra detail, built recursively for nested
   * types.
   */
  public static TypeInfoProtos.TypeInfo convertType2(RelDataType type, boolean nullable) {
    SqlTypeName sqlTypeName = type.getSqlTypeName();
    TypeInfoProtos.TypeInfo.Builder builder = TypeInfoProtos.TypeInfo.newBuilder();
    // Nullability is written only when false; for nullable types the field is left unset in the
    // message.
    if (nullable == false) {
      builder.setNullable(false);
    }

    int precision = type.getPrecision();
    // This check runs before the lookup, so a type TypeUtil counts as a string becomes STRING with
    // no length and never reaches the VARCHAR case below.
    if (TypeUtil.isStringType(type)) {
      return builder.setCategory(TypeInfoProtos.TypeInfo.Category.STRING).build();
    }

    // other type
    TypeUtil.Entry e = TypeUtil.getType(sqlTypeName, precision, type.getScale());
    // With no entry, a Calcite Java-class type is described as INT; any other unknown type throws.
    if (e == null) {
      if(type instanceof RelDataTypeFactoryImpl.JavaType) {
        return builder.setCategory(TypeInfoProtos.TypeInfo.Category.INT).build();
      }

      throw new UnsupportedOperationException("Unsupported type:" + type);
    }

    // A Java-class type whose entry says ARRAY is still described as INT, because it has no
    // component type to recurse into.
    if(e.getSqlTypeName() == SqlTypeName.ARRAY && type instanceof RelDataTypeFactoryImpl.JavaType) {
      return builder.setCategory(TypeInfoProtos.TypeInfo.Category.INT).build();
    }

    builder.setCategory(e.getProtoCategory());
    switch (e.getProtoCategory()) {
    case ARRAY:
      return builder.setArrayTypeInfo(TypeInfoProtos.TypeInfo.ArrayTypeInfo.newBuilder()
                                          .setElementType(convertType2(type.getComponentType())))
          .build();
    case MAP:
      return builder.setMapTypeInfo(TypeInfoProtos.TypeInfo.MapTypeInfo
                                        .newBuilder()
                                        .setKeyType(convertType2(type.getKeyType()))
                                        .setValueType(convertType2(type.getValueType())))
          .build();
    // For CHAR and VARCHAR the Calcite precision is the declared length; for example VARCHAR(20)
    // gives length 20.
    case CHAR: {
      return builder.setCharTypeInfo(TypeInfoProtos.TypeInfo.CharTypeInfo
                                         .newBuilder()
                                         .setLength(precision))
          .build();
    }
    case VARCHAR: {
      return builder.setVarCharTypeInfo(TypeInfoProtos.TypeInfo.VarCharTypeInfo
                                            .newBuilder()
                                            .setLength(precision))
          .build();
    }
    // Decimal precision and scale are copied unchanged, so DECIMAL(10,2) gives precision 10 and
    // scale 2.
    case DECIMAL:
      return builder.setDecimalTypeInfo(TypeInfoProtos.TypeInfo.DecimalTypeInfo
                                    .newBuilder()
                                    .setPrecision(precision)
                                    .setScale(type.getScale()))
          .build();
    // Fields are added in field-list order with their names, each type converted recursively, so
    // positions in the message match positions in the row type.
    case STRUCT: {
      assert type.isStruct();
      TypeInfoProtos.TypeInfo.StructTypeInfo.Builder
          structTypeInfo = TypeInfoProtos.TypeInfo.StructTypeInfo.newBuilder();
      type.getFieldList().forEach(n -> {
        structTypeInfo.addFields(TypeInfoProtos.TypeInfo.StructTypeInfo.Field.newBuilder()
                                 .setName(n.getName())
                                 .setType(convertType2(n.getType())));
      });
      return builder.setStructTypeInfo(structTypeInfo).build();
    }
    // Every remaining category is fully described by its category alone.
    default:
      return builder.build();
    }
  }

  /**
   * Rebuilds a Calcite type from the flat enum: map and array constants are split into their key,
   * value or element scalars, each converted by a recursive call, and everything else goes through
   * TypeUtil with default precision; for example MapStringDecimal becomes
   * MAP<VARCHAR(Integer.MAX_VALUE), DECIMAL>, with both parts nullable.
   */
  private static RelDataType convertType(TypesProtos.Type type, RelDataTypeFactory factory) {
    RelDataType r;
    switch (type) {
    case MapIntegerInteger:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.Integer, factory));
      break;
    case MapIntegerDouble:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.Double, factory));
      break;
    case MapIntegerString:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.String, factory));
      break;
    case MapIntegerDatetime:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.Datetime, factory));
      break;
    case MapIntegerBool:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.Bool, factory));
      break;
    case MapIntegerDecimal:
      r = factory.createMapType(convertType(TypesProtos.Type.Integer, factory),
          convertType(TypesProtos.Type.Decimal, factory));
      break;
    case MapStringInteger:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.Integer, factory));
      break;
    case MapStringDouble:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.Double, factory));
      break;
    case MapStringString:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.String, factory));
      break;
    case MapStringDatetime:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.Datetime, factory));
      break;
    case MapStringBool:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.Bool, factory));
      break;
    case MapStringDecimal:
      r = factory.createMapType(convertType(TypesProtos.Type.String, factory),
          convertType(TypesProtos.Type.Decimal, factory));
      break;
    case MapDatetimeInteger:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.Integer, factory));
      break;
    case MapDatetimeDouble:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.Double, factory));
      break;
    case MapDatetimeString:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.String, factory));
      break;
    case MapDatetimeDatetime:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.Datetime, factory));
      break;
    case MapDatetimeBool:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.Bool, factory));
      break;
    case MapDatetimeDecimal:
      r = factory.createMapType(convertType(TypesProtos.Type.Datetime, factory),
          convertType(TypesProtos.Type.Decimal, factory));
      break;
    case MapDecimalInteger:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.Integer, factory));
      break;
    case MapDecimalDouble:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.Double, factory));
      break;
    case MapDecimalString:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.String, factory));
      break;
    case MapDecimalDatetime:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.Datetime, factory));
      break;
    case MapDecimalBool:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.Bool, factory));
      break;
    case MapDecimalDecimal:
      r = factory.createMapType(convertType(TypesProtos.Type.Decimal, factory),
          convertType(TypesProtos.Type.Decimal, factory));
      break;
    case ArrayInteger:
      // A maximum cardinality of -1 leaves the array size unbounded; the element type is itself
      // nullable because each recursive call returns a nullable type.
      r = factory.createArrayType(convertType(TypesProtos.Type.Integer, factory), -1);
      break;
    case ArrayDouble:
      r = factory.createArrayType(convertType(TypesProtos.Type.Double, factory), -1);
      break;
    case ArrayBool:
      r = factory.createArrayType(convertType(TypesProtos.Type.Bool, factory), -1);
      break;
    case ArrayString:
      r = factory.createArrayType(convertType(TypesProtos.Type.String, factory), -1);
      break;
    case ArrayDecimal:
      r = factory.createArrayType(convertType(TypesProtos.Type.Decimal, factory), -1);
      break;
    case ArrayDatetime:
      r = factory.createArrayType(convertType(TypesProtos.Type.Datetime, factory), -1);
      break;
    case String:
      // String becomes VARCHAR with Integer.MAX_VALUE length, the same form the TypeInfo path
      // gives the STRING category.
      r = factory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
      break;
    default:
      TypeUtil.Entry e = TypeUtil.getType(type);
      if (e == null) {
        throw new UnsupportedOperationException("Unsupported type:" + type);
      }
      r = factory.createSqlType(e.getSqlTypeName());
      break;
    }
    // Every type built here, including the outer map or array, is made nullable whatever the
    // source said.
    return factory.createTypeWithNullability(r, true);
  }

  /**
   * Rebuilds a Calcite type from a structured TypeInfo; the category picks the TypeUtil entry,
   * whose SqlTypeName is then given the length, precision, scale, element types or fields stored
   * in the matching detail message.
   */
  private static RelDataType convertType(TypeInfoProtos.TypeInfo type2, RelDataTypeFactory factory) {
    TypeUtil.Entry e = TypeUtil.getType(type2.getCategory());
    if (e == null) {
      throw new UnsupportedOperationException("Unsupported type:" + type2);
    }
    RelDataType r;
    switch (e.getProtoCategory()) {
    case ARRAY: {
      RelDataType componentType = convertType(type2.getArrayTypeInfo().getElementType(), factory);
      r = factory.createArrayType(componentType, -1);
      break;
    }
    case MAP: {
      RelDataType key = convertType(type2.getMapTypeInfo().getKeyType(), factory);
      RelDataType value = convertType(type2.getMapTypeInfo().getValueType(), factory);
      r = factory.createMapType(key, value);
      break;
    }
    case CHAR: {
      // The stored length is narrowed to int before becoming the precision; CHAR(10) comes back as
      // a CHAR type of precision 10.
      int precision = (int)type2.getCharTypeInfo().getLength();
      r = factory.createSqlType(e.getSqlTypeName(), precision);
      break;
    }
    case VARCHAR: {
      int precision = (int) type2.getVarCharTypeInfo().getLength();
      r = factory.createSqlType(e.getSqlTypeName(), precision);
      break;
    }
    case DECIMAL: {
      int precision = type2.getDecimalTypeInfo().getPrecision();
      int scale = type2.getDecimalTypeInfo().getScale();
      r = factory.createSqlType(e.getSqlTypeName(), precision, scale);
      break;
    }
    case STRUCT: {
      List<String> names = new ArrayList<>();
      List<RelDataType> types = new ArrayList<>();
      // Field names and types are collected in message order and paired by position when the
      // struct type is created.
      for(TypeInfoProtos.TypeInfo.StructTypeInfo.Field f : type2.getStructTypeInfo().getFieldsList()) {
        names.add(f.getName());
        types.add(convertType(f.getType(), factory));
      }
      r = factory.createStructType(types, names);
      break;
    }
    case INTERVAL_YEAR_MONTH : {
      // Both interval categories use the shared qualifiers, so interval types built here compare
      // equal to the ones used by interval literals in convertConstant.
      r = factory.createSqlIntervalType(YEARTOMONTH_QUALIFIER);
      break;
    }
    case INTERVAL_DAY_TIME: {
      r = factory.createSqlIntervalType(DAYTOSECOND_QUALIFIER);
      break;
    }
    case STRING: {
      r = factory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
      break;
    }
    default:
      r = factory.createSqlType(e.getSqlTypeName());
      break;
    }
    // As with the flat-enum path, the result and every nested part are forced to be nullable,
    // which drops any nullable=false stored in the TypeInfo.
    return factory.createTypeWithNullability(r, true);
  }

  /**
   * Chooses the richer description when it exists: if type2 is null or its category is VOID, the
   * flat enum is used; otherwise the TypeInfo alone decides and type is ignored.
   */
  public static RelDataType convertType(TypesProtos.Type type,
                                        TypeInfoProtos.TypeInfo type2,
                                        RelDataTypeFactory factory) {
    if (type2 == null || type2.getCategory() == TypeInfoProtos.TypeInfo.Category.VOID) {
      return convertType(type, factory);
    } else {
      return convertType(type2, factory);
    }
  }

  /**
   * Resolves the constant's type from the flat enum and TypeInfo pair first, so the literal gets
   * the same type that column or expression carries elsewhere in the plan.
   */
  public static RexNode convertConstant(ExpressionProtos.Constant constant, TypesProtos.Type type,
      TypeInfoProtos.TypeInfo ti, OdpsRelBuilder builder) {
    RelDataType t = convertType(type, ti, builder.getTypeFactory());
    return convertConstant(constant, t, builder);
  }

  /**
   * Turns a protobuf constant into a Calcite literal of type t: most cases read one scalar field
   * into o and share the final literal call, while decimal, string, array and interval cases need
   * the full type or a special builder and return at once.
   */
  public static RexNode convertConstant(ExpressionProtos.Constant constant, RelDataType t, OdpsRelBuilder builder) {
    Object o = null;
    switch (t.getSqlTypeName()) {
    case BOOLEAN: {
      o = constant.getBool();
      break;
    }
    case TIME: {
      // TIME literals are read from the datetime field, the same field that the reverse conversion
      // fills with the calendar's milliseconds.
      o = constant.getDatetime();
      break;
    }
    case DATE: {
      // The date field holds seconds and is turned into milliseconds; for example 86400 gives
      // 86400000, one day past the epoch, the inverse of the division by 1000 in the reverse
      // conversion.
      o = constant.getDate() * 1000;
      break;
    }
    case DECIMAL: {
      // The decimal travels as text, so it is parsed back into an exact BigDecimal and built with
      // the full type to keep precision and scale.
      Object literalValue = new BigDecimal(constant.getDecimal());
      return builder.literal(literalValue, t);
    }
    case DOUBLE: {
      o = constant.getDouble();
      break;
    }
    case FLOAT: {
      o = constant.getFloat();
      break;
    }
    case INTEGER: {
      o = constant.getInt();
      break;
    }
    case SMALLINT: {
      o = constant.getSmallInt();
      break;
    }
    case BIGINT: {
      // BIGINT values may sit in either the integer or the bigInt field; integer wins when
      // present, which matches the reverse conversion that writes the same value to both.
      o = constant.hasInteger() ? constant.getInteger() : constant.getBigInt();
      break;
    }
    case TINYINT: {
      o = constant.getTinyInt();
      break;
    }
    case CHAR:
    case VARCHAR: {
      // CHAR reads the char field; VARCHAR reads the string field when set and otherwise the
      // varChar field, mirroring how the reverse conversion splits plain strings from varchars.
      // Both use the full type so the length is kept.
      if (t.getSqlTypeName() == SqlTypeName.CHAR) {
        Object literalValue = constant.getChar();
        return builder.literal(literalValue, t);
      } else {
        Object literalValue = constant.hasString() ? constant.getString() : constant.getVarChar();
        return builder.literal(literalValue, t);
      }
    }
    case BINARY: {
      o = constant.getBinary();
      break;
    }
    case ARRAY: {
      List<Object> args = new ArrayList<>();
      // Each item is either a nested constant, converted recursively with the component type, an
      // explicit null, or one of the older typed scalar fields read directly.
      for (ExpressionProtos.ArrayAny.ArrayItem item : constant.getArray().getItemList()) {
        if (item.hasValue()) {
          args.add(convertConstant(item.getValue(), t.getComponentType(), builder));
        } else if (item.hasArrayNull()) {
          args.add(null);
        } else if (item.hasArrayBool()) {
          args.add(item.getArrayBool());
        } else if (item.hasArrayDatetime()) {
          args.add(item.getArrayDatetime());
        } else if (item.hasArrayDecimal()) {
          args.add(new BigDecimal(item.getArrayDecimal()));
        } else if (item.hasArrayDouble()) {
          args.add(item.getArrayDouble());
        } else if (item.hasArrayInteger()) {
          args.add(item.getArrayInteger());
        } else if (item.hasArrayString()) {
          args.add(item.getArrayString());
        } else {
          // An item with none of these fields set cannot be read and aborts the whole conversion.
          throw new UnsupportedOperationException("Scalar expression (type):" + constant + " unsupported");
        }
      }
      assert t instanceof ArraySqlType;
      // The collected values, nulls included, become one array literal whose elements take the
      // component type.
      return builder.literalArray(args, t.getComponentType());
    }
    case INTERVAL_DAY_SECOND: {
      long seconds = constant.getIntervalDayTime().getSeconds();
      int nanos = constant.getIntervalDayTime().getNanos();
      // The value is counted in nanoseconds: seconds times 10^9 plus nanos, so 3 seconds and 500
      // nanos give 3000000500; the reverse conversion splits this with NANO_SCALE.
      BigDecimal dt = new BigDecimal(seconds).scaleByPowerOfTen(9).add(new BigDecimal(nanos));
      return builder.cluster.getRexBuilder().makeIntervalLiteral(dt, DAYTOSECOND_QUALIFIER);
    }
    case INTERVAL_YEAR_MONTH: {
      // Year-month intervals are stored as a single count, wrapped in BigDecimal as the interval
      // literal requires.
      BigDecimal ym = new BigDecimal(constant.getIntervalYearMonth());
      return builder.cluster.getRexBuilder().makeIntervalLiteral(ym, YEARTOMONTH_QUALIFIER);
    }
    case TIMESTAMP: {
      // Whole seconds become milliseconds and setNanos then supplies the whole fractional second;
      // seconds 10 with nanos 5 gives 10.000000005.
      Timestamp ts = new Timestamp(constant.getTimestamp().getSeconds()*1000);
      ts.setNanos(constant.getTimestamp().getNanos());
      o = ts;
      break;
    }
    default:
      throw new UnsupportedOperationException("Scalar expression (type):" + constant + " unsupported");
    }

    // The shared literal is built from the bare SqlTypeName, so precision, scale and length of t
    // do not reach it, unlike the decimal and string cases above.
    return builder.literal(o, t.getSqlTypeName());
  }

  /**
   * Writes a Calcite literal value into the given builder, which is changed and returned; o must
   * have the Java class Calcite uses for the type's SqlTypeName (Map, List, Number, BigDecimal,
   * NlsString, Calendar, and so on), or the cast throws.
   */
  public static ExpressionProtos.Constant.Builder convertConstant(ExpressionProtos.Constant.Builder constant, Comparable o, RelDataType type) {
    switch (type.getSqlTypeName()) {
    case MAP: {
      ExpressionProtos.ConstantMap.Builder mapBuilder = ExpressionProtos.ConstantMap.newBuilder();
      // Keys and values go into two parallel lists in the map's iteration order, so the i-th key
      // pairs with the i-th value; a null value becomes the Null marker instead of a constant.
      Map<Comparable, Comparable> map = (Map) o;
      for(Map.Entry<Comparable, Comparable> e : map.entrySet()) {
        Comparable k = e.getKey();
        Comparable v = e.getValue();
        mapBuilder.addKeys(convertConstant(ExpressionProtos.Constant.newBuilder(), k, type.getKeyType()));
        ExpressionProtos.ConstantMap.Value.Builder mapValueBuilder = ExpressionProtos.ConstantMap.Value.newBuilder();
        mapBuilder.addValues(v == null? mapValueBuilder.setNull(ExpressionProtos.Null.newBuilder()) :
                                        mapValueBuilder.setValue(convertConstant(ExpressionProtos.Constant.newBuilder(),
                                            v,
                                            type.getValueType())));
      }
      return constant.setMap(mapBuilder);
    }
    case ARRAY: {
      ExpressionProtos.ArrayAny.Builder array = ExpressionProtos.ArrayAny.newBuilder();
      for (Object elem : (List) o) {
        ExpressionProtos.ArrayAny.ArrayItem.Builder item = ExpressionProtos.ArrayAny.ArrayItem.newBuilder();
        Comparable sub = (Comparable) elem;
        // Null elements become the array-null marker so that positions in the array are kept.
        if (sub == null) {
          array.addItem(item.setArrayNull(ExpressionProtos.Null.newBuilder()));
          continue;
        }
        array.addItem(item.setValue(convertConstant(ExpressionProtos.Constant.newBuilder(), sub, type.getComponentType())));
      }

      return constant.setArray(array);
    }
    case BOOLEAN:
      return constant.setBool((Boolean) o);
    case INTEGER:
      return constant.setInt(((Number) o).intValue());
    case SMALLINT:
      return constant.setSmallInt(((Number) o).intValue());
    case BIGINT: {
      long bigint = ((Number) o).longValue();
      // The same long goes into both the integer and the bigInt fields, so a reader of either one,
      // such as the BIGINT case above, finds the value.
      return constant.setInteger(bigint).setBigInt(bigint);
    }
    case TINYINT:
      return constant.setTinyInt(((Number) o).intValue());
    case DECIMAL:
      return constant.setDecimal(((BigDecimal) o).toPlainString());
    case FLOAT:
      return constant.setFloat(((Number) o).floatValue());
    case DOUBLE:
      return constant.setDouble(((Number) o).doubleValue());
    case CHAR:
      // The text may arrive as Char, Calcite's NlsString or a plain String, and all three reduce
      // to the bare string.
      return constant.setChar(o instanceof Char ? ((Char) o).getValue() : o instanceof NlsString ? ((NlsString) o).getValue() : (String) o);
    case VARCHAR: {
      String value = o instanceof Varchar ? ((Varchar) o).getValue() : o instanceof NlsString ? ((NlsString) o).getValue() : (String) o;
      // The same VARCHAR SqlTypeName covers two target types, so TypeUtil.isStringType picks
      // between the string and varChar fields.
      if(TypeUtil.isStringType(type)) {
        //Odps string
        constant.setString(value);
      } else {
        //Odps varchar
        constant.setVarChar(value);
      }
      return constant;
    }
    case BINARY:
      // Calcite's Avatica ByteString is copied into a protobuf ByteString.
      return constant.setBinary(com.google.protobuf.ByteString.copyFrom(((ByteString) o).getBytes()));
    case DATE:
      // Dates are sent as whole seconds: a calendar at 86400000 milliseconds is stored as 86400.
      return constant.setDate(((Calendar) o).getTimeInMillis() / 1000);
    case TIME:
      // TIME values keep full milliseconds in the datetime field, unlike DATE.
      return constant.setDatetime(((Calendar) o).getTimeInMillis());
    case INTERVAL_DAY_SECOND: {
      BigDecimal d = (BigDecimal) o;
      // Splits the nanosecond count into seconds and nanos; 3000000500 gives quotient 3 and
      // remainder 500.
      BigDecimal[] divideAndRemainder = d.divideAndRemainder(NANO_SCALE);
      return constant.setIntervalDayTime(ExpressionProtos.IntervalDayTime.newBuilder()
          .setSeconds(divideAndRemainder[0].longValue()).setNanos(divideAndRemainder[1].intValue()));
    }
    case INTERVAL_YEAR_MONTH:
      return constant.setIntervalYearMonth(((Number) o).intValue());
    case TIMESTAMP:
      {
        Timestamp ts = (Timestamp) o;
        // Uses seconds(), which rounds toward negative infinity, so the separate nanos from
        // getNanos stays a non-negative part of the second even before the epoch.
        long secs = ConvertUtils.seconds(ts);
        int nanos = ts.getNanos();
        return constant.setTimestamp(ExpressionProtos.Timestamp.newBuilder().setSeconds(secs).setNanos(nanos));
      }
    case ROW: {
      ExpressionProtos.ConstantStruct.Builder csb = ExpressionProtos.ConstantStruct.newBuilder();
      // A ROW value is a list matched by position with the type's fields, so it must have at least
      // as many entries as fields.
      List data = (List) o;
      type.getFieldCount();
      int i = 0;
      for(RelDataTypeField fieldInfo : type.getFieldList()) {
        Object fieldValue = data.get(i);
        // Entries can still be RexLiteral nodes and are unwrapped to their values; null values
        // become the Null marker for that field.
        if(fieldValue instanceof RexLiteral) {
          fieldValue = ((RexLiteral)fieldValue).getValue();
        }
        ExpressionProtos.ConstantStruct.Field.Builder csfb = ExpressionProtos.ConstantStruct.Field.newBuilder();
        if(fieldValue == null) {
          csfb.setNull(ExpressionProtos.Null.newBuilder());
        } else {
          csfb.setValue(convertConstant(ExpressionProtos.Constant.newBuilder(), (Comparable)fieldValue, fieldInfo.getType()));
        }
        csb.addFields(csfb);
        i++;
      }
      return constant.setStruct(csb);
    }
    default:
      throw new UnsupportedOperationException("Literal type not supported: " + type + " of " + o);
    }
  }

  /**
   * Renders a constant as the text used in partition path segments; fields are tried in the order
   * string, tinyInt, smallInt, int, bigInt, varChar and the first one set wins, and any other kind
   * of constant throws.
   */
  public static String convertConstantValue(ExpressionProtos.Constant constant){
    if(constant.hasString()) {
      return constant.getString();
    } else if(constant.hasTinyInt()){
      //tinyInt
      return String.valueOf(constant.getTinyInt());
    } else if(constant.hasSmallInt()){
      //smallInt
      return String.valueOf(constant.getSmallInt());
    } else if(constant.hasInt()){
      //int
      return String.valueOf(constant.getInt());
    } else if(constant.hasBigInt()) {
      //bigint
      return String.valueOf(constant.getBigInt());
    } else if (constant.hasVarChar()) {
      //varchar
      return constant.getVarChar();
    }
    throw new RuntimeException("invalid type for convertConstantValue: " + constant.toString());
  }
  
  /**
   * Entry point from a Rex expression to a built Constant: literals go through the value-and-type
   * conversion, calls are treated as array or map constructors, and any other node throws.
   */
  public static ExpressionProtos.Constant convertConstant(RexNode rexNode) {
    ExpressionProtos.Constant.Builder constant = ExpressionProtos.Constant.newBuilder();
    if(rexNode instanceof RexLiteral) {
      RexLiteral node = (RexLiteral) rexNode;
      constant = convertConstant(constant, node.getValue(), node.getType());
  } else if (rexNode instanceof RexCall) {
      constant = convertRexCall2Literal(constant, (RexCall) rexNode);
    } else {
      throw new UnsupportedOperationException("Literal type not supported: " +
                                                  rexNode.getType() + " of " + rexNode);
    }
    return constant.build();
  }

  /**
   * ARRAY calls turn each operand into an item, with null literals as array-null markers; MAP
   * calls read operands as alternating key and value; a call with any other operator comes back
   * with no field set.
   */
  private static ExpressionProtos.Constant.Builder convertRexCall2Literal(ExpressionProtos.Constant.Builder constant, RexCall node) {
    ExpressionProtos.ArrayAny.Builder array = ExpressionProtos.ArrayAny.newBuilder();
    if (node.getOperator() == OdpsSqlStdOperatorTable.ARRAY) {
      for (RexNode sub : node.getOperands()) {
        ExpressionProtos.ArrayAny.ArrayItem.Builder item = ExpressionProtos.ArrayAny.ArrayItem.newBuilder();
        if (sub instanceof RexLiteral && ((RexLiteral) sub).getValue() == null) {
          array.addItem(item.setArrayNull(ExpressionProtos.Null.newBuilder()));
          continue;
        }

        array.addItem(item.setValue(ConvertUtils.convertConstant(sub)));
      }

      constant.setArray(array);
      return constant;
    } else if (node.getOperator() == OdpsSqlStdOperatorTable.MAP) {

      ExpressionProtos.ConstantMap.Builder map = ExpressionProtos.ConstantMap.newBuilder();

      // Operands pair up by index, so [k1, v1, k2, v2] gives i = 0 and 2; keys are always
      // converted, while null-literal values become the Null marker.
      for (int i = 0; i < node.getOperands().size(); i += 2) {
        RexNode key = node.getOperands().get(i);
        RexNode value = node.getOperands().get(i + 1);
        map.addKeys(ConvertUtils.convertConstant(key));
        if (value instanceof RexLiteral && ((RexLiteral) value).getValue() == null) {
          map.addValues(ExpressionProtos.ConstantMap.Value.newBuilder().setNull(ExpressionProtos.Null.newBuilder()));
        } else {
          map.addValues(ExpressionProtos.ConstantMap.Value.newBuilder().setValue(ConvertUtils.convertConstant(value)));
        }
      }

      constant.setMap(map);
    }

    return constant;
  }

  /**
   * Finds the constant that column index of input holds by following the plan downward, for use as
   * the first argument of wm_concat; it throws whenever the column cannot be shown to be a single
   * constant.
   */
  public static ExpressionProtos.Constant wmconcatGetFirstParameter(RelNode input, int index) {
    if (input instanceof Project) {
      Project project = (Project) input;
      RexNode rexNode = project.getProjects().get(index);
      // A projection that OdpsRexUtil reports as a constant literal ends the search; a plain input
      // reference is followed into the projection's input with the referenced index.
      RexNode node = OdpsRexUtil.getConstantLiteral(rexNode, true);
      if (node != null) {
        return ConvertUtils.convertConstant(node);
      }
      if (rexNode instanceof RexInputRef) {
        return wmconcatGetFirstParameter(((Project) input).getInput(),((RexInputRef) rexNode).getIndex());
      }
      throw new UnsupportedOperationException("Aggregation function: Wm_concat not supported.");

    } else if (input.getInputs().size() == 1) {
        // Other single-input nodes are passed through with the index unchanged, so the column is
        // looked up at the same position in the child.
        return wmconcatGetFirstParameter(input.getInput(0), index);
    } else if (input instanceof Union) {

      // Every union branch must yield an equal constant; the first result seeds the set and each
      // later one must already be in it, compared with protobuf message equality, so branches
      // giving ',' and ';' throw.
      Set<ExpressionProtos.Constant> constantSet = Sets.newHashSet();
      ExpressionProtos.Constant constant = null;

      for(RelNode relNode : input.getInputs()) {
        constant = wmconcatGetFirstParameter(relNode, index);
        if (constantSet.size() == 0) {
          constantSet.add(constant);
        } else {
          if (!constantSet.contains(constant)) {
            throw new UnsupportedOperationException("Aggregation function: Wm_concat not supported.");
          }
        }
      }

      // The returned constant is the last branch's, which equals all the others once the loop has
      // passed.
      assert (constant != null);

      return constant;
    } else {
        throw new UnsupportedOperationException("Aggregation function: Wm_concat not supported.");
    }
  }

  /**
   * Returns the partial-result type string for a UDAF from its properties; a null map gives null,
   * and a missing UDAF_PARTIAL_RESULTS entry gives null unless the override below applies.
   */
  public static String getPartialTypeStr(Map<String, String> properties) {
    if (properties == null) {
      return null;
    }

    String partialTypeStr = properties.get("UDAF_PARTIAL_RESULTS");

    // these cases always use REF STRING as the partial result type
    if (StringUtils.equalsIgnoreCase(properties.get("UDAF_VERSION"), "V2")
        || StringUtils.equalsIgnoreCase(properties.get("676172722e66656e6740616c69626162612d696e632e636f6d"),
            "python")) {
      partialTypeStr = "ref string";
    }

    return partialTypeStr;
  }

  /**
   * Builds a Reference to column name of the node with id parentId, after the name has been
   * normalized by getReferenceName.
   */
  public static ExpressionProtos.Reference makeReference(String name, String parentId) {
    name = getReferenceName(name); 
    return ExpressionProtos.Reference.newBuilder().setFrom(parentId).setName(name).build();
  }

  /**
   * A leading "$" is replaced by "undetermined__", so "$f0" becomes "undetermined__f0"; names
   * without a leading dollar are returned unchanged, including ones with a dollar elsewhere.
   */
  public static String getReferenceName(String name) {
    if (name.startsWith("$")) {
      name = name.replaceFirst("\\$", "undetermined__");
    }
    return name;
  }

    /**
     * 获取某个RelNode输出的第index列为哪个RelNode的第几列的输出，因为输出的列中最终有可能会包含原表的列。
     * @param index
     * @param relNode
     * @return <output_column_index, rel_node>
     */
  private static Pair<Integer, RelNode> findReference(int index, RelNode relNode) {
    // The index is across the concatenated outputs of all inputs: with inputs of 3 and 4 fields,
    // index 5 misses the first, drops to 2, and lands on field 2 of the second. A node with no
    // inputs is itself the target, keeping the original index.
    RelNode foundRel = null;
    int nthField = index;
    if (relNode.getInputs().size() > 0) {
      for (RelNode input : relNode.getInputs()) {
        int cnt = input.getRowType().getFieldCount();
        if (index < cnt) {
          foundRel = input;
          nthField = index;
          break;
        }
        index -= cnt;
      }
    } else {
      assert relNode.getInputs().size() == 0;
      foundRel = relNode;
    }

    assert (foundRel != null);

    // Table scans, projects and unions end the search, since their columns are not passed straight
    // through from a single input column.
    if (foundRel instanceof TableScan) {
      return Pair.of(nthField, foundRel);
    } else if (foundRel instanceof Project || foundRel instanceof Union) {
      return Pair.of(nthField, foundRel);
    } else if (foundRel instanceof Window || foundRel instanceof TableFunctionScan) {
      RelNode input = foundRel.getInput(0);
      if (nthField >= input.getRowType().getFieldCount()) {
        return Pair.of(nthField, foundRel);
      }
    } else if (foundRel instanceof org.apache.calcite.rel.core.Aggregate) {
      // An aggregate's output holds group keys first and then aggregate calls; an aggregate column
      // ends the search, and a group key is mapped to its input column, so with group set {1, 4}
      // output 1 becomes input column 4.
      Aggregate aggregate = (Aggregate) foundRel;
      if (nthField >= aggregate.getGroupCount()) {
        return Pair.of(nthField, foundRel);
      }
      nthField = aggregate.getGroupSet().nth(nthField);
    }

    // Recurses from the node found, treating nthField as an index into that node's output.
    return findReference(nthField, foundRel);
  }

  /**
   * Builds the partition spec for writing: each static partition entry becomes an item with a
   * lower-cased key and a constant value, and when the partition has a storage descriptor, its
   * write location is chosen by how the table is stored.
   */
  public static PartitionSpecProtos.PartitionSpec convertPartition(OdpsTable odpsTable, RelOptPartition partition, PotConverter.ConvertContext ctx) {
    PartitionSpecProtos.PartitionSpec.Builder builder = PartitionSpecProtos.PartitionSpec.newBuilder();
    for (Map.Entry<String, RexLiteral> i : partition.getStaticPartitionSpec().entrySet()) {
      ExpressionProtos.Constant valueConstant = convertConstant(i.getValue());
      builder.addItems(PartitionSpecProtos.PartitionSpec.Items.newBuilder().setKey(i.getKey().toLowerCase()).setValue(valueConstant));

      // This runs inside the loop, so the descriptor is rebuilt and set on each pass and the last
      // pass's one remains; an empty static spec yields no items and no descriptor.
      com.aliyun.odps.compiler.meta.StorageDescriptor sd = partition.getSd();
      if (sd != null) {
        StorageDescriptorProtos.StorageDescriptor.Builder sdBuilder = SdToPot.buildPartitionStorageDescriptor(sd);
        // A partition backed by an inner storage-handler partition writes to that partition's
        // write location, normalized by LocationUtils with the context's config; a null result
        // keeps the descriptor's own location.
        if (partition.getPartition() != null &&
          partition.getPartition().getInnerPartitionWithoutCheck() != null) {
          // write to store handler partition
          String location4write =
              partition.getPartition().getInnerPartitionWithoutCheck()
                  .getExternalTableLocation4Write();
          location4write = LocationUtils.normalizeOSSLocation(location4write, ctx.getOdpsRelContext().getConfig());
          LOG.info("partition converting getExternalTableLocation4Write: " + location4write);
          if (location4write != null) {
            sdBuilder.setLocation(location4write);
          }
        } else if (odpsTable.isExternal()) {
          // write to external table
          com.aliyun.odps.compiler.meta.StorageDescriptor tableSd =
              odpsTable.getStorageDescriptor();
          // External tables need both a table descriptor and the internal table object before any
          // location is chosen.
          if (tableSd != null && odpsTable.getTableInternal() != null) {
            String location4write =
                odpsTable.getTableInternal().getExternalTableLocation4Write();
            LOG.info("partition converting from table getExternalTableLocation4Write: "
                             + location4write);
            // For a write location starting with hdfs, ignoring case, the path is built by hand: a
            // base ending in '/' loses that slash, and for spec region='cn', hr=3 the suffix
            // "/region=cn/hr=3" is appended, keys keeping their original case.
            if (!StringUtils.isEmpty(location4write)
                && location4write.toLowerCase().startsWith("hdfs")) {
              StringBuilder buf = new StringBuilder();
              buf.append(location4write);
              if (buf.charAt(buf.length() - 1) == '/') {
                buf.deleteCharAt(buf.length() - 1);
              }
              for (Map.Entry<String, RexLiteral> kv : partition.getStaticPartitionSpec().entrySet()) {
                buf.append('/').append(kv.getKey()).append('=')
                    .append(PartitionUtils.escapePathName(convertConstantValue(convertConstant(kv.getValue()))));
              }
              String location = buf.toString();
              LOG.info("partition converting from table getExternalTableLocation4Write: "
                               + location);
              sdBuilder.setLocation(location);
            } else {
              // Other external locations are normalized through LocationUtils and the descriptor
              // is updated and logged only when normalization changed the string.
              String location =
                  LocationUtils.normalizeOSSLocation(sdBuilder.getLocation(),
                                                     ctx.getOdpsRelContext().getConfig());
              if (!Objects.equals(location, sdBuilder.getLocation())) {
                LOG.info(
                    "partition converting from table getExternalTableLocation4Write: " + location);
                sdBuilder.setLocation(location);
              }
            }
          }
        }

        builder.setSd(sdBuilder);
      }
    }

    return builder.build();
  }

  /**
   * Maps a Calcite type to the primitive or String class that stands for it; all integer types
   * below BIGINT share int, and any type not listed throws.
   */
  public static Class convertJavaType(RelDataType type) {
    switch (type.getSqlTypeName()) {
    case BOOLEAN:
      return boolean.class;
    case INTEGER:
    case SMALLINT:
    case TINYINT:
      return int.class;
    case BIGINT:
      return long.class;
    case CHAR:
    case VARCHAR:
      return String.class;
    default:
      throw new UnsupportedOperationException("Unsupported type:" + type);
    }
  }

  /**
   * Rounds toward negative infinity, where Java division alone would round toward zero: 1500 ms
   * gives 1, -1 ms gives (-1 - 999) / 1000 = -1, and -1500 ms gives -2, which with the timestamp's
   * 500000000 nanos is exactly -1.5 seconds.
   */
  public static long seconds(Timestamp t) {
    long millis = t.getTime();
    return (millis >= 0 ? millis : millis - 999) / 1000;
  }

  /**
   * Converts one key range into a constant range with one lower and one upper constant per key
   * column, in keyDataTypes order; the bound lists must hold at least that many values, and
   * GLOBAL_MIN or GLOBAL_MAX bounds become infinities.
   */
  public static ExpressionProtos.ConstantRange keyRangeToConstantRangeProto(
      ClusteredByDesc.KeyRange keyRange, List<RelDataType> keyDataTypes) {
    ExpressionProtos.ConstantRange.Builder builder
        = ExpressionProtos.ConstantRange.newBuilder();
    int i = 0;
    for (RelDataType type : keyDataTypes) {
      TypeInfoProtos.TypeInfo typeInfo = convertType2(type);
      ExpressionProtos.Constant lower = objectToConstantProto(keyRange.getLower().get(i), typeInfo);
      builder.addLower(lower);
      // The inclusivity flags belong to the whole range, so setting them on every pass writes the
      // same values each time.
      builder.setLowerInclusive(keyRange.includeLower());
      ExpressionProtos.Constant upper = objectToConstantProto(keyRange.getUpper().get(i), typeInfo);
      builder.addUpper(upper);
      builder.setUpperInclusive(keyRange.includeUpper());
      i++;
    }
    return builder.build();
  }

  /**
   * A null key value becomes an explicit null; any other value, the global infinity markers
   * included, becomes a constant of the given type.
   */
  public static Clusterdescription.ColumnValue convertKeyToColumnValue(Object value, TypeInfoProtos.TypeInfo type) {
    Clusterdescription.ColumnValue.Builder columnValue = Clusterdescription.ColumnValue.newBuilder();
    ExpressionProtos.Null.Builder nullBuilder = ExpressionProtos.Null.newBuilder();

    if (value == null) {
      columnValue.setNullValue(nullBuilder.build());
    }  else {
      columnValue.setConstantValue(objectToConstantProto(value, type));
    }
    return columnValue.build();
  }

  public static Clusterdescription.ClusterBoundary convertKeyRangeToBoundary(ClusteredByDesc.KeyRange keyRange, List<TypeInfoProtos.TypeInfo> keyDataTypes) {
    Clusterdescription.ClusterBoundary.Builder builder = Clusterdescription.ClusterBoundary.newBuilder();
    // The EMPTY range, compared by identity, gives a boundary with no keys and no flags set.
    if (keyRange == ClusteredByDesc.KeyRange.EMPTY) {
      return builder.build();
    }

    int i = 0;
    // One lower and one upper key per key column, in column order, with inclusivity taken from the
    // range.
    for (TypeInfoProtos.TypeInfo type : keyDataTypes) {
      builder.addLowerKey(convertKeyToColumnValue(keyRange.getLower().get(i), type));
      builder.setIncludeLowerKey(keyRange.includeLower());
      builder.addUpperKey(convertKeyToColumnValue(keyRange.getUpper().get(i), type));
      builder.setIncludeUpperKey(keyRange.includeUpper());
      i++;
    }
    return builder.build();
  }

  /**
   * One boundary per key range, in the order of allKeyRange, all using the same key column types.
   */
  public static Distribution.DistributionDesc convertBoundariesToDistributionDesc(List<ClusteredByDesc.KeyRange> allKeyRange, List<TypeInfoProtos.TypeInfo> keyDataTypes) {
    Distribution.DistributionDesc.Builder builder = Distribution.DistributionDesc.newBuilder();
    for (ClusteredByDesc.KeyRange keyRange : allKeyRange) {
      builder.addBoundary(convertKeyRangeToBoundary(keyRange, keyDataTypes));
    }

    return builder.build();
  }

  /**
   * Converts a clustering key bound to a constant of the given category; the GLOBAL_MIN and
   * GLOBAL_MAX sentinels are recognized by identity and become infinities whatever the category.
   */
  private static ExpressionProtos.Constant objectToConstantProto(Object o, TypeInfoProtos.TypeInfo type) {
    ExpressionProtos.Constant.Builder builder = ExpressionProtos.Constant.newBuilder();
    if (o == ClusteredByDesc.GLOBAL_MIN) {
      builder.setGlobalInfinity(ExpressionProtos.Constant.Infinity.MIN);
    } else if (o == ClusteredByDesc.GLOBAL_MAX) {
      builder.setGlobalInfinity(ExpressionProtos.Constant.Infinity.MAX);
    } else {
      switch (type.getCategory()) {
        case BOOLEAN: {
          builder.setBool((Boolean)o);
          break;
        }
        case TINYINT:
          // TINYINT and SMALLINT accept any Number, while INT, BIGINT, FLOAT, DOUBLE and
          // INTERVAL_YEAR_MONTH cast to one exact boxed class and throw ClassCastException for any
          // other.
          builder.setTinyInt(((Number) o).intValue());
          break;
        case SMALLINT:
          builder.setSmallInt(((Number)o).intValue());
          break;
        case INT:
          builder.setInteger(((Integer) o).intValue());
          break;
        case BIGINT:
          builder.setBigInt((Long)o);
          break;
        case FLOAT:
          builder.setFloat((Float)o);
          break;
        case DOUBLE:
          builder.setDouble((Double)o);
          break;
        case DECIMAL:
          builder.setDecimal(((BigDecimal)o).toPlainString());
          break;
        case CHAR:
          builder.setChar((String)(o));
          break;
        case VARCHAR:
          builder.setVarChar((String)(o));
          break;
        case STRING:
          builder.setString((String)(o));
          break;
        case DATETIME:
          // DATETIME and DATE bounds are both stored as whole seconds, milliseconds divided by
          // 1000, so 1500 ms becomes 1.
          builder.setDatetime(((Date)(o)).getTime() / 1000);
          break;
        case DATE:
          builder.setDate(((Date)(o)).getTime() / 1000);
          break;
        case TIMESTAMP:
          Timestamp ts = (Timestamp) o;
          long secs = seconds(ts);
          int nanos = ts.getNanos();
          builder.setTimestamp(ExpressionProtos.Timestamp.newBuilder().setSeconds(secs).setNanos(nanos));
          break;
        case BINARY:
          // BINARY bounds must already be protobuf ByteString values.
          builder.setBinary((com.google.protobuf.ByteString)o);
          break;
        case INTERVAL_YEAR_MONTH:
          builder.setIntervalYearMonth((Integer)o);
          break;
        default:
          throw new UnsupportedOperationException("Unsupported type:" + type);
      }
    }

    return builder.build();
  }

  /**
   * Visitor that describes a compiler Type as a TypeInfo builder; types with no TypeInfo form
   * (any, type parameters, bare generic definitions, errors and unknown generics) return null,
   * which convertType(Type) rejects by assertion.
   */
  private static final TypeVisitor<TypeInfoProtos.TypeInfo.Builder, Void> TO_TYPE_INFO =
      new UdtTypeVisitor<TypeInfoProtos.TypeInfo.Builder, Void>() {

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(JavaClassType t, Void aVoid) {
      // Java class types are carried as BINARY.
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.BINARY);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(IntegerType t, Void context) {
      TypeInfoProtos.TypeInfo.Category category;
      // The integer and floating-point types are singletons, so identity comparison picks the
      // category.
      if (t == IntegerType.TINYINT) {
        category = TypeInfoProtos.TypeInfo.Category.TINYINT;
      } else if (t == IntegerType.SMALLINT) {
        category = TypeInfoProtos.TypeInfo.Category.SMALLINT;
      } else if (t == IntegerType.INT) {
        category = TypeInfoProtos.TypeInfo.Category.INT;
      } else if (t == IntegerType.BIGINT) {
        category = TypeInfoProtos.TypeInfo.Category.BIGINT;
      } else {
        assert false;
        return null;
      }

      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(category);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(FloatingPointType t, Void context) {
      TypeInfoProtos.TypeInfo.Category category;
      if (t == FloatingPointType.FLOAT) {
        category = TypeInfoProtos.TypeInfo.Category.FLOAT;
      } else if (t == FloatingPointType.DOUBLE) {
        category = TypeInfoProtos.TypeInfo.Category.DOUBLE;
      } else {
        assert false;
        return null;
      }

      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(category);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(DecimalType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.DECIMAL)
          .setDecimalTypeInfo(
              TypeInfoProtos.TypeInfo.DecimalTypeInfo.newBuilder()
                  .setPrecision(t.getPrecision())
                  .setScale(t.getScale())
          );
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(DateType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.DATE);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(DateTimeType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.DATETIME);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(TimestampType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.TIMESTAMP);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(IntervalYearMonthType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.INTERVAL_YEAR_MONTH);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(IntervalDayTimeType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.INTERVAL_DAY_TIME);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(StringType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.STRING);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(CharType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.CHAR)
          .setCharTypeInfo(TypeInfoProtos.TypeInfo.CharTypeInfo.newBuilder().setLength(t.getLength()));
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(VarCharType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.VARCHAR)
          .setVarCharTypeInfo(TypeInfoProtos.TypeInfo.VarCharTypeInfo.newBuilder().setLength(t.getLength()));
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(BooleanType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.BOOLEAN);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(BinaryType t, Void context) {
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.BINARY);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(VoidType t, Void context) {
      // void is treated as STRING
      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.STRING);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(AnyType t, Void context) {
      assert false;
      return null;
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(SimpleStructType t, Void context) {
      TypeInfoProtos.TypeInfo.StructTypeInfo.Builder sb = TypeInfoProtos.TypeInfo.StructTypeInfo.newBuilder();
      // Struct fields are converted by position through convertType(Type), so nested structs and
      // generics recurse through this same visitor.
      for (int i = 0; i < t.getFieldCount(); i++) {
        String fieldName = t.getFieldName(i);
        Type fieldType = t.getFieldType(i);
        sb.addFields(TypeInfoProtos.TypeInfo.StructTypeInfo.Field.newBuilder()
                         .setName(fieldName)
                         .setType(ConvertUtils.convertType(fieldType))
        );
      }

      return TypeInfoProtos.TypeInfo.newBuilder().setCategory(TypeInfoProtos.TypeInfo.Category.STRUCT)
          .setStructTypeInfo(sb);
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(TypeParameter t, Void context) {
      assert false;
      return null;
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(BuiltInArrayTypeDefinition t, Void context) {
      assert false;
      return null;
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(BuiltInMapTypeDefinition t, Void context) {
      assert false;
      return null;
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(InstantiatedGenericType t, Void context) {
      // Only the built-in map and array definitions are known, matched by exact class; map type
      // arguments are key then value, and an array's first argument is its element type.
      if (t.getGenericTypeDefinition().getClass() == BuiltInMapTypeDefinition.class) {
        TypeInfoProtos.TypeInfo.Builder keyType =
            ConvertUtils.convertType(t.getTypeArguments().get(0));
        TypeInfoProtos.TypeInfo.Builder valueType =
            ConvertUtils.convertType(t.getTypeArguments().get(1));
        return TypeInfoProtos.TypeInfo.newBuilder()
                  .setCategory(TypeInfoProtos.TypeInfo.Category.MAP)
                  .setMapTypeInfo(
                      TypeInfoProtos.TypeInfo.MapTypeInfo.newBuilder()
                          .setKeyType(keyType)
                          .setValueType(valueType))
            ;
      } else if (t.getGenericTypeDefinition().getClass() == BuiltInArrayTypeDefinition.class) {
        return TypeInfoProtos.TypeInfo.newBuilder()
                  .setCategory(TypeInfoProtos.TypeInfo.Category.ARRAY)
                  .setArrayTypeInfo(
                      TypeInfoProtos.TypeInfo.ArrayTypeInfo.newBuilder()
                          .setElementType(ConvertUtils.convertType(t.getTypeArguments().get(0))))
            ;
      } else {
        // other generic types are not supported
        return null;
      }
    }

    @Override
    public TypeInfoProtos.TypeInfo.Builder visit(ErrorType t, Void context) {
      assert false;
      return null;
    }
  };

  /**
   * Narrows a structured TypeInfo to the flat enum, losing lengths, precision and struct fields.
   */
  public static TypesProtos.Type lotType(TypeInfoProtos.TypeInfo typeInfo) {
    return lotType(typeInfo.toBuilder());
  }

  public static TypesProtos.Type lotType(TypeInfoProtos.TypeInfo.Builder typeInfo) {
    switch (typeInfo.getCategory()) {
      case ARRAY: {
        // Composite names are built by joining the element names, so ARRAY<DOUBLE> gives
        // "ArrayDouble"; when the joined name is not an enum constant, valueOf throws
        // IllegalArgumentException and ArrayInteger is returned.
        String typeName = "Array" + lotType(typeInfo.getArrayTypeInfo().getElementType()).toString();
        try {
          return TypesProtos.Type.valueOf(typeName);
        } catch (IllegalArgumentException iae) {
          return TypesProtos.Type.ArrayInteger;
        }
      }
      case MAP: {
        // Map names join the key and value names, so MAP<STRING, DATE> gives "MapStringDatetime";
        // a name the enum lacks falls back to MapIntegerInteger in the same way.
        String typeName = "Map" + lotType(typeInfo.getMapTypeInfo().getKeyType()).toString() +
                              lotType(typeInfo.getMapTypeInfo().getValueType()).toString();
        try {
          return TypesProtos.Type.valueOf(typeName);
        } catch (IllegalArgumentException e) {
          return TypesProtos.Type.MapIntegerInteger;
        }
      }
      // Character, binary, struct and void categories all collapse to String; intervals and every
      // integer width collapse to Integer, and every date and time kind to Datetime.
      case STRING:
      case VARCHAR:
      case CHAR:
      case BINARY:
        return TypesProtos.Type.String;
      case DECIMAL:
        return TypesProtos.Type.Decimal;
      case STRUCT:
        return TypesProtos.Type.String;
      case INTERVAL_DAY_TIME:
      case INTERVAL_YEAR_MONTH:
        return TypesProtos.Type.Integer;
      case TINYINT:
      case SMALLINT:
      case INT:
      case BIGINT:
        return TypesProtos.Type.Integer;
      case FLOAT:
      case DOUBLE:
        return TypesProtos.Type.Double;
      case DATETIME:
      case DATE:
      case TIMESTAMP:
        return TypesProtos.Type.Datetime;
      case BOOLEAN:
        return TypesProtos.Type.Bool;
      case VOID:
        return TypesProtos.Type.String;
    }

    // Only a category with no case reaches this point; it asserts and yields null.
    assert false;
    return null;
  }

  /**
   * Runs the TO_TYPE_INFO visitor; callers get a builder they may still change before building it.
   */
  public static TypeInfoProtos.TypeInfo.Builder convertType(Type type) {
    TypeInfoProtos.TypeInfo.Builder typeInfo = type.accept(TO_TYPE_INFO, null);
    assert typeInfo != null;
    return typeInfo;
  }

  /**
   * Rebuilds the compiler Type from a TypeInfo, recursing into array elements, map keys and
   * values, and struct fields; categories without a case, VOID among them, throw.
   */
  public static Type convertType(TypeInfoProtos.TypeInfo ti) {
    switch (ti.getCategory()) {
      case ARRAY: {
        TypeInfoProtos.TypeInfo.ArrayTypeInfo ati = ti.getArrayTypeInfo();
        return BuiltInArrayTypeDefinition.getInstance().
            instantiate(convertType(ati.getElementType()));
      }
      case MAP: {
        TypeInfoProtos.TypeInfo.MapTypeInfo mti = ti.getMapTypeInfo();
        return BuiltInMapTypeDefinition.getInstance().
            instantiate(convertType(mti.getKeyType()), convertType(mti.getValueType()));
      }
      case CHAR: {
        TypeInfoProtos.TypeInfo.CharTypeInfo cti = ti.getCharTypeInfo();
        return new CharType(cti.getLength());
      }
      case VARCHAR: {
        TypeInfoProtos.TypeInfo.VarCharTypeInfo vti = ti.getVarCharTypeInfo();
        return new VarCharType(vti.getLength());
      }
      case DECIMAL: {
        TypeInfoProtos.TypeInfo.DecimalTypeInfo dti = ti.getDecimalTypeInfo();
        return DecimalType.create(
            dti.getPrecision(),
            dti.getScale()
        );
      }
      case STRUCT: {
        TypeInfoProtos.TypeInfo.StructTypeInfo sti = ti.getStructTypeInfo();
        List<String> fieldNames = new ArrayList<>(sti.getFieldsCount());
        List<com.aliyun.odps.compiler.type.Type> fieldTypes = new ArrayList<>(sti.getFieldsCount());
        for (TypeInfoProtos.TypeInfo.StructTypeInfo.Field field : sti.getFieldsList()) {
          fieldNames.add(field.getName());
          fieldTypes.add(ConvertUtils.convertType(field.getType()));
        }
        return new SimpleStructType(fieldNames, fieldTypes);
      }
      case INTERVAL_YEAR_MONTH:
        return PrimitiveTypes.INTERVAL_YEAR_MONTH;
      case INTERVAL_DAY_TIME:
        return PrimitiveTypes.INTERVAL_DAY_TIME;
      case STRING:
        return PrimitiveTypes.STRING;
      case TINYINT:
        return PrimitiveTypes.TINYINT;
      case SMALLINT:
        return PrimitiveTypes.SMALLINT;
      case INT:
        return PrimitiveTypes.INT;
      case BIGINT:
        return PrimitiveTypes.BIGINT;
      case FLOAT:
        return PrimitiveTypes.FLOAT;
      case DOUBLE:
        return PrimitiveTypes.DOUBLE;
      case DATE:
        return PrimitiveTypes.DATE;
      case DATETIME:
        return PrimitiveTypes.DATETIME;
      case TIMESTAMP:
        return PrimitiveTypes.TIMESTAMP;
      case BOOLEAN:
        return PrimitiveTypes.BOOLEAN;
      case BINARY:
        return PrimitiveTypes.BINARY;
      default:
        throw new RuntimeException("Unknown built-in type " + ti.getCategory());
    }
  }

  /**
   * Pairs of key and value type names for which the flat enum has a map constant: keys BIGINT,
   * VARCHAR, TIMESTAMP or DECIMAL, each with values BIGINT, VARCHAR, TIMESTAMP, DECIMAL, BOOLEAN
   * or DOUBLE, 24 entries, with TIMESTAMP named Datetime in the enum.
   */
  private static final ImmutableTable<SqlTypeName, SqlTypeName, TypesProtos.Type> maptypeDict =
      ImmutableTable.<SqlTypeName, SqlTypeName, TypesProtos.Type>builder()
    .put(SqlTypeName.BIGINT, SqlTypeName.BIGINT, TypesProtos.Type.MapIntegerInteger)
    .put(SqlTypeName.BIGINT, SqlTypeName.VARCHAR, TypesProtos.Type.MapIntegerString)
    .put(SqlTypeName.BIGINT, SqlTypeName.TIMESTAMP, TypesProtos.Type.MapIntegerDatetime)
    .put(SqlTypeName.BIGINT, SqlTypeName.DECIMAL, TypesProtos.Type.MapIntegerDecimal)
    .put(SqlTypeName.BIGINT, SqlTypeName.BOOLEAN, TypesProtos.Type.MapIntegerBool)
    .put(SqlTypeName.BIGINT, SqlTypeName.DOUBLE, TypesProtos.Type.MapIntegerDouble)
    .put(SqlTypeName.VARCHAR, SqlTypeName.BIGINT, TypesProtos.Type.MapStringInteger)
    .put(SqlTypeName.VARCHAR, SqlTypeName.VARCHAR, TypesProtos.Type.MapStringString)
    .put(SqlTypeName.VARCHAR, SqlTypeName.TIMESTAMP, TypesProtos.Type.MapStringDatetime)
    .put(SqlTypeName.VARCHAR, SqlTypeName.DECIMAL, TypesProtos.Type.MapStringDecimal)
    .put(SqlTypeName.VARCHAR, SqlTypeName.BOOLEAN, TypesProtos.Type.MapStringBool)
    .put(SqlTypeName.VARCHAR, SqlTypeName.DOUBLE, TypesProtos.Type.MapStringDouble)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.BIGINT, TypesProtos.Type.MapDatetimeInteger)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.VARCHAR, TypesProtos.Type.MapDatetimeString)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.TIMESTAMP, TypesProtos.Type.MapDatetimeDatetime)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.DECIMAL, TypesProtos.Type.MapDatetimeDecimal)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.BOOLEAN, TypesProtos.Type.MapDatetimeBool)
    .put(SqlTypeName.TIMESTAMP, SqlTypeName.DOUBLE, TypesProtos.Type.MapDatetimeDouble)
    .put(SqlTypeName.DECIMAL, SqlTypeName.BIGINT, TypesProtos.Type.MapDecimalInteger)
    .put(SqlTypeName.DECIMAL, SqlTypeName.VARCHAR, TypesProtos.Type.MapDecimalString)
    .put(SqlTypeName.DECIMAL, SqlTypeName.TIMESTAMP, TypesProtos.Type.MapDecimalDatetime)
    .put(SqlTypeName.DECIMAL, SqlTypeName.DECIMAL, TypesProtos.Type.MapDecimalDecimal)
    .put(SqlTypeName.DECIMAL, SqlTypeName.BOOLEAN, TypesProtos.Type.MapDecimalBool)
    .put(SqlTypeName.DECIMAL, SqlTypeName.DOUBLE, TypesProtos.Type.MapDecimalDouble)
    .build();

  /**
   * Picks the runtime class for values of a Calcite type: Java-class types report their own class,
   * ANY gives Object, and every other type goes through its TypeUtil category to a boxed or data
   * class.
   */
  public static Class<?> convertToJavaClass(RelDataType type) {
    if (type instanceof RelDataTypeFactoryImpl.JavaType) {
      return ((RelDataTypeFactoryImpl.JavaType)(type)).getJavaClass();
    }

    SqlTypeName sqlTypeName = type.getSqlTypeName();
    if (sqlTypeName == SqlTypeName.ANY) {
      return Object.class;
    }

    int precision = type.getPrecision();
    int scale = type.getScale();
    TypeUtil.Entry e = TypeUtil.getType(sqlTypeName, precision, scale);

    if(e == null) {
      throw new UnsupportedOperationException("Unsupported type:" + type);
    }
    // Composite categories map to the plain collection interfaces or the data classes Char,
    // Varchar and Struct, and integers map to the boxed class of their exact width.
    switch (e.getProtoCategory()) {
      case ARRAY:
        return List.class;
      case MAP:
        return Map.class;
      case CHAR:
        return Char.class;
      case VARCHAR:
        return Varchar.class;
      case DECIMAL:
        return BigDecimal.class;
      case STRUCT:
        return Struct.class;
      case INTERVAL_YEAR_MONTH:
        return IntervalYearMonth.class;
      case INTERVAL_DAY_TIME:
        return IntervalDayTime.class;
      case STRING:
        return String.class;
      case TINYINT:
        return Byte.class;
      case SMALLINT:
        return Short.class;
      case INT:
        return Integer.class;
      case BIGINT:
        return Long.class;
      case FLOAT:
        return Float.class;
      case DOUBLE:
        return Double.class;
      // DATE maps to java.sql.Date while DATETIME maps to java.util.Date, so the two are kept
      // apart by class.
      case DATE:
        return java.sql.Date.class;
      case DATETIME:
        return Date.class;
      case TIMESTAMP:
        return Timestamp.class;
      case BOOLEAN:
        return Boolean.class;
      case BINARY:
        return Binary.class;
    }

    // Only a category the switch does not list reaches here, and it is reported by name.
    throw new RuntimeException("Unknown built-in type " + e.getProtoCategory());
  }
}
