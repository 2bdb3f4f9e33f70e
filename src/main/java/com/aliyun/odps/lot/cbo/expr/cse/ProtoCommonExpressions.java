/*
 * Serializes into protobuf ScalarExpression messages an expression tree in which repeated
 * subexpressions have been replaced by CommonExpressionNode references. The recursion sends leaf
 * Rex nodes and childless calls to ProtoExpressions, builds other calls as ScalarFunction messages
 * from their converted children, and emits common nodes as named value references. Each node's
 * bindings become lazy ValueDefine entries named by the same helper as the references, so a
 * reference and its definition agree on the name. The public methods derive the OdpsRelContext and
 * the input-reference resolver from the ConvertContext.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.Expression;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.converter.pot.ProtoExpressions;
import com.aliyun.odps.lot.cbo.converter.pot.handler.InputRefResolver;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.utils.UdtCodeGenerator;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataTypeFactoryImpl;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPatternFieldRef;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;

public class ProtoCommonExpressions {
    /**
     * 将表达式树节点转换为ScalarExpression
     */
    public static Expression.ScalarExpression convertRexNode2ScalarExpr(
            ExpressionNode exprNode,
            RelNode relNode,
            PotConverter.ConvertContext ctx) {
        // Always converts with flattened set to true, and resolves input reference names through
        // ProtoExpressions.getReferenceIdName with this context.
        return convertRexNode2ScalarExpr(exprNode, relNode, true,
                ctx.getOdpsRelContext(), (id, node) -> ProtoExpressions.getReferenceIdName(
                        id, node, ctx), ctx);
    }

    private static Expression.ScalarExpression convertRexNode2ScalarExpr(
            ExpressionNode exprNode,
            RelNode relNode,
            boolean flattened,
            OdpsRelContext ctx,
            InputRefResolver inputRefResolver,
            PotConverter.ConvertContext convertContext) {
        // Type and type info are set before the node kind is examined, so every result built by
        // this builder carries the node's own type.
        Expression.ScalarExpression.Builder expr = Expression.ScalarExpression
                .newBuilder()
                .setType(ConvertUtils.convertType(exprNode.getType()))
                .setTypeInfo(ConvertUtils.convertType2(exprNode.getType()));

        if (exprNode instanceof RexExpressionNode) {
            RexExpressionNode rexExprNode = (RexExpressionNode) exprNode;
            RexNode rexNode = rexExprNode.rexNode;
            if (rexNode instanceof RexLiteral ||
                    rexNode instanceof RexPatternFieldRef ||
                    rexNode instanceof RexInputRef ||
                    rexNode instanceof RexDynamicParam) {
                return ProtoExpressions.convertRexNode2ScalarExpr(
                        rexNode, relNode, flattened,
                        ctx, inputRefResolver, convertContext).build();
            } else if (rexNode instanceof RexCall) {
                RexCall rexCall = (RexCall) rexNode;
                // A CAST node produces no function of its own: conversion continues with its first
                // child. The cast's bindings are first appended to that child's binding list, so
                // they are still emitted. This mutates the child node, and the result carries the
                // child's type rather than the cast's.
                if (rexCall.getOperator() == SqlStdOperatorTable.CAST) {
                    ExpressionNode childNode = exprNode.childNodes.get(0);
                    if (!exprNode.bindings.isEmpty()) {
                        childNode.bindings.addAll(exprNode.bindings);
                    }
                    return convertRexNode2ScalarExpr(childNode, relNode, flattened, ctx,
                            inputRefResolver, convertContext);
                }

                expr.setFunction(
                        convertRexCall2ScalarFunction(rexExprNode, relNode, ctx,
                                inputRefResolver, convertContext)
                );
            }
        } else if (exprNode instanceof CommonExpressionNode) {
            CommonExpressionNode commNode = (CommonExpressionNode) exprNode;
            // A common node becomes a ValueReference to the variable named after its common
            // expression id. For example, id 3 gives $commonVariable3, the same name its
            // ValueDefine receives.
            String name = getCommonVariableName(commNode.commExpression.id);
            ExpressionProtos.Reference ref =
                    ExpressionProtos.Reference.newBuilder()
                            .setName(name)
                            .setType(ExpressionProtos.Reference.ReferenceType.ValueReference)
                            .build();
            expr.setReference(ref);
        }

        // Each binding becomes a ValueDefine through the public overload, which rebuilds the
        // context and the resolver from convertContext instead of reusing the ones passed here.
        exprNode.bindings.forEach(commExpr ->
                expr.addBindings(convertRexNode2ValueDefine(
                        commExpr, relNode, flattened, convertContext)));

        return expr.build();
    }

    /**
     * Single source of variable names for both references and definitions, so changing the prefix
     * here changes both sides together.
     */
    private static String getCommonVariableName(int variableId) {
        return "$commonVariable" + variableId;
    }

    public static Expression.ValueDefine convertRexNode2ValueDefine(
            CommonExpression commonExpression,
            RelNode relNode,
            boolean flattened, PotConverter.ConvertContext convertContext) {
        return convertRexNode2ValueDefine(commonExpression, relNode, flattened,
                convertContext.getOdpsRelContext(),
                (id, node) -> ProtoExpressions.getReferenceIdName(id, node, convertContext),
                convertContext);
    }

    /**
     * Converts the common expression's root tree recursively, so nested references and bindings
     * inside it are serialized too. It then names the definition with the shared variable name,
     * takes type info from the common expression and marks it lazy.
     */
    private static Expression.ValueDefine convertRexNode2ValueDefine(
            CommonExpression commonExpression,
            RelNode relNode,
            boolean flattened,
            OdpsRelContext ctx,
            InputRefResolver inputRefResolver,
            PotConverter.ConvertContext convertContext) {
        Expression.ScalarExpression expression =
                convertRexNode2ScalarExpr(commonExpression.getRoot(),
                        relNode, flattened, ctx, inputRefResolver, convertContext);
        return Expression.ValueDefine.newBuilder()
                .setName(getCommonVariableName(commonExpression.id))
                .setTypeInfo(ConvertUtils.convertType2(commonExpression.getType()))
                .setInitExpr(expression)
                .setLazy(true)
                .build();
    }

    private static Expression.ScalarFunction convertRexCall2ScalarFunction(
            RexExpressionNode rexExprNode,
            RelNode relNode,
            OdpsRelContext ctx,
            InputRefResolver inputRefResolver,
            PotConverter.ConvertContext convertContext) {
        RexCall rexCall = (RexCall) rexExprNode.rexNode;
        // A call node with no child nodes is converted straight from its RexCall by
        // ProtoExpressions, bypassing the tree-based handling below.
        if (rexExprNode.childNodes.isEmpty()) {
            return ProtoExpressions.convertRexCall2ScalarFunction(
                    rexCall, relNode, ctx, inputRefResolver, convertContext);
        }

        OdpsSqlFunction op = OdpsSqlFunction.copy(rexCall.getOperator());
        List<TypesProtos.Type> paramType = new ArrayList<>(rexExprNode.childNodes.size());
        List<TypeInfoProtos.TypeInfo> paramTypeInfo = Lists.newArrayList();
        List<Expression.ScalarExpression> paramValues = new ArrayList<>(rexExprNode.childNodes.size());
        // Each child contributes its type, its type info and its converted expression, in operand
        // order. Children are always converted with flattened set to true.
        for (ExpressionNode node : rexExprNode.childNodes) {
            paramType.add(ConvertUtils.convertType(node.getType()));
            paramTypeInfo.add(ConvertUtils.convertType2(node.getType()));
            paramValues.add(convertRexNode2ScalarExpr(
                    node, relNode, true, ctx, inputRefResolver, convertContext));
        }

        Expression.FunctionSignature.Builder func = Expression.FunctionSignature.newBuilder().
                setProject(op.getProject()).
                setName(op.getName());
        // The signature uses the operator's declared parameter types when there are any; when they
        // are null or empty, it falls back to the child types gathered above.
        if (op.getParamTypes() != null && op.getParamTypes().size() > 0) {
            func.addAllParameters(op.getParamTypes().stream().map(ConvertUtils::convertType)
                    .collect(Collectors.toList()))
                    .addAllParameterTypeInfos
                    (op.getParamTypes().stream().map(ConvertUtils::convertType2)
                    .collect(Collectors.toList()));
        } else {
            func.addAllParameters(paramType).addAllParameterTypeInfos(paramTypeInfo);
        }

        // Properties start as a copy of the operator's own. For an OdpsRexCall, only keys listed
        // in NECESSARY_PROPERTIES are copied from the call, and these override operator values
        // with the same key.
        Map<String, String> allProperties = Maps.newHashMap(op.getProperties());
        if (rexCall instanceof OdpsRexCall) {
            OdpsRexCall odpsRexCall = (OdpsRexCall) rexCall;
            // 添加调用上的必要属性
            if (odpsRexCall.getProperties() != null) {
                for (String prop : ProtoExpressions.NECESSARY_PROPERTIES) {
                    if (odpsRexCall.getProperties().containsKey(prop)) {
                        allProperties.put(prop, odpsRexCall.getProperties().get(prop));
                    }
                }
            }
        }
        List<Expression.ScalarFunction.Properties> properties = new ArrayList<>();
        // Entries come from a HashMap, so the order of the emitted properties is not fixed.
        for (Map.Entry<String, String> p : allProperties.entrySet()) {
            properties.add(Expression.ScalarFunction.Properties.newBuilder()
                    .setKey(p.getKey()).setValue(p.getValue()).build());
            // For UDF_VERSION UDT_V0, an extra CODEGEN_CLASS property holds code generated from
            // the call. UDT_GENERATOR=true is added as well when the call's return type is a
            // Calcite JavaType. The call must be an OdpsRexCall; the assert checks this only when
            // assertions are enabled, and otherwise the cast throws ClassCastException.
            if (p.getKey().equals("UDF_VERSION") && p.getValue().equals("UDT_V0")) {
                // UDT V0 generate class by runtime
                assert rexCall instanceof OdpsRexCall;
                properties.add(Expression.ScalarFunction.Properties.newBuilder()
                        .setKey("CODEGEN_CLASS")
                        .setValue(new UdtCodeGenerator((OdpsRexCall) rexCall).gen())
                        .build());
                if (rexCall.getType() instanceof RelDataTypeFactoryImpl.JavaType) {
                    properties.add(Expression.ScalarFunction.Properties.newBuilder()
                            .setKey("UDT_GENERATOR").setValue("true")
                            .build());
                }
            }
        }

        Expression.ScalarFunction.Builder scalarFunction = Expression.ScalarFunction.newBuilder();
        if (rexCall instanceof OdpsRexCall) {
            // The parent function is set only when the call names one.
            String parentOperator = ((OdpsRexCall) rexCall).getParentOperator();
            if (parentOperator != null) {
                scalarFunction.setParentFunction(parentOperator);
            }
        }

        // The session check runs only with a non-null context and sees the merged properties. If
        // it throws, conversion stops before the function is built.
        if (convertContext != null) {
            OdpsRelOptUtils.checkFunctionForSession2(
                    relNode, op.isBuiltin(), op.getName(), allProperties, convertContext);
        }

        return scalarFunction.setFunction(func)
                .setIsBuiltin(op.isBuiltin())
                .addAllParameters(paramValues)
                .addAllProperties(properties)
                .build();
    }
}
