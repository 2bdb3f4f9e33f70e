/*
 * Looks up the node's origin id, its input's target id and its schema, keeps none of the results,
 * and adds no operator to ctx.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;

import org.apache.calcite.rel.RelNode;

public class UniquenessValidatorToPot implements PotConverter.ConvertFunction<OdpsPhysicalUniquenessValidator> {
  @Override
  public void apply(OdpsPhysicalUniquenessValidator node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    ctx.getNode2OpIdMapping().getOpOriginId(node);
    ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());
    Schemas.schema(parent, node, ctx);
  }
}
