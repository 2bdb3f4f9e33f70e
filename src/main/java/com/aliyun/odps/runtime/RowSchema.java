package com.aliyun.odps.runtime;

import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.runtime.descriptor.PotTypeUtils;

/**
 * Output columns of an operator: for each column its name, the operator it comes from and its
 * type, in the order of the row batches.
 */
public class RowSchema {

  private final String[] names;
  private final String[] froms;
  private final Type[] types;

  public RowSchema(String[] names, String[] froms, Type[] types) {
    this.names = names;
    this.froms = froms;
    this.types = types;
  }

  /**
   * Builds the schema of a plan operator: each column's reference gives its name and source, its
   * type info gives its type.
   */
  public static RowSchema fromPB(SchemaProtos.Schema schema) {
    // All three arrays have one entry per plan column, in plan order.
    int n = schema.getColumnsCount();
    String[] names = new String[n];
    String[] froms = new String[n];
    Type[] types = new Type[n];
    for (int i = 0; i < n; i++) {
      SchemaProtos.Schema.Columns col = schema.getColumns(i);
      names[i] = col.getReference().getName();
      froms[i] = col.getReference().getFrom();
      types[i] = PotTypeUtils.getCompilerType(col.getTypeInfo());
    }
    return new RowSchema(names, froms, types);
  }

  /**
   * Column names, one per column.
   */
  public String[] getColumns() {
    return names;
  }

  public Type[] getTypes() {
    return types;
  }

  /**
   * Position of the column with this name coming from this source, or -1. A null source matches
   * any source.
   */
  public int indexOf(String name, String from) {
    for (int i = 0; i < names.length; i++) {
      // Names match case-sensitively, and the first match wins. A null from matches any source,
      // but a column without a source matches only a null from.
      if (names[i].equals(name) && (from == null || from.equals(froms[i]))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * "name1:type1;name2:type2", the schema form of the data attributes.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.length; i++) {
      // An empty schema gives "".
      if (i > 0) {
        sb.append(';');
      }
      // Each type is written with its toString. Two columns a and b give "a:T1;b:T2".
      sb.append(names[i]).append(':').append(types[i]);
    }
    return sb.toString();
  }
}
