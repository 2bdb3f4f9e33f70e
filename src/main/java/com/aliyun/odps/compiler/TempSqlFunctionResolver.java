/*
 * Holds temporary SQL function definitions in nested scopes. Each resolver owns a case-insensitive
 * map and defers to its child on a miss, so a lookup walks the chain until one scope matches or
 * the chain ends with null. A hit is wrapped as a table-type entry whose view query is the
 * definition itself.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.provider.ddl.DdlTableSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TempSqlFunctionResolver implements TableTypeResolver {
  private final TempSqlFunctionResolver child;

  TempSqlFunctionResolver(TempSqlFunctionResolver child) {
    this.child = child;
  }

  private Map<String, FunctionDefinition> tempTables = new HashMap<>();

  public void create(String name, FunctionDefinition functionDefinition) {
    name = name.toUpperCase();
    TreeExt.setTempFunction(functionDefinition);
    // putIfAbsent leaves the existing entry in place, so a duplicate name throws without replacing
    // the first definition.
    if (tempTables.putIfAbsent(name, functionDefinition) != null) {
      throw new DuplicateTempEntryException(name);
    }
  }

  public TableTypeInfo resolve(String name) {
    final FunctionDefinition functionDefinition = tempTables.get(name.toUpperCase());
    if (functionDefinition != null) {
      // A new table object is built on every hit, with an empty project, the name as passed and an
      // empty column schema.
      Table table = new SqlFunctionTable("", name, new DdlTableSchema(new ArrayList<>(), null),
          functionDefinition);
      return new TableTypeInfo(table, new TableTypeInfo.ViewQueryBuilder() {
        @Override
        public FunctionDefinition getViewQuery() {
          return functionDefinition;
        }

        @Override
        public String getViewText() {
          return functionDefinition.toString();
        }
      });
    }

    if (child == null) {
      return null;
    }
    return child.resolve(name);
  }

  @Override
  public TableTypeInfo resolve(EntityKey key) {
    // Only the key's name is used; its project plays no part in the lookup.
    return resolve(key.getName());
  }

  @Override
  public TableTypeInfo putIfAbsent(EntityKey key, TableTypeInfo tableType) {
    return null;
  }

  @Override
  public TableTypeInfo remove(EntityKey key) {
    return null;
  }

  @Override
  public void initialize(CompilerContext context) {

  }
}
