/*
 * Rebuilds physical plan nodes from cached protobuf messages: a table scan from a data source, and
 * a filter whose condition is converted from a scalar expression against its input's column names.
 * The constructor sets up a catalog reader and a relation builder on the given cluster, and the
 * two conversion methods depend on them.
 */
package com.aliyun.odps.lot.cbo.plan.cache.utils;

import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsCatalogReader;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptSchema;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.FrameworkConfig;

public class RelNodeConverter {

  private RelOptCluster cluster;
  private RelOptSchema relOptSchema;
  private OdpsRelBuilder relBuilder;

  public RelNodeConverter(FrameworkConfig config,
      RelOptCluster cluster, OdpsRelContext context) {
    this.cluster = cluster;
    this.relOptSchema = OdpsCatalogReader.create(config.getDefaultSchema(),
        cluster.getTypeFactory(), context);
    // The builder gets its own catalog reader, separate from relOptSchema, built from the same
    // schema, type factory and context.
    this.relBuilder = (OdpsRelBuilder) OdpsRelBuilder.proto(config.getContext()).create(
        cluster, OdpsCatalogReader.create(config.getDefaultSchema(), cluster.getTypeFactory(), context));
  }

  public RelNode convertDataSource(DataSourceProtos.DataSource dataSource) {
    Tablescan.TableScan tableScan = dataSource.getTableScan();
    String projectName = tableScan.getProject();
    String tableName = tableScan.getTable();
    OdpsRelOptTable table = (OdpsRelOptTable) relOptSchema
        .getTableForMember(ImmutableList.of(projectName + "." + tableName, dataSource.getId()));
    return OdpsPhysicalTableScan.create(cluster, table);
  }

  public RelNode convert2Filter(Expression.ScalarExpression expression, RelNode input) {
    // Column references resolve by name against the input's row type, so the input node must be
    // built before its filter.
    RexNode condition = CacheUtil.convertExpression(expression,
        relBuilder, input.getRowType().getFieldNames());
    return OdpsPhysicalFilter.create(input, condition);
  }
}
