/*
 * Converts a physical merge join into a MergeJoin protocol message and registers it as a physical
 * operator. The first input is the left-most parent, and its join keys become its sort keys. Each
 * join item adds an entry that points at that item's own parent and carries its equality pairs,
 * sort keys, non-equality conditions, side filters and join type. The node's per-key sort orders
 * are matched by position to each item's equality pairs.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.JoinTypeProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;

public class MergeJoinToPot implements PotConverter.ConvertFunction<OdpsPhysicalMergeJoin> {

  @Override
  public void apply(
      OdpsPhysicalMergeJoin node,
      int ordinal,
      RelNode parent,
      PotConverter.ConvertContext ctx) {
    MergeJoinProtos.MergeJoin.Builder join = MergeJoinProtos.MergeJoin.newBuilder();

    RelNode leftMostParent = node.getInput(0);
    assert leftMostParent != null;
    String leftMostParentId = ctx.getNode2OpIdMapping().getOpTargetId(leftMostParent);
    assert leftMostParentId != null;
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

    // The signature is registered under the operator id only when one exists; a null signature
    // registers nothing.
    String sign = OdpsRelOptUtils.getSignature(node);
    if (sign != null) {
      ctx.registerOperatorSignature(opId, sign);
    }

    for (OdpsJoinItem item : node.getJoinItems()) {
      MergeJoinProtos.MergeJoin.JoinItems.Builder joinItem =
          MergeJoinProtos.MergeJoin.JoinItems.newBuilder();
      RelNode rightParentNode = node.getItemParent(item);

      String rightParentId = ctx.getNode2OpIdMapping().getOpTargetId(rightParentNode);
      List<OdpsJoinItem.EqualExprs> equalExprsList = item.getEqualExprs();
      List<Boolean> orders = node.getOrders();
      // When an order list is present, it must hold one entry per left-most join key; a mismatch
      // stops the conversion with an exception instead of emitting a partly ordered join.
      if (orders != null && orders.size() != node.getLeftMostParentJoinKeys().size()) {
        throw new RuntimeException("The number of MergeJoin Keys:" + node.getLeftMostParentJoinKeys()
          + " is not same as the number of orders:" + orders);
      }
      // Position of the current equality pair within this item, used to pick the matching entry
      // from the order list.
      int i = 0;
      for (OdpsJoinItem.EqualExprs exprs : equalExprsList) {
        MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.Builder equalExprs =
            MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.newBuilder();
        // These checks run only when Java assertions are enabled; both sides are expected to be
        // plain input references because they are converted as references below.
        assert exprs.getLeftReference() instanceof RexInputRef;
        assert exprs.getRightReference() instanceof RexInputRef;
        if (exprs.isComparingNulls()) {
          equalExprs.setCompareNulls(true);
        }
        equalExprs.setLeftReference(
            ProtoExpressions.convertRexInputRef2Reference(exprs.getLeftReference(), node, ctx))
            .setRightReference(
                ProtoExpressions.convertRexInputRef2Reference(exprs.getRightReference(), node, ctx));
        // Ascending entries leave the field untouched, so with orders [true, false] only the
        // second pair gets an explicit false.
        if (orders != null && !orders.get(i)) {
          // only a descending order is set explicitly
          equalExprs.setAsc(orders.get(i));
        }
        joinItem.addEqualExprs(equalExprs);
        i += 1;
      }

      // Sort keys are added only for a non-empty key list; a null or empty list leaves the item
      // without sort keys.
      if (item.getJoinKeys() != null && item.getJoinKeys().size() > 0) {
        joinItem.addAllSortKeys(
            ProtoExpressions.convertRexInputRef2Reference(item.getJoinKeys(), node, ctx));
      }

      if (item.getNonEqualExprs() != null) {
        for (RexNode rexNode : item.getNonEqualExprs()) {
          joinItem.addNonEqualExprs(ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node, ctx));
        }
      }
      if (item.getLeftFilter() != null) {
        for (RexNode rexNode : item.getLeftFilter()) {
          joinItem.addLeftFilters(ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node, ctx));
        }
      }
      if (item.getRightFilter() != null) {
        for (RexNode rexNode : item.getRightFilter()) {
          joinItem.addRightFilters(ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node, ctx));
        }
      }
      JoinTypeProtos.JoinType type = ProtoExpressions.convertJoinType(item);
      join.addJoinItems(joinItem.setParentId(rightParentId).setJoinType(type));
    }

    MergeJoinProtos.MergeJoin.LeftMostParent.Builder leftMostParentProto =
        MergeJoinProtos.MergeJoin.LeftMostParent.newBuilder().setParentId(leftMostParentId);

    for (RexNode rexNode : node.getLeftMostParentJoinKeys()) {
      leftMostParentProto.addSortKeys(
          ProtoExpressions.convertRexInputRef2Reference(rexNode, node, ctx));
    }

    // A negative probe candidate leaves the field unset; zero or above is copied as is.
    if (node.getProbeCandidate() >= 0) {
      join.setProbeCandidate(node.getProbeCandidate());
    }

    join.setId(opId).setLeftMostParent(leftMostParentProto).setSchema(Schemas.schema(parent, node, ctx));

    // add physical operator
    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setMergeJoin(join), join.getId(), node);
  }
}
