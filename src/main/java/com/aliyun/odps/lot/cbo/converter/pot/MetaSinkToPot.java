/*
 * Converts a physical meta sink into a DataSink protocol message and registers it as a physical
 * operator. The message's MetaSink part points at the operator id of the associated table sink.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.DataSinkProtos;
import alsario.odps.pot.Metasink;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMetaSink;

import org.apache.calcite.rel.RelNode;

public class MetaSinkToPot implements PotConverter.ConvertFunction<OdpsPhysicalMetaSink> {
  @Override
  public void apply(OdpsPhysicalMetaSink node, int ordinal, RelNode parent,
      PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    String tableSinkId = ctx.getNode2OpIdMapping().getOpTargetId(node.getTableSink());

    SchemaProtos.Schema schema = Schemas.schema(parent, node, ctx);

    DataSinkProtos.DataSink.Builder dataSink =
        DataSinkProtos.DataSink.newBuilder().setId(opId).setParentId(parentId).setSchema(schema);

    // The meta sink part carries only the table sink id; the operator id, input id and schema are
    // set on the enclosing data sink.
    Metasink.MetaSink.Builder metaSink = Metasink.MetaSink.newBuilder();
    metaSink.setTableSinkId(tableSinkId);
    dataSink.setMetaSink(metaSink);

    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setDataSink(dataSink), dataSink.getId(), node);
  }
}
