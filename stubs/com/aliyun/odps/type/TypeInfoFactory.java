// Stand-in for the compute-service SDK's TypeInfo factory (outside code). Type names are printed
// upper-case: BIGINT, DECIMAL(10,2), VARCHAR(10), ARRAY<STRING>, MAP<STRING,BIGINT>,
// STRUCT<a:INT,b:STRING>. A DECIMAL without parameters is the legacy decimal (precision 54, scale 18).
package com.aliyun.odps.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.aliyun.odps.OdpsType;

public class TypeInfoFactory {

  static final int LEGACY_DECIMAL_PRECISION = 54;
  static final int LEGACY_DECIMAL_SCALE = 18;
  static final int MAX_DECIMAL_PRECISION = 38;
  static final int MAX_CHAR_LENGTH = 255;
  static final int MAX_VARCHAR_LENGTH = 65535;

  private static final Map<OdpsType, TypeInfo> PRIMITIVES = new EnumMap<OdpsType, TypeInfo>(OdpsType.class);

  static {
    for (OdpsType t : OdpsType.values()) {
      switch (t) {
        case ARRAY:
        case MAP:
        case STRUCT:
        case CHAR:
        case VARCHAR:
          break;
        case DECIMAL:
          PRIMITIVES.put(t, new Decimal(LEGACY_DECIMAL_PRECISION, LEGACY_DECIMAL_SCALE));
          break;
        default:
          PRIMITIVES.put(t, new Primitive(t));
      }
    }
  }

  private TypeInfoFactory() {
  }

  /** The type info of a type without parameters; ARRAY, MAP, STRUCT, CHAR and VARCHAR are refused. */
  public static TypeInfo getPrimitiveTypeInfo(OdpsType type) {
    TypeInfo ti = type == null ? null : PRIMITIVES.get(type);
    if (ti == null) {
      throw new IllegalArgumentException("Not a primitive type: " + type);
    }
    return ti;
  }

  public static DecimalTypeInfo getDecimalTypeInfo(int precision, int scale) {
    if (precision == LEGACY_DECIMAL_PRECISION && scale == LEGACY_DECIMAL_SCALE) {
      return (DecimalTypeInfo) PRIMITIVES.get(OdpsType.DECIMAL);
    }
    if (precision < 1 || precision > MAX_DECIMAL_PRECISION) {
      throw new IllegalArgumentException("Decimal precision must be in [1," + MAX_DECIMAL_PRECISION + "]: " + precision);
    }
    if (scale < 0 || scale > precision) {
      throw new IllegalArgumentException("Decimal scale must be in [0," + precision + "]: " + scale);
    }
    return new Decimal(precision, scale);
  }

  public static CharTypeInfo getCharTypeInfo(int length) {
    if (length < 1 || length > MAX_CHAR_LENGTH) {
      throw new IllegalArgumentException("Char length must be in [1," + MAX_CHAR_LENGTH + "]: " + length);
    }
    return new CharLike(OdpsType.CHAR, length);
  }

  public static VarcharTypeInfo getVarcharTypeInfo(int length) {
    if (length < 1 || length > MAX_VARCHAR_LENGTH) {
      throw new IllegalArgumentException("Varchar length must be in [1," + MAX_VARCHAR_LENGTH + "]: " + length);
    }
    return new CharLike(OdpsType.VARCHAR, length);
  }

  public static ArrayTypeInfo getArrayTypeInfo(TypeInfo elementType) {
    return new Array(elementType);
  }

  public static MapTypeInfo getMapTypeInfo(TypeInfo keyType, TypeInfo valueType) {
    return new MapType(keyType, valueType);
  }

  public static StructTypeInfo getStructTypeInfo(List<String> names, List<TypeInfo> typeInfos) {
    if (names.size() != typeInfos.size()) {
      throw new IllegalArgumentException("Struct field names and types differ in number: "
          + names.size() + " vs " + typeInfos.size());
    }
    return new Struct(names, typeInfos);
  }

