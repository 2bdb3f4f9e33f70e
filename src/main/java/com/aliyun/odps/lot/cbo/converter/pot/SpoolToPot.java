/*
 * Emits no operator for a spool node. Instead the spool takes over its input's origin and target
 * ids, so any operator whose parent is the spool points directly at the input's operator.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSpool;

import org.apache.calcite.rel.RelNode;

public class SpoolToPot implements PotConverter.ConvertFunction<OdpsPhysicalSpool> {
  @Override
  public void apply(OdpsPhysicalSpool node,
                    int childIndex,
                    RelNode parent,
                    PotConverter.ConvertContext ctx) {
    Schemas.schema(parent, node, ctx);
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node.getInput());
    String opTargetId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());

    ctx.getNode2OpIdMapping().setOpOriginId(node, opId);
    ctx.getNode2OpIdMapping().setOpTargetId(node, opTargetId);
  }
}
