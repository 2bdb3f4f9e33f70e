/*
 * Converts a physical buffer node into a buffer physical operator and registers it with the
 * context under the node's origin id. The operator carries its input's target id as parent and the
 * schema built from the parent and the node.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.BufferProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;

import org.apache.calcite.rel.RelNode;

public class BufferOperatorToPot implements PotConverter.ConvertFunction<OdpsPhysicalBufferOperator> {

  @Override
  public void apply(OdpsPhysicalBufferOperator node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    SchemaProtos.Schema schema = Schemas.schema(parent, node, ctx);
    BufferProtos.Buffer.Builder bufOp = BufferProtos.Buffer.newBuilder().setId(opId)
        .setParentId(parentId).setSchema(schema);

    ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setBuffer(bufOp), opId, node);
  }
}
