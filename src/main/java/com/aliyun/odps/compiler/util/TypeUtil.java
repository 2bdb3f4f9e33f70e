/*
 * Converts between the compiler's Type model and the ODPS type forms: type-name strings, the
 * OdpsType and UDF OdpsType enums, TypeInfo and serde ObjectInspectors. String parsing runs
 * through fromString0, which recurses into ARRAY, MAP and STRUCT bodies and uses findChar to find
 * separators that sit outside angle brackets and parentheses; any piece it cannot parse makes the
 * whole result null. The two visitor fields flatten each compiler type to an enum value, or to
 * null where there is no mapping, so that toOdpsType and toOdpsUdfType can throw. The reverse
 * conversions recurse through element, key, value and field types, and fixDecimalType rebuilds
 * nested types whose decimals have unknown or legacy precision.
 */
package com.aliyun.odps.compiler.util;

import com.aliyun.odps.OdpsType;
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
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.TupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.serde.objectinspector.ListObjectInspector;
import com.aliyun.odps.serde.objectinspector.MapObjectInspector;
import com.aliyun.odps.serde.objectinspector.ObjectInspector;
import com.aliyun.odps.serde.objectinspector.ObjectInspectorFactory;
import com.aliyun.odps.serde.objectinspector.PrimitiveObjectInspector;
import com.aliyun.odps.serde.objectinspector.StructField;
import com.aliyun.odps.serde.objectinspector.StructObjectInspector;
import com.aliyun.odps.serde.objectinspector.primitive.PrimitiveObjectInspectorFactory;
import com.aliyun.odps.type.ArrayTypeInfo;
import com.aliyun.odps.type.CharTypeInfo;
import com.aliyun.odps.type.DecimalTypeInfo;
import com.aliyun.odps.type.MapTypeInfo;
import com.aliyun.odps.type.StructTypeInfo;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.VarcharTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeUtil {

  //Some helper functions
  public static String types2Str(Type[] expected) {
    // Joins the types for a message: the first one, then the middle ones separated by commas, and
    // the last one after " or "; for example [A, B, C] gives "A,B or C", [A, B] gives "A or B" and
    // [A] gives "A".
    assert expected != null && expected.length > 0;
    StringBuilder buf = new StringBuilder(expected[0].toString());
    //Ignore the last parameter
    for (int i = 1; i < expected.length - 1; i++) {
      buf.append(',').append(expected[i]);
    }
    // With a single element the loop above does nothing and no " or " part is added, so the first
    // element is not repeated.
    if (expected.length >= 2) {
      buf.append(" or ").append(expected[expected.length - 1]);
    }
    return buf.toString();
  }

  /**
   * Flattens a compiler type to the coarse OdpsType enum, so several types share one value; null
   * means there is no mapping, and toOdpsType turns that into an exception.
   */
  static TypeVisitor<OdpsType, Void> TO_ODPS_TYPE = new TypeVisitor<OdpsType, Void>() {
    @Override
    public OdpsType visit(IntegerType t, Void aVoid) {
      return OdpsType.BIGINT;
    }

    @Override
    public OdpsType visit(FloatingPointType t, Void aVoid) {
      return OdpsType.DOUBLE;
    }

    @Override
    public OdpsType visit(DecimalType t, Void aVoid) {
      return OdpsType.DECIMAL;
    }

    // DATE and TIMESTAMP both collapse to DATETIME, so the date-only or sub-second nature of the
    // type is not kept.
    @Override
    public OdpsType visit(DateType t, Void aVoid) {
      return OdpsType.DATETIME;
    }

    @Override
    public OdpsType visit(DateTimeType t, Void aVoid) {
      return OdpsType.DATETIME;
    }

    @Override
    public OdpsType visit(TimestampType t, Void aVoid) {
      return OdpsType.DATETIME;
    }

    // Both interval kinds are reported as BIGINT.
    @Override
    public OdpsType visit(IntervalYearMonthType t, Void aVoid) {
      return OdpsType.BIGINT;
    }

    @Override
    public OdpsType visit(IntervalDayTimeType t, Void aVoid) {
      return OdpsType.BIGINT;
    }

    @Override
    public OdpsType visit(StringType t, Void aVoid) {
      return OdpsType.STRING;
    }

    @Override
    public OdpsType visit(CharType t, Void aVoid) {
      return OdpsType.STRING;
    }

    @Override
    public OdpsType visit(VarCharType t, Void aVoid) {
      return OdpsType.STRING;
    }

    @Override
    public OdpsType visit(BooleanType t, Void aVoid) {
      return OdpsType.BOOLEAN;
    }

    // Binary data is reported as STRING, the same as CHAR, VARCHAR and struct types.
    @Override
    public OdpsType visit(BinaryType t, Void aVoid) {
      return OdpsType.STRING;
    }

    // Void, any, type parameters, generic definitions and error types return null, which makes
    // toOdpsType throw.
    @Override
    public OdpsType visit(VoidType t, Void aVoid) {
      return null;
    }

    @Override
    public OdpsType visit(AnyType t, Void aVoid) {
      return null;
    }

    @Override
    public OdpsType visit(SimpleStructType t, Void aVoid) {
      return OdpsType.STRING;
    }

    @Override
    public OdpsType visit(TypeParameter t, Void aVoid) {
      return null;
    }

    @Override
    public OdpsType visit(BuiltInArrayTypeDefinition t, Void aVoid) {
      return null;
    }

    @Override
    public OdpsType visit(BuiltInMapTypeDefinition t, Void aVoid) {
      return null;
    }

    // Only instantiations of the built-in array and map definitions map, to ARRAY or MAP; their
    // type arguments are not carried over, and any other generic definition returns null.
    @Override
    public OdpsType visit(InstantiatedGenericType t, Void aVoid) {
      Type genericTypeDef = t.getGenericTypeDefinition();
      if (genericTypeDef instanceof BuiltInArrayTypeDefinition) {
        return OdpsType.ARRAY;
      }
      if (genericTypeDef instanceof BuiltInMapTypeDefinition) {
        return OdpsType.MAP;
      }
      return null;
    }

    @Override
    public OdpsType visit(ErrorType t, Void aVoid) {
      return null;
    }
  };

  /**
   * Entry point for parsing a type name such as "array<decimal(10,2)>": the whole string is
   * uppercased, struct field names included, because the prefix checks in fromString0 are
   * case-sensitive.
   */
  public static Type fromString(String value) {
    assert value != null;
    value = value.toUpperCase();
    return fromString0(value);
  }

  /**
   * Parses a table schema of the form "name TYPE, name TYPE" into a struct type, or returns null
   * if any column type cannot be parsed. Unlike fromString, the text is not uppercased first, so
   * type keywords must already be in upper case; column names keep their case.
   */
  public static Type getStructTypeFromTableSchemaString(String value) {
    assert value != null;
    // The extra trailing comma lets the last column end at a comma, just like the others.
    String fieldsStr = value + ",";

    List<String> names = new ArrayList<String>();
    List<Type> types = new ArrayList<Type>();

    int fieldStart = 0;
    int comma = findChar(',', fieldsStr, fieldStart, fieldsStr.length());
    // findChar returns -1 when no top-level comma remains, which ends the loop; a comma at index 0
    // also ends it.
    while (comma > 0) {
      // Leading spaces after a comma are skipped, so the first space found next is the one between
      // the column name and its type.
      while (fieldsStr.charAt(fieldStart) == ' ') {
        fieldStart++;
      }
      // Each column must contain a space after its name. For "a BIGINT, b MAP<STRING,BIGINT>" the
      // first column ends at the comma after BIGINT; in the second, the comma inside the angle
      // brackets is skipped, giving name "b" and type "MAP<STRING,BIGINT>".
      int space = findChar(' ', fieldsStr, fieldStart, comma);
      names.add(fieldsStr.substring(fieldStart, space).trim());
      Type type = fromString0(fieldsStr.substring(space + 1, comma));
      if (type == null) {
        return null;
      } else {
        types.add(type);
      }

      fieldStart = comma + 1;
      comma = findChar(',', fieldsStr, fieldStart, fieldsStr.length());
    }

    return new SimpleStructType(names, types);
  }

  /**
   * Applied with matches(), so each pattern must cover the whole trimmed text; spaces are allowed
   * around the parentheses and numbers, as in "CHAR ( 10 )".
   */
  private static final Pattern CharPattern = Pattern.compile("CHAR *\\( *([0-9]+) *\\)");
  private static final Pattern VarCharPattern = Pattern.compile("VARCHAR *\\( *([0-9]+) *\\)");
  private static final Pattern DecimalPattern =
      Pattern.compile("DECIMAL *\\( *([0-9]+) *, *([0-9]+) *\\)");

  /**
   * A DECIMAL written without parentheses gets precision 54 and scale 18, and a TypeInfo with
   * exactly that pair maps back to DecimalType.DECIMAL_LEGACY. Decimals coming from enum values or
   * object inspectors get precision 38 and scale 18.
   */
  public static final int LEGACY_DEFAULT_DECIMAL_PRECISION = 54;
  public static final int DEFAULT_DECIMAL_PRECISION = 38;
  public static final int DEFAULT_DECIMAL_SCALE = 18;

  /**
   * Recursive parser over uppercase text. It dispatches on the DECIMAL, ARRAY, MAP and STRUCT
   * prefixes and otherwise tries primitive names and the CHAR, VARCHAR and interval forms; null
   * means the text was not understood.
   */
  public static Type fromString0(String value) {
    value = value.trim();
    if (value.startsWith("DECIMAL")) {
      int lbrace = value.indexOf('(');
      int precision, scale;
      // The DECIMAL prefix puts any "(" at index 7 or later, so a positive index means parentheses
      // are present.
      if (lbrace > 0) {
        int start = lbrace + 1;
        int end = value.lastIndexOf(")");
        if (end == -1) {
          return null;
        }
        // Both precision and scale are required inside the parentheses. For "DECIMAL(10, 2)",
        // start is 8, end is 13 and the comma is at 10, so precision parses from "10" and scale
        // from " 2" after trimming.
        int dot = findChar(',', value, start, end);
        precision = Integer.parseInt(value.substring(start, dot).trim());
        scale = Integer.parseInt(value.substring(dot + 1, end).trim());
      } else {
        // A bare DECIMAL takes the legacy default of precision 54 and scale 18.
        precision = LEGACY_DEFAULT_DECIMAL_PRECISION;
        scale = DEFAULT_DECIMAL_SCALE;
      }
      return DecimalType.create(precision, scale);
    } else if (value.startsWith("ARRAY")) {
      // The body runs from the first "<" to the last ">", so nested brackets stay inside it; start
      // is 0 only when indexOf found no "<".
      int start = value.indexOf("<") + 1;
      int end = value.lastIndexOf(">");
      if (start == 0 || end == -1) {
        return null;
      }

      Type type = fromString0(value.substring(start, end));
      if (type == null) {
        return null;
      }
      return BuiltInArrayTypeDefinition.getInstance().instantiate(type);

    } else if (value.startsWith("MAP")) {
      int start = value.indexOf("<") + 1;
      int end = value.lastIndexOf(">");
      if (start == 0 || end == -1) {
        return null;
      }

      // Key and value are split at the first top-level comma. For "MAP<STRING,ARRAY<BIGINT>>" the
      // comma at index 10 gives key "STRING" and value "ARRAY<BIGINT>". Either part failing to
      // parse makes the whole map null.
      int dot = findChar(',', value, start, end);
      Type kType = fromString0(value.substring(start, dot));
      Type vType = fromString0(value.substring(dot + 1, end));
      if (kType == null || vType == null) {
        return null;
      }
      return BuiltInMapTypeDefinition.getInstance().instantiate((Arrays.asList(kType, vType)));

    } else if (value.startsWith("STRUCT")) {
      int start = value.indexOf("<") + 1;
      int end = value.lastIndexOf(">");
      if (start == 0 || end == -1) {
        return null;
      }

      // Fields are "name:TYPE" pairs separated by top-level commas; a trailing comma is added so
      // the last field ends like the others.
      String fieldsStr = value.substring(start, end) + ",";

      List<String> names = new ArrayList<String>();
      List<Type> types = new ArrayList<Type>();

      int fieldStart = 0;
      int comma = findChar(',', fieldsStr, fieldStart, fieldsStr.length());
      // For "STRUCT<>" the text is only ",", the first comma is at index 0 and the loop is
      // skipped, so the result is a struct with no fields.
      while (comma > 0) {
        // The name ends at the first top-level colon, so colons inside a nested field type do not
        // split it.
        int colon = findChar(':', fieldsStr, fieldStart, comma);
        names.add(fieldsStr.substring(fieldStart, colon).trim());
        Type type = fromString0(fieldsStr.substring(colon + 1, comma));
        if (type == null) {
          return null;
        } else {
          types.add(type);
        }

        fieldStart = comma + 1;
        comma = findChar(',', fieldsStr, fieldStart, fieldsStr.length());
      }

      return new SimpleStructType(names, types);
    } else {
      // Names the primitive table knows are returned directly; the parameterized and interval
      // forms below are tried only when that lookup gives null.
      Type ret = PrimitiveTypes.valueOf(value.toUpperCase());
      if (ret == null) {
        // CHAR is tested before VARCHAR, but matches() needs the whole text, so "VARCHAR(5)" does
        // not match CharPattern and still reaches the VARCHAR check.
        Matcher matcher = CharPattern.matcher(value);
        if (matcher.matches()) {
          int length = Integer.parseInt(matcher.group(1));
          return new CharType(length);
        }

        matcher = VarCharPattern.matcher(value);
        if (matcher.matches()) {
          int length = Integer.parseInt(matcher.group(1));
          return new VarCharType(length);
        }

        matcher = DecimalPattern.matcher(value);
        if (matcher.matches()) {
          int prec = Integer.parseInt(matcher.group(1));
          int scale = Integer.parseInt(matcher.group(2));
          return DecimalType.create(prec, scale);
        }

        // Both the spaced and the underscored spelling are accepted for each interval type.
        if (value.equals("INTERVAL DAY TIME") || value.equals("INTERVAL_DAY_TIME")) {
          return PrimitiveTypes.INTERVAL_DAY_TIME;
        }

        if (value.equals("INTERVAL YEAR MONTH") || value.equals("INTERVAL_YEAR_MONTH")) {
          return PrimitiveTypes.INTERVAL_YEAR_MONTH;
        }
      }
      // Still null here when no form matched, which callers such as
      // getStructTypeFromTableSchemaString pass on as null.
      return ret;
    }
  }

  /**
   * Returns the first index in [start, end) holding chr2Find while both the angle-bracket depth
   * and the parenthesis depth are zero, or -1 if there is none. The target is checked before the
   * depth is updated, so searching for a bracket character does not change the depth counts.
   */
  private static int findChar(char chr2Find, String value, int start, int end) {
    int parenthesisCnt = 0;
    int angleBracketCnt = 0;
    for (int i = start; i < end; ++i) {
      char chr = value.charAt(i);
      // A match inside "<...>" or "(...)" is skipped, which keeps the comma in "DECIMAL(10,2)" or
      // "MAP<A,B>" from splitting an enclosing list.
      if (chr == chr2Find) {
        if (angleBracketCnt == 0 && parenthesisCnt == 0) {
          return i;
        } else {
          continue;
        }
      }

      if (chr == '<') {
        angleBracketCnt += 1;
      } else if (chr == '>') {
        angleBracketCnt -= 1;
      } else if (chr == '(') {
        parenthesisCnt += 1;
      } else if (chr == ')') {
        parenthesisCnt -= 1;
      }
    }

    return -1;
  }

  /**
   * Throws a RuntimeException naming the type whenever the visitor finds no mapping, so callers
   * never receive null.
   */
  public static OdpsType toOdpsType(Type type) {
    OdpsType odpsType = type.accept(TO_ODPS_TYPE, null);
    if (odpsType == null) {
      throw new RuntimeException(type + " cannot convert to ODPS type");
    }
    return odpsType;
  }

  /**
   * Builds a compiler type from an enum value and, for ARRAY and MAP, the enum values of its type
   * arguments. Other enum values reach the default case and throw.
   */
  public static Type fromOdpsType(OdpsType odpsType, List<OdpsType> params) {
    switch (odpsType) {
      case BIGINT:
        return PrimitiveTypes.BIGINT;
      case DOUBLE:
        return PrimitiveTypes.DOUBLE;
      case BOOLEAN:
        return PrimitiveTypes.BOOLEAN;
      case DATETIME:
        return PrimitiveTypes.DATETIME;
      case STRING:
        return PrimitiveTypes.STRING;
      case DECIMAL:
        // The enum carries no precision, so DECIMAL gets precision 38 and scale 18.
        return DecimalType.create(DEFAULT_DECIMAL_PRECISION, DEFAULT_DECIMAL_SCALE);
      case ARRAY: {
        if (params == null) {
          throw new RuntimeException("ARRAY type should have 1 type parameter " +
              "but actually has nothing");
        }

        if (params.size() != 1) {
          throw new RuntimeException("ARRAY type should have 1 type parameter " +
              "but actually have " + params.size());
        }

        // The element is converted with null params, so a nested ARRAY or MAP element throws; for
        // example ARRAY with [BIGINT] works, but ARRAY with [MAP] fails in the MAP case.
        return BuiltInArrayTypeDefinition.getInstance().
            instantiate(fromOdpsType(params.get(0), null));
      }

      case MAP: {
        if (params == null) {
          throw new RuntimeException("MAP type should have 2 generic type parameter " +
              "but actually has nothing");
        }

        if (params.size() != 2) {
          throw new RuntimeException("MAP type should have 2 generic type parameter " +
              "but actually have " + params.size());
        }

        // Key and value are converted with null params as well, so they must be flat types.
        return BuiltInMapTypeDefinition.getInstance().
            instantiate(fromOdpsType(params.get(0), null), fromOdpsType(params.get(1), null));
      }

      default:
        throw new RuntimeException("Unknown built-in type " + odpsType);
    }
  }

  /**
   * Conversion to TypeInfo is left entirely to OdpsTypeInfoConverter.
   */
  public static TypeInfo toOdpsTypeInfo(Type type) {
    return OdpsTypeInfoConverter.convert(type);
  }

  /**
   * Recursive conversion from TypeInfo. It covers more types than the enum overload and keeps
   * decimal precision and scale and char lengths. Each cast below relies on the TypeInfo subclass
   * matching the value returned by getOdpsType.
   */
  public static Type fromOdpsType(TypeInfo ti) {
    switch (ti.getOdpsType()) {
      case BIGINT:
        return PrimitiveTypes.BIGINT;
      case DOUBLE:
        return PrimitiveTypes.DOUBLE;
      case BOOLEAN:
        return PrimitiveTypes.BOOLEAN;
      case DATETIME:
        return PrimitiveTypes.DATETIME;
      case STRING:
        return PrimitiveTypes.STRING;
      case DECIMAL: {
        DecimalTypeInfo dti = (DecimalTypeInfo) ti;

        int precision = dti.getPrecision();
        int scale = dti.getScale();
        // Exactly precision 54 with scale 18 maps to the DECIMAL_LEGACY constant instead of a
        // newly created decimal, so it is treated as the legacy decimal, for example by
        // fixDecimalType.
        if (precision == LEGACY_DEFAULT_DECIMAL_PRECISION && scale == DEFAULT_DECIMAL_SCALE) {
          return DecimalType.DECIMAL_LEGACY;
        }

        return DecimalType.create(precision, scale);
      }

      case ARRAY: {
        ArrayTypeInfo ati = (ArrayTypeInfo) ti;
        return BuiltInArrayTypeDefinition.getInstance().instantiate(
            fromOdpsType(ati.getElementTypeInfo()));
      }

      case MAP: {
        MapTypeInfo mti = (MapTypeInfo) ti;
        return BuiltInMapTypeDefinition.getInstance().instantiate(
            fromOdpsType(mti.getKeyTypeInfo()),
            fromOdpsType(mti.getValueTypeInfo()));
      }

      case TINYINT:
        return PrimitiveTypes.TINYINT;

      case SMALLINT:
        return PrimitiveTypes.SMALLINT;

      case INT:
        return PrimitiveTypes.INT;

      case FLOAT:
        return PrimitiveTypes.FLOAT;

      case DATE:
        return PrimitiveTypes.DATE;

      case TIMESTAMP:
        return PrimitiveTypes.TIMESTAMP;

      case CHAR: {
        CharTypeInfo cti = (CharTypeInfo) ti;
        return new CharType(cti.getLength());
      }

      case VARCHAR: {
        VarcharTypeInfo vti = (VarcharTypeInfo) ti;
        return new VarCharType(vti.getLength());
      }

      case BINARY:
        return PrimitiveTypes.BINARY;

      case INTERVAL_DAY_TIME:
        return PrimitiveTypes.INTERVAL_DAY_TIME;

      case INTERVAL_YEAR_MONTH:
        return PrimitiveTypes.INTERVAL_YEAR_MONTH;

      // Field types are converted one by one in order, and the field names are passed through
      // unchanged, so names and types stay paired by index.
      case STRUCT: {
        StructTypeInfo sti = (StructTypeInfo) ti;
        List<Type> fieldTypes = new ArrayList<Type>(sti.getFieldTypeInfos().size());
        for (TypeInfo fti : sti.getFieldTypeInfos()) {
          fieldTypes.add(fromOdpsType(fti));
        }
        return new SimpleStructType(sti.getFieldNames(), fieldTypes);
      }

      // Any TypeInfo kind not listed above throws.
      default:
        throw new RuntimeException("Unknown built-in type " + ti.getOdpsType());
    }
  }

  /**
   * 找到type中的decimal字段，把他们替换成replacement decimal
   */
  public static Type fixDecimalType(Type type, DecimalType replacement) {
    // Returns null when nothing in the type needed replacing, so a non-null result always marks a
    // change and callers must keep the input on null. Only the unknown-precision decimal (matched
    // by identity) and the legacy decimal (matched by equals) are replaced; decimals with any
    // other precision are left alone.
    assert type != null && replacement != null;

    Type fixed = null;
    if (type == DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE ||
        type.equals(DecimalType.DECIMAL_LEGACY)) {
      fixed = replacement;
    } else if (type instanceof InstantiatedGenericType) {
      InstantiatedGenericType genericType = (InstantiatedGenericType) type;
      Type genericTypeDef = genericType.getGenericTypeDefinition();

      if (genericTypeDef instanceof BuiltInArrayTypeDefinition) {
        assert genericType.getTypeArguments().size() == 1;
        Type elementType = type.getTypeArguments().get(0);
        Type fixedElementType = fixDecimalType(elementType, replacement);
        // The array is rebuilt only when its element changed.
        if (fixedElementType != null) {
          fixed = genericTypeDef.instantiate(Collections.singletonList(fixedElementType));
        }

      } else if (genericTypeDef instanceof BuiltInMapTypeDefinition) {
        Type keyType = genericType.getTypeArguments().get(0);
        Type valueType = genericType.getTypeArguments().get(1);
        Type fixedKeyType = fixDecimalType(keyType, replacement);
        Type fixedValueType = fixDecimalType(valueType, replacement);

        // The map is rebuilt if either side changed, and the side that did not change keeps its
        // original type.
        if (fixedKeyType != null || fixedValueType != null) {
          if (fixedKeyType == null) {
            fixedKeyType = keyType;
          }

          if (fixedValueType == null) {
            fixedValueType = valueType;
          }

          fixed = genericTypeDef.instantiate(Arrays.asList(fixedKeyType, fixedValueType));
        }
      }
    } else if (type instanceof TupleType) {
      TupleType tupleType = (TupleType) type;
      List<Type> fixedFieldTypes = null;
      for (int i = 0; i < tupleType.getFieldCount(); ++i) {
        Type fieldType = tupleType.getFieldType(i);
        Type fixedFieldType = fixDecimalType(fieldType, replacement);
        // The new field list is created only at the first changed field, and the fields before it
        // are copied unchanged. For struct<a:BIGINT, b:legacy decimal, c:STRING>: i=0 adds
        // nothing, i=1 creates the list with a's type and adds the replacement, i=2 adds STRING.
        if (fixedFieldType != null && fixedFieldTypes == null) {
          fixedFieldTypes = new ArrayList<Type>(tupleType.getFieldCount());
          for (int j = 0; j < i; ++j) {
            fixedFieldTypes.add(tupleType.getFieldType(j));
          }
        }
        if (fixedFieldTypes != null) {
          fixedFieldTypes.add(i, (fixedFieldType != null) ? fixedFieldType : fieldType);
        }
      }
      if (fixedFieldTypes != null) {
        // A struct is rebuilt as a SimpleStructType with its field names; any other tuple becomes
        // a SimpleTupleType.
        if (type instanceof StructType) {
          fixed = new SimpleStructType(((StructType) type).getFieldNames(), fixedFieldTypes);
        } else {
          fixed = new SimpleTupleType(fixedFieldTypes);
        }
      }
    }
    return fixed;
  }

  /**
   * Maps the UDF type enum to a compiler type. DECIMAL gets precision 38 and scale 18, and
   * anything not listed throws IllegalArgumentException.
   */
  public static Type fromOdpsUdfType(com.aliyun.odps.udf.OdpsType odpsType) {
    switch (odpsType) {
      case BIGINT:
        return PrimitiveTypes.BIGINT;
      case DOUBLE:
        return PrimitiveTypes.DOUBLE;
      case BOOLEAN:
        return PrimitiveTypes.BOOLEAN;
      case DATETIME:
        return PrimitiveTypes.DATETIME;
      case STRING:
        return PrimitiveTypes.STRING;
      case DECIMAL:
        return DecimalType.create(DEFAULT_DECIMAL_PRECISION, DEFAULT_DECIMAL_SCALE);
      // IGNORE becomes a tuple of variable size whose fields are all STRING.
      case IGNORE:
        return new VariableSizeTupleType(PrimitiveTypes.STRING);
      default:
        throw new IllegalArgumentException("Unknown built-in type " + odpsType);
    }
  }

  /**
   * Builds a writable serde inspector for a compiler type, recursing into struct fields, array
   * elements and map keys and values. Any type not covered throws IllegalArgumentException.
   */
  public static com.aliyun.odps.serde.objectinspector.ObjectInspector toOdpsObjectInspector(
      Type type) {
    // Primitives are matched by identity with the PrimitiveTypes constants, so any other primitive
    // instance, such as INT or DATE, reaches the final throw.
    if (type == PrimitiveTypes.BIGINT) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.LONG);
    }
    if (type == PrimitiveTypes.STRING) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.STRING);
    }
    if (type == PrimitiveTypes.BOOLEAN) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.BOOLEAN);
    }
    if (type == PrimitiveTypes.DOUBLE) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.DOUBLE);
    }
    if (type == PrimitiveTypes.DATETIME) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.DATETIME);
    }
    // Every decimal maps to the same DECIMAL inspector, whatever its precision; reading it back
    // through fromOdpsObjectInspector gives precision 38 and scale 18.
    if (type instanceof DecimalType) {
      return PrimitiveObjectInspectorFactory
          .getPrimitiveWritableObjectInspector(PrimitiveObjectInspector.PrimitiveCategory.DECIMAL);
    }
    if (type instanceof StructType) {
      StructType struct = (StructType) type;
      List<com.aliyun.odps.serde.objectinspector.ObjectInspector> ois =
          new ArrayList<com.aliyun.odps.serde.objectinspector.ObjectInspector>();
      for (Type type1 : struct.getFieldTypes()) {
        ois.add(toOdpsObjectInspector(type1));
      }
      return ObjectInspectorFactory.getStandardStructObjectInspector(
          struct.getFieldNames(), ois);
    }
    // Only built-in array and map instantiations are handled; other generic types fall through to
    // the throw.
    if (type instanceof InstantiatedGenericType) {
      InstantiatedGenericType genericType = (InstantiatedGenericType) type;
      if (genericType.getGenericTypeDefinition() instanceof BuiltInArrayTypeDefinition) {
        assert genericType.getTypeArguments().size() == 1;
        return ObjectInspectorFactory.getStandardListObjectInspector(
            toOdpsObjectInspector(type.getTypeArguments().get(0)));
      }
      if (genericType.getGenericTypeDefinition() instanceof BuiltInMapTypeDefinition) {
        assert genericType.getTypeArguments().size() == 2;
        return ObjectInspectorFactory.getStandardMapObjectInspector(
            toOdpsObjectInspector(genericType.getTypeArguments().get(0)),
            toOdpsObjectInspector(genericType.getTypeArguments().get(1)));
      }
    }
    throw new IllegalArgumentException("cannot construct objectinspector with " + type);
  }


  /**
   * Inverse of toOdpsObjectInspector. It dispatches on the inspector category and recurses through
   * map key and value, list element and struct field inspectors.
   */
  public static Type fromOdpsObjectInspector(ObjectInspector objectInspector) {
    switch (objectInspector.getCategory()) {
      case PRIMITIVE:
        if (objectInspector instanceof PrimitiveObjectInspector) {
          return fromOdpsPrimitiveObjectInspectorCategory(
              ((PrimitiveObjectInspector) objectInspector).getPrimitiveCategory());
        }
        // A category whose inspector is not of the matching interface breaks out of the switch and
        // reaches the throw below.
        break;
      case MAP:
        if (objectInspector instanceof MapObjectInspector) {
          return BuiltInMapTypeDefinition.getInstance().instantiate(
              fromOdpsObjectInspector(((MapObjectInspector) objectInspector).getMapKeyObjectInspector()),
              fromOdpsObjectInspector(((MapObjectInspector) objectInspector).getMapValueObjectInspector()));
        }
        break;
      case LIST:
        if (objectInspector instanceof ListObjectInspector) {
          return BuiltInArrayTypeDefinition.getInstance().instantiate(
              fromOdpsObjectInspector(((ListObjectInspector) objectInspector).getListElementObjectInspector()));
        }
        break;
      case STRUCT:
        if (objectInspector instanceof StructObjectInspector) {
          StructObjectInspector structOi = (StructObjectInspector) objectInspector;
          List<? extends StructField> fields = structOi.getAllStructFieldRefs();
          List<Type> types = new ArrayList<Type>(fields.size());
          List<String> names = new ArrayList<String>(fields.size());
          for (StructField structField : fields) {
            names.add(structField.getFieldName());
            types.add(fromOdpsObjectInspector(structField.getFieldObjectInspector()));
          }
          return new SimpleStructType(names, types);
        }
        break;
      default:
        break;
    }
    // Reached for unsupported categories and for inspectors whose class does not match their
    // category.
    throw new IllegalArgumentException("Cannot convert to built-in type: " + objectInspector.getClass().getName());
  }

  /**
   * Only the six listed categories have a mapping; DECIMAL gets precision 38 and scale 18.
   */
  static Type fromOdpsPrimitiveObjectInspectorCategory(
      PrimitiveObjectInspector.PrimitiveCategory c) {
    switch (c) {
      case BOOLEAN:
        return BooleanType.BOOLEAN;
      case LONG:
        return IntegerType.BIGINT;
      case DOUBLE:
        return FloatingPointType.DOUBLE;
      case STRING:
        return StringType.STRING;
      case DATETIME:
        return DateTimeType.DATETIME;
      case DECIMAL:
        return DecimalType.create(DEFAULT_DECIMAL_PRECISION, DEFAULT_DECIMAL_SCALE);
    }
    // Any other category trips the assertion when assertions are enabled; otherwise null is
    // returned, and that null is passed up through fromOdpsObjectInspector.
    assert false;
    return null;
  }

  /**
   * Same flattening as TO_ODPS_TYPE, but for the UDF enum. It differs in that array and map
   * instantiations also return null, so toOdpsUdfType rejects them.
   */
  static TypeVisitor<com.aliyun.odps.udf.OdpsType, Void> TO_ODPS_UDF_TYPE =
      new TypeVisitor<com.aliyun.odps.udf.OdpsType, Void>() {
        @Override
        public com.aliyun.odps.udf.OdpsType visit(IntegerType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.BIGINT;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(FloatingPointType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.DOUBLE;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(DecimalType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.DECIMAL;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(DateType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.DATETIME;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(DateTimeType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.DATETIME;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(TimestampType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.DATETIME;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(IntervalYearMonthType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.BIGINT;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(IntervalDayTimeType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.BIGINT;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(StringType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.STRING;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(CharType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.STRING;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(VarCharType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.STRING;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(BooleanType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.BOOLEAN;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(BinaryType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.STRING;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(VoidType t, Void aVoid) {
          return null;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(AnyType t, Void aVoid) {
          return null;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(SimpleStructType t, Void aVoid) {
          return com.aliyun.odps.udf.OdpsType.STRING;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(TypeParameter t, Void aVoid) {
          return null;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(BuiltInArrayTypeDefinition t, Void aVoid) {
          return null;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(BuiltInMapTypeDefinition t, Void aVoid) {
          return null;
        }

        // Every generic instantiation, arrays and maps included, has no UDF mapping.
        @Override
        public com.aliyun.odps.udf.OdpsType visit(InstantiatedGenericType t, Void aVoid) {
          return null;
        }

        @Override
        public com.aliyun.odps.udf.OdpsType visit(ErrorType t, Void aVoid) {
          return null;
        }
      };

  /**
   * Throws a RuntimeException naming the type when TO_ODPS_UDF_TYPE finds no mapping, for example
   * for any array or map.
   */
  public static com.aliyun.odps.udf.OdpsType toOdpsUdfType(Type type) {
    com.aliyun.odps.udf.OdpsType odpsType = type.accept(TO_ODPS_UDF_TYPE, null);
    if (odpsType == null) {
      throw new RuntimeException(type + " cannot convert to ODPS UDF type");
    }
    return odpsType;
  }

}
