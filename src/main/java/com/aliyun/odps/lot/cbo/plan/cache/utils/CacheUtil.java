/*
 * Builds plan-cache helpers from the context's config: a storage backend, a parameterization
 * strategy, and an age check for cached plans. The rest works on cached protobuf scalar
 * expressions. restoreScalarExpression and restoreScalarFunction call each other down the tree,
 * replacing each variable with the literal at its index in a parameter list. convertExpression and
 * convertFunction likewise turn an expression tree into a Calcite RexNode, resolving column
 * references by name against the given field names.
 */
package com.aliyun.odps.lot.cbo.plan.cache.utils;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.Expression;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.plan.cache.CachedData;
import com.aliyun.odps.lot.cbo.plan.cache.backend.CacheBackend;
import com.aliyun.odps.lot.cbo.plan.cache.backend.MemoryCacheBackend;
import com.aliyun.odps.lot.cbo.plan.cache.backend.OtsCacheBackend;
import com.aliyun.odps.lot.cbo.plan.cache.parameterization.ForcedParameterization;
import com.aliyun.odps.lot.cbo.plan.cache.parameterization.Parameterization;
import com.aliyun.odps.lot.cbo.plan.cache.parameterization.SimpleParameterization;
import com.aliyun.odps.lot.cbo.plan.cache.parameterization.SmartParameterization;
import com.aliyun.odps.lot.cbo.rel.OdpsRelBuilder;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;

public class CacheUtil {

  /**
   * Creates a new backend instance on every call; a configured backend other than OTS or MEMORY
   * throws UnsupportedOperationException.
   */
  public static CacheBackend getPlanCache(OdpsRelContext context) {
    CacheBackend cache;
    switch (context.getConfig().getPlanCacheBackend()) {
      case OTS:
        cache = new OtsCacheBackend();
        break;
      case MEMORY:
        cache = new MemoryCacheBackend();
        break;
      default:
        throw new UnsupportedOperationException("Cache backend: "
            + context.getConfig().getPlanCacheBackend() + " is unsupported.");
    }
    return cache;
  }

  /**
   * Returns null when parameterization is NONE, so callers must check before use; other known
   * values map to a fresh strategy object, unknown ones throw.
   */
  public static Parameterization getParameterization(OdpsRelContext context) {
    Parameterization detector;
    switch (context.getConfig().getParameterization()) {
      case NONE:
        return null;
      case SIMPLE:
        detector = new SimpleParameterization();
        break;
      case SMART:
        detector = new SmartParameterization();
        break;
      case FORCE:
        detector = new ForcedParameterization();
        break;
      default:
        throw new UnsupportedOperationException(
            "parameterization: " + context.getConfig().getParameterization()
                + " is unsupported.");
    }
    return detector;
  }

  /**
   * Age is truncated to whole seconds and must be below lifeCycle plus one days: lifeCycle 0 keeps
   * a plan valid for under 86400 seconds, lifeCycle 2 for under 259200.
   */
  public static boolean isValidPlan(CachedData plan) {
    // The 24L and 3600L factors make the product long arithmetic, so the seconds limit does not
    // overflow int.
    return ((System.currentTimeMillis() - plan.getCreateTime()) / 1000)
            < ((plan.getLifeCycle() + 1) * 24L * 3600L);
  }

  /**
   * Functions are rebuilt with restored arguments, variables become constants, and any other kind
   * of expression is returned as is.
   */
  public static Expression.ScalarExpression restoreScalarExpression(
      Expression.ScalarExpression expression,
      List<RexNode> parameters) {
    if (expression.hasFunction()) {
      Expression.ScalarExpression.Builder newExpression =
          expression.toBuilder().setFunction(
            restoreScalarFunction(expression.getFunction(), parameters));
      return newExpression.build();
    } else if (expression.hasVariable()) {
      return convert2Constant(expression, parameters);
    } else {
      return expression;
    }
  }

