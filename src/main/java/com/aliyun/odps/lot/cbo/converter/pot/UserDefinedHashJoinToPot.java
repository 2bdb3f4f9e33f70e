/*
 * Translates a user-defined hash join plan node into a HashJoin protobuf operator and registers it
 * in the conversion context. Each join item becomes one JoinItems entry, linked to its input by
 * operator id. The entry carries equality references, hash keys, at most one combined non-equality
 * expression, filters, the user class name, properties and resources. The left-most input gets
 * hash keys from its join keys. When the node names a big input, that input's operator id is
 * recorded too.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.UserResourceProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUserDefinedHashJoin;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;

public class UserDefinedHashJoinToPot implements PotConverter.ConvertFunction<OdpsPhysicalUserDefinedHashJoin> {

    /**
     * Items are converted first. Then come the left-most parent, the optional big input, the id
     * and the schema, and the operator is registered under the node's origin id. nthInput is not
     * read.
     */
    @Override
    public void apply(OdpsPhysicalUserDefinedHashJoin node, int nthInput, RelNode parent, PotConverter.ConvertContext ctx) {
        HashJoinProtos.HashJoin.Builder join = HashJoinProtos.HashJoin.newBuilder();
        RelNode p = node.getLeftMostParent();

        // Asserts run only when assertions are enabled; without them a null left-most input
        // reaches the id lookup.
        assert p != null;

        // 左边的输入
        String leftMostParentId = ctx.getNode2OpIdMapping().getOpTargetId(p);
        assert leftMostParentId != null;

        // 当前节点
        String id = ctx.getNode2OpIdMapping().getOpOriginId(node);

        for ( OdpsJoinItem item : node.getJoinItems()){
            HashJoinProtos.HashJoin.JoinItems.Builder joinItem = HashJoinProtos.HashJoin.JoinItems.newBuilder();
            RelNode itemParent = node.getItemParent(item);
            // 右边的输入
            String joinItemParentId = ctx.getNode2OpIdMapping().getOpTargetId(itemParent);

            List<OdpsJoinItem.EqualExprs> joinItemsEqualExprs = item.getEqualExprs();

            // ON 等价类的翻译
            if (joinItemsEqualExprs != null && joinItemsEqualExprs.size() > 0){
                for (OdpsJoinItem.EqualExprs equalExprs: joinItemsEqualExprs){
                    HashJoinProtos.HashJoin.JoinItems.EqualExprs.Builder equalExpr = HashJoinProtos.HashJoin.JoinItems.EqualExprs.newBuilder();

                    // Both sides must be plain input references, because they go through the
                    // input-reference converter.
                    assert (equalExprs.getLeftReference() instanceof RexInputRef);
                    assert (equalExprs.getRightReference() instanceof RexInputRef);

                    // The flag is only ever set to true; otherwise the proto field keeps its
                    // default.
                    if (equalExprs.isComparingNulls()){
                        equalExpr.setCompareNulls(true);
                    }
                    joinItem.addEqualExprs(equalExpr.setLeftReference(ProtoExpressions.convertRexInputRef2Reference(equalExprs.getLeftReference(), node, ctx))
                            .setRightReference(ProtoExpressions.convertRexInputRef2Reference(equalExprs.getRightReference(), node, ctx))
                    );
                }
            }

            // ON 非等价类的翻译
            if (item.getJoinKeys() != null && item.getJoinKeys().size() > 0){
                // Join keys become the item's hash keys, and no collation-based keys are added.
                joinItem.addAllHashKeys(ProtoExpressions.convertRexInputRef2Reference(item.getJoinKeys(), node, ctx));
            }

            if (item.getNonEqualExprs() != null){
                // Several conditions are folded into one AND call, because the proto holds a
                // single non-equality expression. For example, a < b and c > d become AND(a < b, c
                // > d). One condition is used as is, and an empty list leaves the field unset.
                if (item.getNonEqualExprs().size() > 1){
                    RexBuilder rexBuilder = node.getCluster().getRexBuilder();
                    RexNode andNode = rexBuilder.makeCall(SqlStdOperatorTable.AND, item.getNonEqualExprs());
                    joinItem.setNonEqualExpr(ProtoExpressions.convertRexNode2ScalarExpr(andNode, node, ctx));
                } else if (item.getNonEqualExprs().size() == 1){
                    RexNode onlyNode = item.getNonEqualExprs().get(0);
                    joinItem.setNonEqualExpr(ProtoExpressions.convertRexNode2ScalarExpr(onlyNode, node, ctx));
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
                if (item.getUserDefineJoinInfo().getClassName() != null){
                    joinItem.setClassName(item.getUserDefineJoinInfo().getClassName());
                }
                // Adds the leftcolumns and rightcolumns entries before the user properties.
                setProperties(item, ctx, node, joinItem);
                List<UserDefineJoinInfo.UserResource> userDefineJoinResources = item.getUserDefineJoinInfo().getUserResources();
                // Each resource is copied as a project and resource name; a null or empty list
                // adds none.
                if (userDefineJoinResources != null && !userDefineJoinResources.isEmpty()) {
                    for (UserDefineJoinInfo.UserResource resource : userDefineJoinResources) {
                        UserResourceProtos.UserResource.Builder userResourceBuilder = UserResourceProtos.UserResource.newBuilder();
                        joinItem.addResources(userResourceBuilder.setProject(resource.getProject())
                                .setResourceName(resource.getResourceName()));
                    }
                }
            }
            // Every item is tagged UserDefinedJoin regardless of its own join type.
            join.addJoinItems(joinItem.setParentId(joinItemParentId).setJoinType(JoinTypeProtos.JoinType.UserDefinedJoin));
        }
        HashJoinProtos.HashJoin.LeftMostParent.Builder leftMost = HashJoinProtos.HashJoin.LeftMostParent.newBuilder();
        assert node.getLeftMostParent() != null;
        leftMost.setParentId(leftMostParentId);
        // The left-most join keys list is iterated without a null check, so it must be present.
        for (RexNode k: node.getLeftMostParentJoinKeys()){
            leftMost.addHashKeys(ProtoExpressions.convertRexInputRef2Reference(k, node, ctx));
        }

        // Recorded only when the node names one, looked up by target id like the other inputs.
        if (node.getTheBigOne() != null){
            join.setTheBigOne(ctx.getNode2OpIdMapping().getOpTargetId(node.getTheBigOne()));
        }
        // The schema is derived from both the consuming parent and this node.
        join.setId(id).setLeftMostParent(leftMost).setSchema(Schemas.schema(parent, node, ctx));

        ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setHashJoin(join), join.getId(), node);
    }
    /**
     * Keys of the two JSON properties that list the left and right parameter columns.
     */
    private final String LEFT_COLUMN = "leftcolumns";
    private final String RIGHT_COLUMN = "rightcolumns";
    /**
     * Both parameter lists are iterated in setColumnProperties, so they must be non-null. User
     * properties follow the two column entries. A user key of leftcolumns would add a second entry
     * with that key.
     */
    private void setProperties(OdpsJoinItem item, PotConverter.ConvertContext ctx, OdpsPhysicalUserDefinedHashJoin node,
                               HashJoinProtos.HashJoin.JoinItems.Builder joinItem) {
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
     * Each parameter becomes a map of its reference's from and name. The list is written as a
     * pretty-printed JSON array, which is empty when there are no parameters. HTML escaping is
     * off, so characters like < and & stay literal. Key order inside each object follows HashMap
     * iteration.
     */
    private void setColumnProperties(HashJoinProtos.HashJoin.JoinItems.Builder joinItem, List<RexNode> param, String side,
                                     PotConverter.ConvertContext ctx, OdpsPhysicalUserDefinedHashJoin node) {
        List<Map<String, String>> propertyValues = new ArrayList<>();
        for (RexNode rexNode : param) {
            Map<String, String> propertyValue = new HashMap<>();
            ExpressionProtos.Reference reference = ProtoExpressions.convertRexInputRef2Reference(rexNode, node, ctx);
            propertyValue.put("from", reference.getFrom());
            propertyValue.put("name", reference.getName());
            propertyValues.add(propertyValue);
        }
        joinItem.addProperties(KeyValuePropertyProtos.KeyValueProperty.newBuilder().setKey(side)
                .setValue(new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(propertyValues)));
    }
}
