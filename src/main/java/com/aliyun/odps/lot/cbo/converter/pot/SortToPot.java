/*
 * Emits one physical operator for a sort node: a Limit when the node has a fetch, and otherwise a
 * SortBy in lexical or z-order mode. The operator's id is the node's origin id and its parent is
 * the input's target id. The built operator is registered with the context under that id.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.OrderProtos;
import alsario.odps.pot.LimitProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.Sortby;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;

import java.util.List;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexLiteral;

public class SortToPot implements PotConverter.ConvertFunction<OdpsPhysicalSort> {

  @Override
  public void apply(OdpsPhysicalSort node,
                    int childIndex,
                    RelNode parent,
                    PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput());

    // When a fetch is present only the limit is emitted; the node's collation is not written out
    // in this branch.
    if (node.fetch != null) {
      // limit only
      Pot.PhysicalOperator.Builder pb;
      LimitProtos.Limit.Builder limit = LimitProtos.Limit.newBuilder();
      assert node.fetch instanceof RexLiteral;
      // Fetch and offset must be literals, and their numeric value is narrowed to a long.
      long count = ((Number) ((RexLiteral) node.fetch).getValue3()).longValue();

      limit.setId(opId)
          .setParentId(parentId)
          .setCount(count)
          .setSchema(Schemas.schema(parent, node, ctx));

      if (node.offset != null) {
        assert node.offset instanceof RexLiteral;
        long offset = ((Number) ((RexLiteral) node.offset).getValue3()).longValue();
        // An offset of zero is left unset, so a Limit with offset 0 looks the same as one without
        // an offset.
        if (offset > 0) {
          limit.setOffset(offset);
        }
      }
      pb = Pot.PhysicalOperator.newBuilder().setLimit(limit);

      ctx.addPhysicalOperator(pb, limit.getId(), node);
      return;

    } else {
      Pot.PhysicalOperator.Builder pb;
      if (node.getSortByMode() == Sortby.SortBy.SortMode.LEXICAL) {
        Sortby.SortBy.Builder sortBy = Sortby.SortBy.newBuilder();
        assert !node.getCollation().getFieldCollations().isEmpty();
        assert node.offset == null;
        List<OrderProtos.Order> orders = ProtoExpressions.convertCollationToOrder(node.getCollation(), node, ctx);
        if (!orders.isEmpty()) {
          sortBy.addAllOrders(orders);
        }
        // Prefix orders come from OdpsRelCollations.prefix applied to this sort's collation and
        // the input's collation trait; an empty result writes no prefix orders.
        RelCollation inputCollation = node.getInput().getTraitSet().getTrait(RelCollationTraitDef.INSTANCE);
        RelCollation prefixCollation = OdpsRelCollations.prefix(node.getCollation(), inputCollation);
        List<OrderProtos.Order> preOrders = ProtoExpressions.convertCollationToOrder(prefixCollation, node, ctx);
        if (!preOrders.isEmpty()) {
          sortBy.addAllPrefixOrders(preOrders);
        }

        sortBy.setId(opId).setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx));
        pb = Pot.PhysicalOperator.newBuilder().setSortBy(sortBy);

        ctx.addPhysicalOperator(pb, sortBy.getId(), node);
      } else {

        // z-order sort
        Sortby.SortBy.Builder sortBy = Sortby.SortBy.newBuilder();
        // Z-order sorts set the mode explicitly and write no prefix orders; the lexical branch
        // leaves the mode unset.
        sortBy.setId(opId).setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx)).setMode(Sortby.SortBy.SortMode.ZORDER);
        List<OrderProtos.Order> orders = ProtoExpressions.convertCollationToOrder(node.getCollation(), node, ctx);
        if (!orders.isEmpty()) {
          sortBy.addAllOrders(orders);
        }
        pb = Pot.PhysicalOperator.newBuilder().setSortBy(sortBy);

        ctx.addPhysicalOperator(pb, sortBy.getId(), node);
      }
    }
  }
}
