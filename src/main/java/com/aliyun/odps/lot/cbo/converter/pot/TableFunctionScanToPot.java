/*
 * Turns a physical table-function scan into an Apply physical operator and registers it with the
 * conversion context. The node's call must wrap a list of table-valued functions. Each one is
 * converted in order into the Apply's UDTF list. The operator is linked upstream through the
 * target id of the node's first input and gets its schema from the parent/node pair.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;

public class TableFunctionScanToPot implements
    PotConverter.ConvertFunction<OdpsPhysicalTableScanFunctionScan> {

  @Override
  public void apply(OdpsPhysicalTableScanFunctionScan node, int ordinal, RelNode parent,
                    PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    assert !node.getInputs().isEmpty() : "Unexpected pot structure: apply have multiple inputs.";
    // Only input 0 is read, so the Apply always hangs under exactly one upstream operator,
    // whatever the input count.
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));
    RexCall call = (RexCall) node.getCall();
    assert (call.getOperator() instanceof OdpsSqlFunction.WrapApplySqlFunction);
    // The outer call is only a wrapper: the real functions come from its operator and keep their
    // original order in the built list.
    Iterable<RexNode> calls = ((OdpsSqlFunction.WrapApplySqlFunction) call.getOperator()).getFunctions();
    ImmutableList.Builder <Expression.TableValuedFunction> udtfs =
            ImmutableList.builder();
    for (RexNode function : calls) {
      udtfs.add(ProtoExpressions.convertTableValuedFunction((RexCall) function, node, ctx));
    }
    ApplyProtos.Apply.Builder apply = ApplyProtos.Apply.newBuilder()
        .setId(opId)
        .setParentId(parentId)
        .addAllUdtfs(udtfs.build())
        .setSchema(Schemas.schema(parent, node, ctx));
    // The outer flag is written only when true, so a non-outer apply leaves the proto field unset.
    if (node.isOuter()) {
      apply.setOuter(true);
    }
    ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setApply(apply), apply.getId(), node);
  }
}
