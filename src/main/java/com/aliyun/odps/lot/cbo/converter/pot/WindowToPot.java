/*
 * Translates a window plan node into a Window protobuf operator that reads from the operator of
 * the node's first input. The operator is registered under the node's origin id, with the schema
 * derived from the parent and the node.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Pot;
import alsario.odps.pot.WindowProtos;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalWindow;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Window;

public class WindowToPot implements PotConverter.ConvertFunction<OdpsPhysicalWindow> {

    @Override
    public void apply(OdpsPhysicalWindow node, int nthInput, RelNode parent, PotConverter.ConvertContext ctx) {
        String id = ctx.getNode2OpIdMapping().getOpOriginId(node);
        String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));

        List<WindowProtos.Window.Functions> winMethodList = new ArrayList<>();

        // Each window group is converted to one Functions entry, and the entries keep group order.
        // With no groups the operator carries no functions.
        for (int i = 0; i < node.groups.size(); i++){
            Window.Group g = node.groups.get(i);
            WindowProtos.Window.Functions f = ProtoExpressions.convertWindowAggregateFunction(g, node, ctx);
            winMethodList.add(f);
        }

        WindowProtos.Window.Builder w = WindowProtos.Window.newBuilder().setId(id).setParentId(parentId).setSchema(Schemas.schema(parent, node, ctx)).addAllFunctions(winMethodList);

        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setWindow(w), id, node);
    }
}
