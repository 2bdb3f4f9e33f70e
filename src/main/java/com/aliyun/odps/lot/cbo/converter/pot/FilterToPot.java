/*
 * Converts a filter node into a Filter operator proto. It turns the condition into a scalar
 * expression, using common-expression extraction when the config enables it and direct conversion
 * otherwise. It then registers the operator with the input's target id as parent.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Expression;
import alsario.odps.pot.FilterProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.expr.cse.CommonExpressionExtractor;
import com.aliyun.odps.lot.cbo.expr.cse.ProtoCommonExpressions;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.rel.RelNode;

public class FilterToPot implements PotConverter.ConvertFunction<OdpsPhysicalFilter> {
  @Override
  public void apply(OdpsPhysicalFilter node, int ordinal,
                    RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

    assert node.getInputs().size() == 1;
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));
    // Apply CSE logic when enabled
    Expression.ScalarExpression scalarExpression;
    if (ctx.odpsRelContext.getConfig().enableExpressionCSE()) {
      // The extractor gets a one-element list, so simplifiedExpressions.get(0) is the simplified
      // form of this condition.
      CommonExpressionExtractor cse = new CommonExpressionExtractor(
          ImmutableList.of(node.getCondition()));
      final CommonExpressionExtractor.ExtractionResult extrResult =
          cse.extractCommonExpressions();
      // The code expects no bindings shared across expressions for a lone filter condition; only
      // the simplified root is converted.
      assert extrResult.globalBindings.isEmpty();
      scalarExpression = ProtoCommonExpressions
          .convertRexNode2ScalarExpr(extrResult.simplifiedExpressions.get(0).getRoot(), node, ctx);
    } else {
      // Otherwise generate the condition directly
      scalarExpression = ProtoExpressions
          .convertRexNode2ScalarExpr(node.getCondition(), node, ctx);
    }

    FilterProtos.Filter.Builder flt = FilterProtos.Filter
        .newBuilder()
        .setCondition(scalarExpression)
        .setId(opId)
        .setParentId(parentId)
        .setSchema(Schemas.schema(parent, node, ctx));

    // flt.getId() equals opId, so the operator is keyed by the node's origin id.
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setFilter(flt), flt.getId(), node);
  }
}