  private abstract static class Base implements TypeInfo {

    @Override
    public String toString() {
      return getTypeName();
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof TypeInfo && getOdpsType() == ((TypeInfo) o).getOdpsType()
          && getTypeName().equals(((TypeInfo) o).getTypeName());
    }

    @Override
    public int hashCode() {
      return getTypeName().hashCode();
    }
  }

  private static final class Primitive extends Base {
    private final OdpsType type;

    Primitive(OdpsType type) {
      this.type = type;
    }

    @Override
    public String getTypeName() {
      return type.name();
    }

    @Override
    public OdpsType getOdpsType() {
      return type;
    }
  }

  private static final class Decimal extends Base implements DecimalTypeInfo {
    private final int precision;
    private final int scale;

    Decimal(int precision, int scale) {
      this.precision = precision;
      this.scale = scale;
    }

    @Override
    public int getPrecision() {
      return precision;
    }

    @Override
    public int getScale() {
      return scale;
    }

    @Override
    public String getTypeName() {
      if (precision == LEGACY_DECIMAL_PRECISION && scale == LEGACY_DECIMAL_SCALE) {
        return "DECIMAL";
      }
      return "DECIMAL(" + precision + "," + scale + ")";
    }

    @Override
    public OdpsType getOdpsType() {
      return OdpsType.DECIMAL;
    }
  }

  private static final class CharLike extends Base implements CharTypeInfo, VarcharTypeInfo {
    private final OdpsType type;
    private final int length;

    CharLike(OdpsType type, int length) {
      this.type = type;
      this.length = length;
    }

    @Override
    public int getLength() {
      return length;
    }

    @Override
    public String getTypeName() {
      return type.name() + "(" + length + ")";
    }

    @Override
    public OdpsType getOdpsType() {
      return type;
    }
  }

  private static final class Array extends Base implements ArrayTypeInfo {
    private final TypeInfo element;

    Array(TypeInfo element) {
      this.element = element;
    }

    @Override
    public TypeInfo getElementTypeInfo() {
      return element;
    }

    @Override
    public String getTypeName() {
      return "ARRAY<" + element.getTypeName() + ">";
    }

    @Override
    public OdpsType getOdpsType() {
      return OdpsType.ARRAY;
    }
  }

  private static final class MapType extends Base implements MapTypeInfo {
    private final TypeInfo key;
    private final TypeInfo value;

    MapType(TypeInfo key, TypeInfo value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public TypeInfo getKeyTypeInfo() {
      return key;
    }

    @Override
    public TypeInfo getValueTypeInfo() {
      return value;
    }

    @Override
    public String getTypeName() {
      return "MAP<" + key.getTypeName() + "," + value.getTypeName() + ">";
    }

    @Override
    public OdpsType getOdpsType() {
      return OdpsType.MAP;
    }
  }

  private static final class Struct extends Base implements StructTypeInfo {
    private final List<String> names;
    private final List<TypeInfo> types;

    Struct(List<String> names, List<TypeInfo> types) {
      this.names = Collections.unmodifiableList(new ArrayList<String>(names));
      this.types = Collections.unmodifiableList(new ArrayList<TypeInfo>(types));
    }

    @Override
    public List<String> getFieldNames() {
      return names;
    }

    @Override
    public List<TypeInfo> getFieldTypeInfos() {
      return types;
    }

    @Override
    public int getFieldCount() {
      return names.size();
    }

    @Override
    public String getTypeName() {
      StringBuilder sb = new StringBuilder("STRUCT<");
      for (int i = 0; i < names.size(); i++) {
        if (i > 0) {
          sb.append(',');
        }
        String n = names.get(i);
        // names that are not plain identifiers are back-quoted, so that the parser reads them back
        sb.append(n.matches("\\w+") ? n : "`" + n + "`").append(':').append(types.get(i).getTypeName());
      }
      return sb.append('>').toString();
    }

    @Override
    public OdpsType getOdpsType() {
      return OdpsType.STRUCT;
    }
  }
}
