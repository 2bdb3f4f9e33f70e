/*
 * Translates a literal-rows plan node into a Values protobuf operator with its id and schema, and
 * registers it under the node's origin id. Each row becomes one Tuples entry whose literals are
 * converted to scalar expressions in column order. No parent id is set on this operator.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;
import alsario.odps.pot.ValuesProtos;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.google.common.collect.ImmutableList;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexLiteral;

public class ValuesToPot implements PotConverter.ConvertFunction<OdpsPhysicalValues> {

    @Override
    public void apply(OdpsPhysicalValues node, int nthInput, RelNode parent, PotConverter.ConvertContext ctx) {
        String id = ctx.getNode2OpIdMapping().getOpOriginId(node);
        ValuesProtos.Values.Builder values = ValuesProtos.Values.newBuilder().setId(id).setSchema(Schemas.schema(parent, node, ctx));
        ImmutableList<ImmutableList<RexLiteral>> tuples = node.getTuples();
        // With no rows the operator still gets its id and schema, just without any Tuples entries.
        if (tuples.size() > 0){
            for (ImmutableList<RexLiteral> t: tuples){
                ValuesProtos.Values.Tuples.Builder vt = ValuesProtos.Values.Tuples.newBuilder();
                for (RexLiteral literal : t){
                    Expression.ScalarExpression expr = ProtoExpressions.convertRexNode2ScalarExpr(literal, node, ctx);
                    vt.addTuple(expr);
                }
                values.addTuples(vt);
            }
        }
        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setValues(values), id, node);
    }
}
