/*
 * Exposes the tables of one fixed project through the compiler Tables interface. Lookup, existence
 * checks, creation, deletion and iteration all delegate to the SDK Tables object with that
 * project, and each returned table is wrapped in an SdkTable. Checked OdpsException failures are
 * rethrown as unchecked RuntimeException. Creation runs the reverse mapping, turning the compiler
 * schema and its columns back into SDK objects through toSdkTableSchema and toSdkColumn.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.NoSuchObjectException;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.OdpsType;
import com.aliyun.odps.ReloadException;
import com.aliyun.odps.TableSchema;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.TypeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SdkTables implements Tables {

  final SdkOdps odps;
  final String project;
  final com.aliyun.odps.Tables imp;

  SdkTables(SdkOdps odps, String project, com.aliyun.odps.Tables imp) {
    this.odps = odps;
    this.project = project;
    this.imp = imp;
  }

  @Override
  public SdkTable get(String name) {
    // Returns null only when the ReloadException is caused by NoSuchObjectException; any other
    // reload failure propagates unchanged.
    try {
      com.aliyun.odps.Table impTable = imp.get(project, name);
      return new SdkTable(odps, impTable);
    } catch (ReloadException rle) {
      if (rle.getCause() instanceof NoSuchObjectException) {
        return null;
      } else {
        throw rle;
      }
    }
  }
  
  @Override
  public boolean exists(String name) {
    boolean exists = false;
    try {
      exists = imp.exists(project, name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    } 
    return exists;  
  }

  @Override
  public void create(Table table) {

    try {
      // Creation goes through odps.imp.tables() instead of the imp field, with the project passed
      // explicitly.
      odps.imp.tables()
          .create(project, table.getName(), toSdkTableSchema(table.getSchema()));
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  TableSchema toSdkTableSchema(
      com.aliyun.odps.compiler.meta.TableSchema schema) {
    TableSchema sdkSchema = new TableSchema();
    // The data column list must be non-null, while a null or empty partition column list simply
    // adds no partition columns.
    for (Column c : schema.getColumns()) {
      sdkSchema.addColumn(toSdkColumn(c));
    }
    List<Column> partitionColumns = schema.getPartitionColumns();
    if (partitionColumns != null && !partitionColumns.isEmpty()) {
      for (Column c : partitionColumns) {
        sdkSchema.addPartitionColumn(toSdkColumn(c));
      }
    }
    return sdkSchema;
  }

  com.aliyun.odps.Column toSdkColumn(Column column) {
    Type type = column.getType();
    // Each column type is mapped with TypeUtil; an instantiated generic type also has every type
    // argument mapped, in order, and attached as the generic type list.
    com.aliyun.odps.Column sdkColumn = new com.aliyun.odps.Column(
        column.getName(),
        TypeUtil.toOdpsType(type),
        column.getComment());
    if (type instanceof InstantiatedGenericType) {
      ArrayList<OdpsType> typeArgs = new ArrayList<>();
      for (Type typeArg : ((InstantiatedGenericType) type).getTypeArguments()) {
        typeArgs.add(TypeUtil.toOdpsType(typeArg));
      }
      sdkColumn.setGenericTypeList(typeArgs);
    }
    return sdkColumn;
  }

  @Override
  public void delete(String name) {
    try {
      imp.delete(project, name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Iterator<Table> iterator() {
    // Every iterator() call opens a fresh SDK iterator over the project, and each element is
    // wrapped only when next() is called.
    final Iterator<com.aliyun.odps.Table> impIter = imp.iterator(project);
    return new Iterator<Table>() {
      @Override
      public boolean hasNext() {
        return impIter.hasNext();
      }

      @Override
      public Table next() {
        return new SdkTable(odps, impIter.next());
      }

      @Override
      public void remove() {
        impIter.remove();
      }
    };
  }
}
