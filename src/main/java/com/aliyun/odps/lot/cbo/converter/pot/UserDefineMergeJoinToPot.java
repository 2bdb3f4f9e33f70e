/*
 * Translates a user-defined merge join plan node into a MergeJoin protobuf operator and registers
 * it in the conversion context. Each join item becomes one JoinItems entry. The entry points at
 * the item's own input by operator id and carries equality references, sort keys, non-equality and
 * filter expressions, the user class name, properties and resources. While the items are walked,
 * the first left collation found is kept. That collation is later appended to the left-most
 * input's sort keys, after its join keys. Operator ids come from the context's node-to-operator
 * mapping.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.UserResourceProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedMergeJoin;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class UserDefineMergeJoinToPot implements PotConverter.ConvertFunction<OdpsPhysicalUserDefinedMergeJoin> {


    /**
     * Items are converted first, because the left collation needed for the left-most sort keys is
     * only found while reading them. Then come the left-most parent, the id and the schema, and
     * last the registration. nthInput is not read.
     */
    @Override
    public void apply(OdpsPhysicalUserDefinedMergeJoin node, int nthInput, RelNode parent, PotConverter.ConvertContext ctx) {
        MergeJoinProtos.MergeJoin.Builder join = MergeJoinProtos.MergeJoin.newBuilder();
        RelNode p = node.getLeftMostParent();

        // Asserts run only when assertions are enabled; without them a null left-most input would
        // be passed on to the id lookup.
        assert p != null;

        // 左边的输入
        String leftMostParentId = ctx.getNode2OpIdMapping().getOpTargetId(p);
        assert leftMostParentId != null;

        // 当前节点
        String id = ctx.getNode2OpIdMapping().getOpOriginId(node);

        // 左边的排序字段
        RelCollation leftCollation = null;

        for ( OdpsJoinItem item : node.getJoinItems()){
            MergeJoinProtos.MergeJoin.JoinItems.Builder joinItem = MergeJoinProtos.MergeJoin.JoinItems.newBuilder();
            RelNode itemParent = node.getItemParent(item);
            // 右边的输入
            String joinItemParentId = ctx.getNode2OpIdMapping().getOpTargetId(itemParent);

            // Iterated without a null check, so each item must supply a list, possibly empty.
            List<OdpsJoinItem.EqualExprs> joinItemsEqualExprs = item.getEqualExprs();

            // ON 等价类的翻译
            for (OdpsJoinItem.EqualExprs equalExprs: joinItemsEqualExprs){
                MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.Builder equalExpr = MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.newBuilder();

                // Both sides must be plain input references, since they go through the
                // input-reference converter rather than the general expression converter.
                assert (equalExprs.getLeftReference() instanceof RexInputRef);
                assert (equalExprs.getRightReference() instanceof RexInputRef);

                // The flag is only ever set to true; otherwise the proto field keeps its default.
                if (equalExprs.isComparingNulls()){
                    equalExpr.setCompareNulls(true);
                }
                joinItem.addEqualExprs(equalExpr.setLeftReference(ProtoExpressions.convertRexInputRef2Reference(equalExprs.getLeftReference(), node, ctx))
                                                       .setRightReference(ProtoExpressions.convertRexInputRef2Reference(equalExprs.getRightReference(), node, ctx))
                );
            }

            // ON 非等价类的翻译
            if (item.getJoinKeys() != null && item.getJoinKeys().size() > 0){
                // Join keys become the item's first sort keys, and right-collation fields are
                // appended after them further down. The resulting key order is join keys, then
                // collation.
                joinItem.addAllSortKeys(ProtoExpressions.convertRexInputRef2Reference(item.getJoinKeys(), node, ctx));
            }

            if (item.getNonEqualExprs() != null){
                for (RexNode r: item.getNonEqualExprs()){
                    // Each non-equality condition is emitted as its own expression, in list order,
                    // rather than being combined.
                    joinItem.addNonEqualExprs(ProtoExpressions.convertRexNode2ScalarExpr(r, node, ctx));
                }
            }


            // ON 左边 的常量条件
            if (item.getLeftFilter() != null){
                for (RexNode r: item.getLeftFilter()){
                    joinItem.addLeftFilters(ProtoExpressions.convertRexNode2ScalarExpr(r, node, ctx));
                }
            }
            // ON 右边 的常量条件
            if (item.getRightFilter() != null){
                for (RexNode r: item.getRightFilter()){
                    joinItem.addRightFilters(ProtoExpressions.convertRexNode2ScalarExpr(r, node, ctx));
                }
            }

            if (item.getUserDefineJoinInfo() != null){
                UserDefineJoinInfo userDefineJoinInfo = item.getUserDefineJoinInfo();
                if (userDefineJoinInfo.getRightCollation() != null){
                    // Right-collation indexes are looked up against a list holding only this
                    // item's input. The returned pair supplies the two arguments of the reference.
                    List<RelNode> nodes = Collections.singletonList(itemParent);
                    for (RelFieldCollation relFieldCollation: userDefineJoinInfo.getRightCollation().getFieldCollations()){
                        Pair<String, String> reference = ProtoExpressions.findReference(relFieldCollation.getFieldIndex(), nodes, ctx);
                        joinItem.addSortKeys(ProtoExpressions.reference(reference.getKey(), reference.getValue()));
                    }
                }
                // The first non-null left collation wins, and left collations on later items are
                // ignored.
                if ((userDefineJoinInfo.getLeftCollation() != null) && (leftCollation == null)){
                    leftCollation = userDefineJoinInfo.getLeftCollation();
                }
                if (item.getUserDefineJoinInfo().getClassName() != null){
                    joinItem.setClassName(item.getUserDefineJoinInfo().getClassName());
                }
                // Adds the leftcolumns and rightcolumns entries before the user properties.
                setProperties(item, ctx, node, joinItem);

                List<UserDefineJoinInfo.UserResource> userDefineJoinResources = item.getUserDefineJoinInfo().getUserResources();
                if (userDefineJoinResources != null && !userDefineJoinResources.isEmpty()) {
                    for (UserDefineJoinInfo.UserResource resource : userDefineJoinResources) {
                        UserResourceProtos.UserResource.Builder userResourceBuilder = UserResourceProtos.UserResource.newBuilder();
                        joinItem.addResources(userResourceBuilder.setProject(resource.getProject())
                                                                 .setResourceName(resource.getResourceName()));
                    }
                }
            }
            // Every item is tagged UserDefinedJoin whatever its own join type, and is linked to
            // its input by that input's target id.
            join.addJoinItems(joinItem.setParentId(joinItemParentId).setJoinType(JoinTypeProtos.JoinType.UserDefinedJoin));
        }
        MergeJoinProtos.MergeJoin.LeftMostParent.Builder leftMost = MergeJoinProtos.MergeJoin.LeftMostParent.newBuilder();
        assert node.getLeftMostParent() != null;
        leftMost.setParentId(leftMostParentId);
        // The left-most join keys list is iterated without a null check, so it must be present.
        for (RexNode k: node.getLeftMostParentJoinKeys()){
            leftMost.addSortKeys(ProtoExpressions.convertRexInputRef2Reference(k, node, ctx));
        }
        if (leftCollation != null){
            for (RelFieldCollation relFieldCollation: leftCollation.getFieldCollations()){
                // Unlike the right collation, these field indexes are resolved through the
                // overload that takes the join node itself.
                leftMost.addSortKeys(ProtoExpressions.reference(relFieldCollation.getFieldIndex(), node, ctx));
            }
        }
        join.setId(id).setLeftMostParent(leftMost).setSchema(Schemas.schema(parent, node, ctx));

        // join.getId() returns the id set just above, so the operator is registered under the
        // node's origin id.
        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setMergeJoin(join), join.getId(), node);
    }
    /**
     * Keys of the two JSON properties that list the left and right parameter columns.
     */
    private final String LEFT_COLUMN = "leftcolumns";
    private final String RIGHT_COLUMN = "rightcolumns";
    /**
     * Both parameter lists are iterated in setColumnProperties, so they must be non-null. User
     * properties are appended after the two column entries. Because entries are only added, a user
     * key equal to leftcolumns gives a second entry with that key instead of replacing the first.
     */
    private void setProperties(OdpsJoinItem item, PotConverter.ConvertContext ctx, OdpsPhysicalUserDefinedMergeJoin node,
                               MergeJoinProtos.MergeJoin.JoinItems.Builder joinItem) {
        UserDefineJoinInfo userDefineJoinInfo = item.getUserDefineJoinInfo();
        List<RexNode> leftParam = userDefineJoinInfo.getLeftParam();
        List<RexNode> rightParam = userDefineJoinInfo.getRightParam();
        setColumnProperties(joinItem, leftParam, LEFT_COLUMN, ctx, node);
        setColumnProperties(joinItem, rightParam, RIGHT_COLUMN, ctx, node);
        Map<String, String> properties = item.getUserDefineJoinInfo().getProperties();
        if (properties != null){
            for (Map.Entry<String, String> entry: properties.entrySet()){
                joinItem.addProperties(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(entry.getKey()).setValue(entry.getValue()));
            }
        }
    }
    /**
     * Each parameter becomes a two-entry map of its reference's from and name. With two parameters
     * the value is a JSON array of two such objects, and with none it is an empty array. The key
     * order inside each object follows HashMap iteration.
     */
    private void setColumnProperties(MergeJoinProtos.MergeJoin.JoinItems.Builder joinItem, List<RexNode> param, String side,
                                     PotConverter.ConvertContext ctx, OdpsPhysicalUserDefinedMergeJoin node) {
        List<Map<String, String>> propertyValues = new ArrayList<>();
        for (RexNode rexNode : param) {
            Map<String, String> propertyValue = new HashMap<>();
            ExpressionProtos.Reference reference = ProtoExpressions.convertRexInputRef2Reference(rexNode, node, ctx);
            propertyValue.put("from", reference.getFrom());
            propertyValue.put("name", reference.getName());
            propertyValues.add(propertyValue);
        }
        // One property is added per side even with no parameters. HTML escaping is off, so
        // characters such as < and & are written literally.
        joinItem.addProperties(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(side)
                .setValue(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(propertyValues)));
    }
}
