/*
 * Resolves table references for the Calcite planner. getTableForMember takes a name path, finds
 * the table in the schema given at creation and wraps it with this reader, the type factory and
 * the relational context. Instances are made only through create.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.lot.cbo.OdpsRelContext;

import java.util.List;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptSchema;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.schema.Table;

public class OdpsCatalogReader implements RelOptSchema {

  private final SchemaPlus schema;
  private final RelDataTypeFactory typeFactory;
  private final OdpsRelContext ctx;

  private OdpsCatalogReader(
      SchemaPlus schema, RelDataTypeFactory typeFactory, OdpsRelContext ctx) {
    this.schema = schema;
    this.typeFactory = typeFactory;
    this.ctx = ctx;
  }

  public static OdpsCatalogReader create(
      SchemaPlus schema, RelDataTypeFactory factory, OdpsRelContext ctx) {
    return new OdpsCatalogReader(schema, factory, ctx);
  }

  @Override
  public RelOptTable getTableForMember(List<String> names) {
    // The path needs at least two entries: the table name first, then an id passed on to the
    // wrapper.
    String name = names.get(0);
    String id = names.get(1);

    // The schema entry is cast to OdpsTable, so an entry of any other table class fails with a
    // cast error.
    Table table = schema.getTable(name);
    return OdpsRelOptTable.create(ctx, this, (OdpsTable)table,
        typeFactory, id);
  }

  @Override
  public RelDataTypeFactory getTypeFactory() {
    return typeFactory;
  }

  @Override
  public void registerRules(RelOptPlanner planner) throws Exception {
    // Does nothing.
  }

  /**
   * Gives access to the schema to look up relations by name.
   *
   * @return SchemaPlus
   */
  public SchemaPlus getSchema() {
    return schema;
  }
}
