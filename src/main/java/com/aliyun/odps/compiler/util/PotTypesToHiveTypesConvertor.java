/*
 * Renders a plan's protobuf type description as a Hive-style type string by recursive descent over
 * one shared StringBuilder. Each level writes the category name in lower case, then
 * category-specific detail: precision and scale for decimals, a length for char and varchar, and
 * angle-bracketed element, key and value, or name:type field lists for containers.
 */
package com.aliyun.odps.compiler.util;

import alsario.odps.TypeInfoProtos;

/**
 * Writes a plan's type info in Hive's type syntax, e.g. decimal(10,2), array<string> or
 * struct<a:int,b:string>, as EXPLAIN shows column types.
 */
public final class PotTypesToHiveTypesConvertor {

  private PotTypesToHiveTypesConvertor() {
  }

  public static String convert(TypeInfoProtos.TypeInfo ti) {
    return append(new StringBuilder(), ti).toString();
  }

  private static StringBuilder append(StringBuilder sb, TypeInfoProtos.TypeInfo ti) {
    TypeInfoProtos.TypeInfo.Category category = ti.getCategory();
    // Lower-casing the enum constant gives the written name, e.g. ARRAY becomes array.
    sb.append(category.toString().toLowerCase());
    switch (category) {
      case DECIMAL:
        // Decimal detail is optional; without it only the bare decimal name is written.
        if (ti.hasDecimalTypeInfo()) {
          sb.append('(').append(ti.getDecimalTypeInfo().getPrecision()).append(',')
              .append(ti.getDecimalTypeInfo().getScale()).append(')');
        }
        break;
      case CHAR:
        sb.append('(').append(ti.getCharTypeInfo().getLength()).append(')');
        break;
      case VARCHAR:
        sb.append('(').append(ti.getVarCharTypeInfo().getLength()).append(')');
        break;
      case ARRAY:
        sb.append('<');
        append(sb, ti.getArrayTypeInfo().getElementType());
        sb.append('>');
        break;
      case MAP:
        sb.append('<');
        append(sb, ti.getMapTypeInfo().getKeyType());
        sb.append(',');
        append(sb, ti.getMapTypeInfo().getValueType());
        sb.append('>');
        break;
      case STRUCT:
        sb.append('<');
        // A struct with no fields is written as struct<>.
        for (int i = 0; i < ti.getStructTypeInfo().getFieldsCount(); i++) {
          if (i > 0) {
            sb.append(',');
          }
          TypeInfoProtos.TypeInfo.StructTypeInfo.Field field = ti.getStructTypeInfo().getFields(i);
          sb.append(field.getName()).append(':');
          append(sb, field.getType());
        }
        sb.append('>');
        break;
      // Every other category is written as its bare lower-case name.
      default:
        break;
    }
    return sb;
  }
}