  private static Expression.ScalarExpression convert2Constant(
          Expression.ScalarExpression expression, List<RexNode> parameters) {
    assert expression.hasVariable();
    // The variable's index selects the parameter; an index outside the list throws
    // IndexOutOfBoundsException.
    RexNode rexNode = parameters.get(expression.getVariable().getIndex());
    // Only type and typeInfo are carried over from the variable expression.
    Expression.ScalarExpression.Builder expr = Expression.ScalarExpression.newBuilder()
            .setType(expression.getType()).setTypeInfo(expression.getTypeInfo());
    // A parameter that is not a literal is only rejected here when assertions are enabled.
    assert rexNode instanceof RexLiteral;
    // Null literals become a Null message instead of a constant.
    if (RexLiteral.isNullLiteral(rexNode)) {
      expr.setNull(ExpressionProtos.Null.newBuilder());
    } else {
      expr.setConstant(ConvertUtils.convertConstant(rexNode));
    }
    return expr.build();
  }

  /**
   * Keeps every field of the function except its parameters, which are replaced in the same order
   * by their restored forms.
   */
  public static Expression.ScalarFunction restoreScalarFunction(Expression.ScalarFunction function,
      List<RexNode> parameters) {
    int params = function.getParametersCount();
    List<Expression.ScalarExpression> paramValues = new ArrayList<>(params);
    function.getParametersList().forEach(expression -> {
      paramValues.add(restoreScalarExpression(expression, parameters));
    });
    Expression.ScalarFunction.Builder scalarFunction = function.toBuilder();
    return scalarFunction.clearParameters().addAllParameters(paramValues).build();
  }

  /**
   * An expression with none of function, constant or reference set, such as a variable or a null,
   * throws UnsupportedOperationException.
   */
  public static RexNode convertExpression(Expression.ScalarExpression expression,
      OdpsRelBuilder relBuilder, List<String> fieldNames) {
    if (expression.hasFunction()) {
      RelDataType type = ConvertUtils.convertType(expression.getType(),
          expression.getTypeInfo(), relBuilder.getTypeFactory());
      return convertFunction(expression.getFunction(), relBuilder, type, fieldNames);
    } else if (expression.hasConstant()) {
      return ConvertUtils.convertConstant(expression.getConstant(),
              expression.getType(), expression.getTypeInfo(), relBuilder);
    } else if (expression.hasReference()) {
      RelDataType type = ConvertUtils.convertType(expression.getType(),
        expression.getTypeInfo(), relBuilder.getTypeFactory());
      // indexOf gives -1 when the name is absent, and the first match when names repeat.
      return relBuilder.getRexBuilder().makeInputRef(type, fieldNames.
          indexOf(expression.getReference().getName()));
    } else {
      throw new UnsupportedOperationException("unsupported expression");
    }
  }

  /**
   * Operands are converted first, recursively, so their types can be used to resolve the operator.
   */
  public static RexNode convertFunction(Expression.ScalarFunction function,
      OdpsRelBuilder relBuilder, RelDataType type, List<String> fieldNames) {
    String project = function.getFunction().getProject();
    String name = function.getFunction().getName();
    List<RexNode> operands = Lists.newArrayList();
    function.getParametersList().forEach(expression -> {
      operands.add(convertExpression(expression, relBuilder, fieldNames));
    });
    List<RelDataType> argTypes = operands.stream().map(RexNode::getType).collect(Collectors.toList());
    Map<String, String> properties = Maps.newHashMap();
    // A later property with the same key overwrites the earlier one.
    function.getPropertiesList().forEach(property -> {
      String s = properties.put(property.getKey(), property.getValue());
    });
    // Treated as builtin only when isBuiltin is present and true; otherwise the call is built as a
    // user-defined function through functionRex.
    if (function.hasIsBuiltin() && function.getIsBuiltin()) {
        // One immutable copy of the properties is used both to resolve the operator and to build
        // the call.
        ImmutableMap<String, String> props = ImmutableMap.copyOf(properties);
        SqlOperator op = OdpsRelOptUtils.resolveOperator(relBuilder.cluster, project, name, true,
                type, argTypes, props, false);
        return ((OdpsRexBuilder) relBuilder.getRexBuilder())
                .makeCall(type, op, operands, null, props);
    } else {
      return OdpsRelOptUtils.functionRex(project, name, false, operands, type,
              argTypes, null, properties, null, relBuilder.cluster);
    }
  }
}
