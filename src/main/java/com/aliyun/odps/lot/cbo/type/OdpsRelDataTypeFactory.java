/*
 * Calcite type factory with this platform's type system, a custom default charset, and record
 * types that carry their own nullability. Struct creation and nullability changes build
 * OdpsRelRecordType instances and pass them through canonize, which interns them so that equal
 * types share one instance. When finding a common type, any nullable input makes the result
 * nullable, and MAP or ARRAY inputs are handled here instead of in the parent.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.lot.cbo.rel.OdpsRelDataTypeSystemImpl;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.AbstractList;
import java.util.List;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeFamily;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelDataTypeFieldImpl;
import org.apache.calcite.rel.type.RelRecordType;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.sql.type.ObjectSqlType;
import org.apache.calcite.sql.type.SqlTypeFactoryImpl;
import org.apache.calcite.sql.type.SqlTypeName;

public class OdpsRelDataTypeFactory extends SqlTypeFactoryImpl {
  /**
   * Shared instance; the public constructor also allows separate factories, which all use the same
   * static interner.
   */
  public static final OdpsRelDataTypeFactory INSTANCE = new OdpsRelDataTypeFactory();
  /**
   * Anonymous Charset: contains returns false for every charset, and newDecoder and newEncoder
   * return null.
   */
  private static final Charset DEFAULT_CHARSET = new Charset("UTF16",null) {
    @Override
    public boolean contains(Charset cs) {
      return false;
    }

    @Override
    public CharsetDecoder newDecoder() {
      return null;
    }

    @Override
    public CharsetEncoder newEncoder() {
      return null;
    }
  };

  public OdpsRelDataTypeFactory() {
    super(OdpsRelDataTypeSystemImpl.INSTANCE);
  }

  @Override
  public Charset getDefaultCharset() {
    return DEFAULT_CHARSET;
  }

  /**
   * Weak interner: equal types map to one instance, and an interned type can be garbage-collected
   * once nothing else refers to it.
   */
  private static final Interner<RelDataType> DATATYPE_CACHE = Interners.newWeakInterner();

  @Override
  protected RelDataType canonize(RelDataType type) {
    // Interning comes first, so the family is set on the shared instance.
    type = DATATYPE_CACHE.intern(type);
    if (!(type instanceof ObjectSqlType)) {
      return type;
    }
    ObjectSqlType objectType = (ObjectSqlType) type;
    // A non-nullable object type is its own family, while a nullable one uses its non-nullable
    // twin, so both variants share one family.
    if (!objectType.isNullable()) {
      objectType.setFamily(objectType);
    } else {
      objectType.setFamily(
          (RelDataTypeFamily) createTypeWithNullability(objectType, false));
    }
    return type;
  }

  @Override
  public RelDataType createTypeWithNullability(RelDataType type, boolean nullable) {
    // Returns the same object when the nullability already matches.
    if (type.isNullable() == nullable) {
      return type;
    }
    // Record types are rebuilt as OdpsRelRecordType with the same kind and fields, because that
    // class stores nullability itself; other types go to the parent.
    if (type instanceof RelRecordType) {
      RelRecordType recordType = (RelRecordType) type;
      RelDataType newType = new OdpsRelRecordType(
          recordType.getStructKind(), recordType.getFieldList(), nullable);
      return canonize(newType);
    }
    return super.createTypeWithNullability(type, nullable);
  }

  /**
   * Record type that carries its own nullability.
   */
  static class OdpsRelRecordType extends RelRecordType {

    boolean nullable;

    public OdpsRelRecordType(StructKind kind, List<RelDataTypeField> fields, boolean nullable) {
      super(kind, fields);
      this.nullable = nullable;
      // Recomputed after the field is set, because the super constructor ran while nullable still
      // had its default value, so the digest now reflects the real nullability.
      computeDigest();
    }

    public OdpsRelRecordType(List<RelDataTypeField> fields, boolean nullable) {
      super(fields);
      this.nullable = nullable;
      computeDigest();
    }

    @Override
    public boolean isNullable() {
      return nullable;
    }

    @Override
    protected void generateTypeString(StringBuilder sb, boolean withDetail) {
      // The digest text is "RecordType", a kind suffix (none for FULLY_QUALIFIED), then "type
      // name" pairs separated by commas; for example, kind NONE with INTEGER a gives
      // RecordType:n(INTEGER a).
      sb.append("RecordType");

      switch (getStructKind()) {
      case NONE:
        sb.append(":n");
        break;
      case PEEK_FIELDS:
        sb.append(":peek");
        break;
      case PEEK_FIELDS_DEFAULT:
        sb.append(":peek_default");
        break;
      case PEEK_FIELDS_NO_EXPAND:
        sb.append(":peek_no_expand");
        break;
      default:
        break;
      }

      sb.append('(');
      for (int i = 0, size = fieldList.size(); i < size; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        final RelDataTypeField field = fieldList.get(i);
        final RelDataType fieldType = field.getType();
        sb.append(withDetail ? fieldType.getFullTypeString() : fieldType.toString())
            .append(' ').append(field.getName());
      }
      sb.append(')');
    }
  }

  @Override
  public RelDataType createStructType(List<RelDataType> typeList, List<String> fieldNameList) {
    // The two-list form defaults to FULLY_QUALIFIED structs.
    return createStructType(StructKind.FULLY_QUALIFIED, typeList, fieldNameList);
  }

  @Override
  public RelDataType createStructType(StructKind kind,
      List<RelDataType> typeList, List<String> fieldNameList) {
    // The lists must be the same length; each field's index is its position in the list.
    assert typeList.size() == fieldNameList.size();

    ImmutableList.Builder<RelDataTypeField> list = ImmutableList.builder();
    for (int i = 0; i < typeList.size(); i++) {
      list.add(new RelDataTypeFieldImpl(fieldNameList.get(i), i, typeList.get(i)));
    }
    // New structs start non-nullable; createTypeWithNullability derives nullable variants.
    RelDataType type = new OdpsRelRecordType(kind, list.build(), false);
    return canonize(type);
  }

  @Override
  public RelDataType createStructType(
      final RelDataTypeFactory.FieldInfo fieldInfo) {
    // FieldInfo is read through lists that fetch each entry by index on demand rather than copying
    // it first.
    return createStructType(StructKind.FULLY_QUALIFIED,
        new AbstractList<RelDataType>() {
          @Override
          public RelDataType get(int index) {
            return fieldInfo.getFieldType(index);
          }

          @Override
          public int size() {
            return fieldInfo.getFieldCount();
          }
        },
        new AbstractList<String>() {
          @Override
          public String get(int index) {
            return fieldInfo.getFieldName(index);
          }

          @Override
          public int size() {
            return fieldInfo.getFieldCount();
          }
        });
  }

  /**
   * Builds the struct type through the parent and applies the nullability of the input types.
   *
   * @param types                list of types to find common type for
   * @return struct type with nullability in input types
   */
  @Override
  protected RelDataType leastRestrictiveStructuredType(final List<RelDataType> types) {
    RelDataType type = super.leastRestrictiveStructuredType(types);
    // Null from the parent means there is no common struct type.
    if (type == null) {
      return null;
    }
    boolean nullable = false;
    for (RelDataType t : types) {
      if (t.isNullable()) {
        nullable = true;
      }
    }
    return this.createTypeWithNullability(type, nullable);
  }

  private RelDataType leastRestrictiveComplexType(final List<RelDataType> types,
                                                  SqlTypeName typeName) {
    // The first type is returned, made nullable if any input is, only when every input has the
    // same SQL type name; for example, MAP then ARRAY gives null.
    RelDataType type0 = types.get(0);
    boolean nullable = false;
    for (RelDataType t : types) {
      if (t.getSqlTypeName() != typeName) {
        return null;
      }
      if (t.isNullable()) {
        nullable = true;
      }
    }
    return this.createTypeWithNullability(type0, nullable);
  }

  /**
   * Allows MAP or ARRAY types when finding the common type.
   *
   * @param types list of types to find common type for
   * @return common type
   */
  @Override
  public RelDataType leastRestrictive(final List<RelDataType> types) {
    // The list must be non-empty; the first type alone decides which path is taken.
    assert types != null;
    assert types.size() >= 1;

    RelDataType type0 = types.get(0);
    // special handling for map/array types
    if (type0.getSqlTypeName() == SqlTypeName.MAP
        || type0.getSqlTypeName() == SqlTypeName.ARRAY) {
      return leastRestrictiveComplexType(types, type0.getSqlTypeName());
    }
    return super.leastRestrictive(types);
  }
}
