/*
 * Rewrites built-in MAX, MIN, ANY_VALUE, ARG_MAX and ARG_MIN calls whose arguments include
 * constants, and drops DISTINCT from MAX, MIN and ANY_VALUE calls that have none. matches admits
 * an aggregate once one such call qualifies. reduceAgg, the override of the parent's per-call
 * hook, picks a helper by function name, and each helper either returns a cast literal or builds a
 * new call through createAggregateCallAndMakeRef. reduceAgg stores the cluster's builder and group
 * count in fields the helpers read, so it must run first. A rewrite is kept only when the new call
 * list differs from the old.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.type.ExplicitReturnTypeInference;
import org.apache.calcite.sql.type.ReturnTypes;

public class OdpsAggregateReduceConstantFunctionsRule extends OdpsAggregateReduceFunctionsRule {

  public static final OdpsAggregateReduceConstantFunctionsRule INSTANCE = new OdpsAggregateReduceConstantFunctionsRule();
  /**
   * matches checks these names case-sensitively, while reduceAgg compares ARG_MAX and ARG_MIN
   * ignoring case.
   */
  private static final List<String> TARGET_AGG_CALL_LIST = Arrays.asList(
      "MAX",
      "MIN",
      "ANY_VALUE",
      "ARG_MAX",
      "ARG_MIN");
  // fields for rewrite agg call
  private OdpsRexBuilder rexBuilder;
  /**
   * Per-call state on the shared INSTANCE: reduceAgg overwrites this and rexBuilder each time, and
   * createAggregateCallAndMakeRef reads both.
   */
  private int nGroups;


  protected OdpsAggregateReduceConstantFunctionsRule() {
    super(OdpsLogicalAggregate.class);
  }

  @Override
  public boolean matches(RelOptRuleCall call) {
    OdpsLogicalAggregate agg = call.rel(0);
    // 只处理聚合函数调用的参数存在常量的情况
    for (AggregateCall c: agg.getAggCallList()) {
      SqlAggFunction f = c.getAggregation();
      assert(f instanceof OdpsSqlAggFunction);
      // Non-builtin functions are skipped; a target call that is not an ExtendedAggregateCall
      // qualifies without any constant check.
      if (((OdpsSqlAggFunction) f).isBuiltin()) {
        // 只处理目标列表中的聚合函数
        if (!TARGET_AGG_CALL_LIST.contains(f.getName())) continue;
        // 属于可下推的函数，判断参数里是否有常量
        if (c instanceof ExtendedAggregateCall) {
          ExtendedAggregateCall ext = (ExtendedAggregateCall) c;
          if (!ext.getConstantsMap().isEmpty()) return true;
        } else {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected boolean qualifiedToTransform(List<AggregateCall> newCalls, List<AggregateCall> oldCalls) {
    // Equal lists mean no call was reduced, so the aggregate is left alone.
    return !newCalls.equals(oldCalls);
  }

  /**
   * Serves both ARG_MAX and ARG_MIN: only key 0 constant gives ANY_VALUE over argument 0; only key
   * 1 constant gives that ANY_VALUE wrapped in an IF; any other map returns the key-1 constant
   * cast to the call's type.
   */
  private RexNode reduceArgMax(
      Map<Integer, RexLiteral> constantsMap,
      Aggregate oldAggRel,
      AggregateCall oldCall,
      List<AggregateCall> newCalls,
      Map<AggregateCall, RexNode> aggCallMapping) {
    // 通用 ArgMax 聚合函数 arg_max(x, y ...) 处理起来比较麻烦, 这里仅仅优化 arg_max(x, y) 即只有两个参数的情况
    // 如果 arg_max(x, y) 中的 y 为常量时，优化为 any_value(x)
    // 如果 arg_max(x, y) 中的 x 为常量时，优化为 if(isnull(any_value(y)), null, c)
    ExplicitReturnTypeInference newReturnType =
        ReturnTypes.explicit(oldCall.getType());

    Map<Integer, RexLiteral> emptyConstantMap = new LinkedHashMap<>(0);
    // The old call's type is the explicit return type, so the replacement column keeps the type of
    // the column it stands in for.
    OdpsSqlAggFunction anyValue = OdpsSqlAggFunction.create(
        "", "ANY_VALUE", newReturnType, newReturnType, true, ImmutableMap.of(), true);
    if (constantsMap.size() == 1 && constantsMap.containsKey(0)) {
      // arg_max(x, y), y 为常量的情况
      return createAggregateCallAndMakeRef(oldCall,
          anyValue,
          oldCall.isDistinct(),
          "__any_value",
          oldAggRel,
          newCalls,
          aggCallMapping,
          emptyConstantMap,
          Arrays.asList(0)
          );
    } else if (constantsMap.size() == 1 && constantsMap.containsKey(1)) {
      // arg_max(x, y), x 为常量的情况
      RexNode maxRef = createAggregateCallAndMakeRef(oldCall,
          anyValue,
          oldCall.isDistinct(),
          "__any_value",
          oldAggRel,
          newCalls,
          aggCallMapping,
          emptyConstantMap,
          Arrays.asList(0)
      );

      // IF(ISNULL(ref), NULL, constant): with constant 5 the column is 5 whenever ANY_VALUE over
      // argument 0 is non-null, and null otherwise.
      return rexBuilder.makeCall(
          OdpsSqlStdOperatorTable.IF,
          rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNULL, maxRef),
          rexBuilder.makeNullLiteral(oldCall.getType()),
          constantsMap.get(1)
      );
    }

    // Reached when the map holds two or more constants, or one under a key other than 0 or 1.
    return rexBuilder.makeCast(oldCall.getType(), constantsMap.get(1), true);
  }

  private RexNode reduceMinMaxAnyValue(
      Map<Integer, RexLiteral> constantsMap,
      Aggregate oldAggRel,
      AggregateCall oldCall,
      List<AggregateCall> newCalls,
      Map<AggregateCall, RexNode> aggCallMapping
  ) {
    // Only a single constant is folded, e.g. MAX(3) becomes 3 cast to the call's type; otherwise
    // null sends reduceAgg to its fallback.
    if (constantsMap.size() == 1) {
      RexLiteral rexLiteral = constantsMap.get(0);
      return rexBuilder.makeCast(oldCall.getType(), rexLiteral, true);
    }

    return null;
  }

  private RexNode removeDistinct(
      Map<Integer, RexLiteral> constantsMap,
      Aggregate oldAggRel,
      AggregateCall oldCall,
      List<AggregateCall> newCalls,
      Map<AggregateCall, RexNode> aggCallMapping
  ) {
    // Called only with an empty constants map; a DISTINCT call is rebuilt non-distinct over all
    // its arguments, and a non-distinct call returns null.
    if (oldCall.isDistinct()) {
      return createAggregateCallAndMakeRef(oldCall,
          oldCall.getAggregation(),
          false,
          "__remove_distinct",
          oldAggRel,
          newCalls,
          aggCallMapping,
          constantsMap,
          array(0, oldCall.getArgList().size()));
    }
    return null;
  }

  @Override
  protected RexNode reduceAgg(Aggregate oldAggRel, AggregateCall oldCall, List<AggregateCall> newCalls, Map<AggregateCall, RexNode> aggCallMapping) {
    // Set before any helper runs, because createAggregateCallAndMakeRef reads both fields.
    nGroups = oldAggRel.getGroupCount();
    rexBuilder = (OdpsRexBuilder) oldAggRel.getCluster().getRexBuilder();

    // try reduce min,max,any_value,arg_min,arg_max
    SqlAggFunction aggFunction = oldCall.getAggregation();
    assert(oldCall instanceof ExtendedAggregateCall);
    ExtendedAggregateCall oldExtendedAggregateCall = (ExtendedAggregateCall) oldCall;
    Map<Integer, RexLiteral> constantsMap = oldExtendedAggregateCall.getConstantsMap();
    // 参数中存在常量时, 尝试直接化简
    if (!constantsMap.isEmpty()) {
      RexNode rex = null;
      String name = aggFunction.getName();
      if (name.equalsIgnoreCase("ARG_MAX") || name.equalsIgnoreCase("ARG_MIN")) {
        rex = reduceArgMax(constantsMap, oldAggRel, oldCall, newCalls, aggCallMapping);
      } else if (isMaxMinAnyValue(name)) {
        rex = reduceMinMaxAnyValue(constantsMap, oldAggRel, oldCall, newCalls, aggCallMapping);
      }
      if (rex != null) {
        return rex;
      }
    } else if (isMaxMinAnyValue(aggFunction.getName())) {
      // any_value(distinct column) => any_value(column)
      RexNode rexNode = removeDistinct(constantsMap, oldAggRel, oldCall, newCalls, aggCallMapping);
      if (rexNode != null) {
        return rexNode;
      }
    }

    // Fallback: rebuild the call with all its arguments and constants so every old call still gets
    // an entry in newCalls.
    return createAggregateCallAndMakeRef(oldCall,
        oldCall.getAggregation(),
        oldCall.isDistinct(),
        "",
        oldAggRel,
        newCalls,
        aggCallMapping,
        constantsMap,
        array(0, oldCall.getArgList().size()));
  }

  private boolean isMaxMinAnyValue(String name) {
    return "MAX".equals(name) || "MIN".equals(name) || "ANY_VALUE".equals(name);
  }

  /**
   * Half-open range, e.g. array(0, 3) gives [0, 1, 2]; empty when end <= start.
   */
  private List<Integer> array(int start, int end) {
    List<Integer> ret = new ArrayList<>();
    for (int i = start; i < end; ++i) ret.add(i);
    return ret;
  }

  /**
   * Picks elements at the given positions in that order; an index out of range throws
   * IndexOutOfBoundsException.
   */
  private static <T> List<T> filter(List<T> input, List<Integer> index) {
    List<T> ret = new ArrayList<>();
    for (Integer anIndex : index) ret.add(input.get(anIndex));
    return ret;
  }

  private RexNode createAggregateCallAndMakeRef(
      AggregateCall oldCall,
      SqlAggFunction sqlAggFunction,
      boolean distinct,
      String nameSuffix,
      Aggregate oldAggRel,
      List<AggregateCall> newCalls,
      Map<AggregateCall, RexNode> aggCallMapping,
      Map<Integer, RexLiteral> constantsMap,
      List<Integer> argIndex) {
    // Arguments and argument types are selected with the same index list so they stay paired;
    // filter argument and collation come from the old call, and the name is the old name plus
    // nameSuffix.
    ExtendedAggregateCall aggregateCall = rexBuilder.makeExtendedAggregateCall(
        sqlAggFunction,
        distinct,
        filter(oldCall.getArgList(), argIndex),
        oldCall.filterArg,
        oldAggRel.getGroupCount(),
        oldAggRel.getCluster().getTypeFactory(),
        /*anyValueFunc*/null,
        oldCall.getName() + nameSuffix,
        constantsMap,
        filter(((ExtendedAggregateCall) oldCall).getArgTypes(), argIndex),
        oldCall.getCollation(),
        /*valuesMap*/null
    );

    // The builder records the call in newCalls and aggCallMapping and returns the expression
    // standing for it.
    return rexBuilder.addAggCall(
        aggregateCall,
        nGroups,
        OdpsLogicalAggregate.hasGroupingSets(oldAggRel),
        newCalls,
        aggCallMapping,
        ImmutableList.of(aggregateCall.getType()));
  }
}
