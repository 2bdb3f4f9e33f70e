/*
 * Converts a multi-way hash join into a HashJoin operator proto. Input 0 becomes the left-most
 * parent with its own hash keys. Each join item names its right input by target id and carries its
 * equality pairs, hash keys, combined non-equal condition, left and right filters, and join type.
 * An optional prime node is recorded as the big one, and the operator is registered under the
 * node's origin id.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.core.HashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;

public class HashJoinToPot implements PotConverter.ConvertFunction<HashJoin> {
    @Override
    public void apply(HashJoin node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
        HashJoinProtos.HashJoin.Builder join = HashJoinProtos.HashJoin.newBuilder();

        // Input 0 is always the left-most parent; every other input is reached through a join
        // item.
        RelNode leftMostParent = node.getInput(0);
        assert leftMostParent != null;
        String leftMostParentId = ctx.getNode2OpIdMapping().getOpTargetId(leftMostParent);
        assert leftMostParentId != null;
        String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

        for (OdpsJoinItem item : node.getJoinItems()) {
            HashJoinProtos.HashJoin.JoinItems.Builder joinItem = HashJoinProtos.HashJoin.JoinItems.newBuilder();
            // getItemParent gives the input joined by this item; its target id becomes the item's
            // parent id.
            RelNode rightParentNode = node.getItemParent(item);
            String rightParentId = ctx.getNode2OpIdMapping().getOpTargetId(rightParentNode);

            List<OdpsJoinItem.EqualExprs> equalExprsList = item.getEqualExprs();
            // A null or empty list adds no equality pairs, and each pair must be a pair of input
            // references.
            if (equalExprsList != null && equalExprsList.size() > 0) {
                for (OdpsJoinItem.EqualExprs exprs : equalExprsList) {
                    HashJoinProtos.HashJoin.JoinItems.EqualExprs.Builder equalExprs = HashJoinProtos.HashJoin.JoinItems.EqualExprs.newBuilder();
                    assert exprs.getLeftReference() instanceof RexInputRef;
                    assert exprs.getRightReference() instanceof RexInputRef;

                    // compareNulls is only set when true, so other pairs keep the proto default.
                    if (exprs.isComparingNulls()) {
                        equalExprs.setCompareNulls(true);
                    }

                    joinItem.addEqualExprs(equalExprs
                            .setLeftReference(
                                    ProtoExpressions.convertRexInputRef2Reference(
                                            exprs.getLeftReference(), node, ctx))
                            .setRightReference(
                                    ProtoExpressions.convertRexInputRef2Reference(
                                            exprs.getRightReference(), node, ctx))
                    );
                }
            }

            // Hash keys are added only when the item has a non-empty key list.
            if (item.getJoinKeys() != null && item.getJoinKeys().size() > 0) {
                joinItem.addAllHashKeys(ProtoExpressions.convertRexInputRef2Reference(item.getJoinKeys(), node, ctx));
            }

            if (item.getNonEqualExprs() != null) {
                // Several non-equal conditions are ANDed into one call, e.g. [a > b, c < d]
                // becomes AND(a > b, c < d). A single condition is converted as is, and an empty
                // list sets nothing.
                if (item.getNonEqualExprs().size() > 1) {
                    RexBuilder rexBuilder = node.getCluster().getRexBuilder();
                    RexNode rexCall = rexBuilder.makeCall(SqlStdOperatorTable.AND, item.getNonEqualExprs());
                    joinItem.setNonEqualExpr(ProtoExpressions.convertRexNode2ScalarExpr(rexCall, node ,ctx));
                } else if (item.getNonEqualExprs().size() == 1){
                    joinItem.setNonEqualExpr(ProtoExpressions.convertRexNode2ScalarExpr(item.getNonEqualExprs().get(0), node ,ctx));
                }
            }

            // Left and right filters are converted one by one in list order and kept as separate
            // expressions.
            if (item.getLeftFilter() != null) {
                for (RexNode rexNode : item.getLeftFilter()) {
                    joinItem.addLeftFilters(ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node ,ctx));
                }
            }

            if (item.getRightFilter() != null) {
                for (RexNode rexNode : item.getRightFilter()) {
                    joinItem.addRightFilters(ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node ,ctx));
                }
            }

            join.addJoinItems(joinItem
                    .setParentId(rightParentId)
                    .setJoinType(ProtoExpressions.convertJoinType(item)));
        }

        HashJoinProtos.HashJoin.LeftMostParent.Builder leftMostParentProto =
                HashJoinProtos.HashJoin.LeftMostParent.newBuilder().setParentId(leftMostParentId);

        // The left-most parent's hash keys come from the node itself, not from a join item.
        for (RexNode rexNode : node.getLeftMostParentJoinKeys()) {
            leftMostParentProto.addHashKeys(ProtoExpressions.convertRexInputRef2Reference(rexNode, node, ctx));
        }

        // Without a prime node the big-one field is left unset.
        if (node.getPrime() != null) {
            join.setTheBigOne(ctx.getNode2OpIdMapping().getOpTargetId(node.getPrime()));
        }

        // The id and schema are set after the items; the schema comes from the consuming parent
        // and this node.
        join.setId(opId)
                .setLeftMostParent(leftMostParentProto)
                .setSchema(Schemas.schema(parent, node, ctx));


        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setHashJoin(join), join.getId(), node);
    }
}
