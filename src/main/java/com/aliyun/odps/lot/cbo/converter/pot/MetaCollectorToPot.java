/*
 * Converts a physical meta collector into a MetaCollect protocol message and registers it as a
 * physical operator. The message names the node, its input and the table sink it reports to. It
 * also carries the clustering kind, the cluster and sort orders, any dynamic partition spec and,
 * for range clustering, a sample rate taken from the configuration.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Clusterdescription;
import alsario.odps.pot.Metacollect;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaCollector;

import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;

public class MetaCollectorToPot
    implements PotConverter.ConvertFunction<OdpsPhysicalMetaCollector> {
  @Override
  public void apply(
      OdpsPhysicalMetaCollector node,
      int ordinal,
      RelNode parent,
      PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    OdpsRelContext relContext = ctx.getOdpsRelContext();
    SchemaProtos.Schema schema = Schemas.schema(parent, node, ctx);
    // Range distribution selects range clustering; every other distribution type falls back to
    // hash.
    boolean rangeClustering = (node.getType() == RelDistribution.Type.RANGE_DISTRIBUTED);
    Metacollect.MetaCollect.Builder metaCollect =
        Metacollect.MetaCollect.newBuilder()
            .setId(opId)
            .setParentId(parentId)
            .setSchema(schema)
            .setClusterType(
                rangeClustering
                    ? Clusterdescription.ClusterType.RANGE
                    : Clusterdescription.ClusterType.HASH);

    // Each collation becomes an order entry built from a field reference, its direction and its
    // null direction; cluster and sort orders are converted the same way.
    for (RelFieldCollation fieldCollation : node.getClusterBy().getFieldCollations()) {
      metaCollect.addClusterBy(
          OdpsRelFieldCollation.createOrderBuilder(
              ProtoExpressions.reference(fieldCollation.getFieldIndex(), node, ctx),
              fieldCollation.getDirection(),
              fieldCollation.nullDirection));
    }
    for (RelFieldCollation fieldCollation : node.getSortBy().getFieldCollations()) {
      metaCollect.addSortBy(
          OdpsRelFieldCollation.createOrderBuilder(
              ProtoExpressions.reference(fieldCollation.getFieldIndex(), node, ctx),
              fieldCollation.getDirection(),
              fieldCollation.nullDirection));
    }
    // Dynamic partitions are written only when the list is non-null and non-empty.
    if (node.getDynamicPartition() != null && node.getDynamicPartition().size() > 0) {
      metaCollect.setDynamicPartition(
          ProtoExpressions.convertDynamicPartition(node, node.getDynamicPartition(), ctx));
    }

    // Only range clustering takes a sample rate; with hash clustering the field stays unset.
    if (rangeClustering) {
      // Set sample rate.
      metaCollect.setSampleRate(relContext.getConfig().getClusterSampleRate());
    }

    // Links the collector to the operator id that the mapping gives the table sink node.
    String tableSinkId = ctx.getNode2OpIdMapping().getOpTargetId(node.getTableSink());
    metaCollect.setTableSinkId(tableSinkId);

    // add physical operator
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setMetaCollect(metaCollect), metaCollect.getId(), node);
  }
}
