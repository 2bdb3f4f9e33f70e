/*
 * Converts a physical materialize node into a Materialize protocol message and registers it with
 * the conversion context as a physical operator. The message carries the node's operator id, its
 * single input's id, the storage indices of the columns to materialize and the output schema.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.MaterializeProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMaterialize;

import org.apache.calcite.rel.RelNode;

public class MaterializeToPot implements PotConverter.ConvertFunction<OdpsPhysicalMaterialize> {
  @Override
  public void apply(
      OdpsPhysicalMaterialize node,
      int ordinal,
      RelNode parent,
      PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    MaterializeProtos.Materialize.Builder builder = MaterializeProtos.Materialize.newBuilder();
    builder.setId(opId).setParentId(parentId);
    for (int i = 0; i < node.getMaterializeColumns().size(); i++) {
      // Column numbers are shifted down by one, so a materialize column 3 is stored as index 2.
      builder.addNeededMaterializeStorageIndex(node.getMaterializeColumns().get(i) - 1);
    }
    builder.setSchema(Schemas.schema(parent, node, ctx));
    // add physical operator
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setMaterialize(builder.build()), opId, node);
  }
}
