/*
 * A project that exposes its tables, functions, resources, parameters and HBO plans by template
 * id. Its defaults give an empty table list for any type filter, no materialized views, null for
 * the tenant and for delegation tokens, and an exception for the table sink path.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.PartitionSpec;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

public interface Project extends OdpsEntity {

  Tables getTables();

  Functions getFunctions();

  Resources getResources();

  Map<String, String> getParameters();

  HboPlan getHboPlan(String templateId);

  default String getTableSinkPath(String tableName, PartitionSpec partSpec, Boolean isOverWrite) {
    throw new UnsupportedOperationException();
  }

  default Schemas getSchemas() {
    // A new DefaultSchemas wrapping this project is built on every call.
    return new DefaultSchemas(this);
  }

  default Iterable<Table> listTables(Iterable<String> tableType) {
    // The requested table types are ignored and a new empty list is returned.
    return Lists.newArrayList();
  }

  default MaterializedViews getMaterializedViews(Iterable<Table> usedTables) {
    return new MaterializedViews(Lists.newArrayList());
  }

  default String getTenantId() { return null; }

  default List<String> getExternalDelegationToken() { return null; }

  default Long renewExternalDelegationToken(List<String> tokens) { return null; }

}
