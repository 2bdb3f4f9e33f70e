/*
 * Splits an aggregate call into a lower part and a top part that merges sub-totals coming from a
 * left input, a right input or both, with three strategies: SelfSplitter, SumSplitter and
 * CountSplitter. split remaps a call's arguments through a target mapping, other returns an extra
 * COUNT call or null, and singleton gives a per-row expression that stands in for the call.
 * topSplit registers a merge expression in a Registry and builds the top call over the ordinal
 * that comes back. SumSplitter and CountSplitter cast the RexBuilder to OdpsRexBuilder in
 * topSplit, so callers must pass that subtype.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.lot.cbo.rel.odps.ExtendedAggregateCall;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.Mappings;

/**
 * 用于split不同的agg func
 */
public interface OdpsSqlSplittableAggFunction {

  /**
   * Returns the lower-level call with its argument ordinals remapped through the given mapping;
   * all three implementations delegate to transform.
   */
  ExtendedAggregateCall split(ExtendedAggregateCall aggregateCall, Mappings.TargetMapping mapping);

  /**
   * Generates an aggregate call to merge sub-totals.
   *
   * <p>Most implementations will add a single aggregate call, but some won't.
   *
   * @param rexBuilder Rex builder
   * @param extra Places to register the all arguments used by all aggregate
   *     calls
   * @param offset Offset of source sub-total into rank
   * @param inputRowType Input row type
   * @param aggregate Source aggregate
   * @param source Source aggregate call
   * @param leftSubTotal Ordinal of the sub-total coming from left input, or -1
   *     if there is no such input
   * @param rightSubTotal Ordinal of the sub-total coming from right input, or
   *     -1 if there is no such input
   * @return Aggregate call that merges the results
   */
  ExtendedAggregateCall topSplit(RexBuilder rexBuilder, Registry<RexNode> extra,
      int offset, RelDataType inputRowType, Aggregate aggregate,
      ExtendedAggregateCall source, int leftSubTotal, int rightSubTotal);

  /**
   * Returns a row-level expression that takes the place of the aggregate call, evaluated against
   * inputRowType.
   */
  RexNode singleton(RexBuilder rexBuilder, RelDataType inputRowType,
      ExtendedAggregateCall aggregateCall);

  /**
   * Returns an additional aggregate call to compute beside e, or null when the strategy needs
   * none.
   */
  ExtendedAggregateCall other(RelDataTypeFactory typeFactory, ExtendedAggregateCall e);

  /**
   * Collects expressions during topSplit and hands back the ordinal under which each was stored.
   */
  interface Registry<E> {

    /**
     * The returned int is used as the argument ordinal of the top aggregate call.
     */
    int register(E e);
  }

  /**
   * Keeps the call as it is: the top level applies the same function to the single sub-total.
   */
  class SelfSplitter implements OdpsSqlSplittableAggFunction {

    /**
     * The class has no fields, so this one shared instance serves every caller.
     */
    public static final SelfSplitter INSTANCE = new SelfSplitter();

    public RexNode singleton(RexBuilder rexBuilder,
        RelDataType inputRowType, ExtendedAggregateCall aggregateCall) {
      // Needs at least one argument; an empty argument list makes get(0) throw.
      final int arg = aggregateCall.getArgList().get(0);
      final RelDataTypeField field = inputRowType.getFieldList().get(arg);
      return rexBuilder.makeInputRef(field.getType(), arg);
    }

    @Override
    public ExtendedAggregateCall split(ExtendedAggregateCall aggregateCall, Mappings.TargetMapping mapping) {
      return (ExtendedAggregateCall) aggregateCall.transform(mapping);
    }

    public ExtendedAggregateCall other(RelDataTypeFactory typeFactory, ExtendedAggregateCall e) {
      return null; // no splitting necessary
    }

    public ExtendedAggregateCall topSplit(RexBuilder rexBuilder, Registry<RexNode> extra,
        int offset, RelDataType inputRowType, Aggregate aggregate,
        ExtendedAggregateCall aggregateCall, int leftSubTotal, int rightSubTotal) {
      // Exactly one side must supply a sub-total, checked only when assertions are enabled.
      assert (leftSubTotal >= 0) != (rightSubTotal >= 0);
      // For example, leftSubTotal 3 and rightSubTotal -1 give arg 3, so the copy reads only column
      // 3.
      final int arg = leftSubTotal >= 0 ? leftSubTotal : rightSubTotal;
      return (ExtendedAggregateCall) aggregateCall.copy(ImmutableIntList.of(arg), -1);
    }
  }

  /**
   * Splitting strategy for {@code SUM}.
   */
  class SumSplitter implements OdpsSqlSplittableAggFunction {

    /**
     * Stateless, so a single shared instance is enough.
     */
    public static final SumSplitter INSTANCE = new SumSplitter();

    public RexNode singleton(RexBuilder rexBuilder, RelDataType inputRowType,
        ExtendedAggregateCall aggregateCall) {
      // Like SelfSplitter, this reads only the first argument and fails on a call with none.
      final int arg = aggregateCall.getArgList().get(0);
      final RelDataTypeField field = inputRowType.getFieldList().get(arg);
      return rexBuilder.makeInputRef(field.getType(), arg);
    }

    @Override
    public ExtendedAggregateCall split(ExtendedAggregateCall aggregateCall, Mappings.TargetMapping mapping) {
      return (ExtendedAggregateCall) aggregateCall.transform(mapping);
    }

    @Override
    public ExtendedAggregateCall other(RelDataTypeFactory typeFactory, ExtendedAggregateCall e) {
      // Adds a zero-argument COUNT named "count" with a nullable BIGINT result; CountSplitter
      // builds the same call.
      return ExtendedAggregateCall.create(OdpsSqlStdOperatorTable.COUNT, false,
          ImmutableIntList.of(),
          typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.BIGINT),
              true), "count",
          ImmutableMap.of(),
          ImmutableList.of(), RelCollations.EMPTY, null);
    }

    /**
     * Makes both merge operands the same type by casting the BIGINT one to the other's type; the
     * list is changed in place.
     */
    private void adjustMplType(OdpsRexBuilder rexBuilder, List<RexNode> merges) {
      assert merges.size() == 2;
      // Type equality includes nullability, so two BIGINT operands that differ only in nullability
      // go on to the loop.
      if (merges.get(0).getType().equals(merges.get(1).getType())) {
        return;
      }
      RelDataType dstType = null;
      int sourceIdx = -1;
      int targetIdx = -1;
      // The first BIGINT operand found becomes the source, so with two BIGINT operands index 0 is
      // cast to the type of index 1.
      for (int i = 0; i < 2; ++i) {
        RexNode node = merges.get(i);
        if (node.getType().getSqlTypeName() == SqlTypeName.BIGINT) {
          sourceIdx = i;
          targetIdx = (i + 1) % 2;
          dstType = merges.get(targetIdx).getType();
          break;
        }
      }

      if (targetIdx == -1) {
        // Neither operand is BIGINT, for example DOUBLE and DECIMAL, which this method cannot
        // reconcile.
        throw new IllegalStateException("No big int type");
      }

      // 小数点位数统一改成0
      if (dstType.getSqlTypeName() == SqlTypeName.DECIMAL) {
        // Keeps the precision and sets the scale to 0, so with DECIMAL(20,4) and BIGINT the BIGINT
        // is cast to DECIMAL(20,0), and the other operand keeps scale 4.
        dstType = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.DECIMAL,
            dstType.getPrecision(), 0);
      }
      merges.set(sourceIdx, castOperand(rexBuilder, merges.get(sourceIdx), dstType));
    }

    /**
     * Maps the target type to a conversion call; only numeric targets are handled.
     */
    private RexNode castOperand(OdpsRexBuilder rexBuilder, RexNode operand, RelDataType targetType) {
      switch (targetType.getSqlTypeName()) {
        case TINYINT:
          return rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOTINYINT, operand);
        case SMALLINT:
          return rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOSMALLINT, operand);
        case INTEGER:
          return rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOINT, operand);
        case FLOAT:
          return rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOFLOAT, operand);
        case DOUBLE:
          return rexBuilder.makeCall(OdpsSqlStdOperatorTable.TODOUBLE, operand);
        case DECIMAL:
          // DECIMAL is the only case that passes targetType explicitly, so the call carries the
          // exact precision and scale.
          return rexBuilder.makeCall(targetType, OdpsSqlStdOperatorTable.TODECIMAL, ImmutableList.of(operand));
        case BIGINT:
          // A BIGINT target arises only when both operands are BIGINT, so the operand is returned
          // unchanged.
          assert operand.getType().getSqlTypeName() == SqlTypeName.BIGINT;
          return operand;
        default:
          // Any non-numeric target, such as VARCHAR, is rejected here.
          throw new IllegalArgumentException("Unable to support type: " + targetType);
      }
    }

    @Override
    public ExtendedAggregateCall topSplit(RexBuilder rexBuilder, Registry<RexNode> extra,
        int offset, RelDataType inputRowType, Aggregate aggregate,
        ExtendedAggregateCall aggregateCall, int leftSubTotal, int rightSubTotal) {
      final List<RexNode> merges = new ArrayList<>();
      final List<RelDataTypeField> fieldList = inputRowType.getFieldList();
      // Each reference takes its type from the input field, so the two sub-totals may have
      // different types.
      if (leftSubTotal >= 0) {
        final RelDataType type = fieldList.get(leftSubTotal).getType();
        merges.add(rexBuilder.makeInputRef(type, leftSubTotal));
      }
      if (rightSubTotal >= 0) {
        final RelDataType type = fieldList.get(rightSubTotal).getType();
        merges.add(rexBuilder.makeInputRef(type, rightSubTotal));
      }

      RexNode node;
      switch (merges.size()) {
        case 1:
          node = merges.get(0);
          break;
        case 2:
          // Types are reconciled before the MPL call, and the result is cast back to the original
          // call's type so the top sum keeps that type.
          adjustMplType((OdpsRexBuilder) rexBuilder, merges);
          node = rexBuilder.makeCall(OdpsSqlStdOperatorTable.MPL, merges);
          node = rexBuilder.makeAbstractCast(aggregateCall.type, node);
          break;
        default:
          throw new AssertionError("unexpected count " + merges);
      }
      // The merge expression is stored in extra, and the top SUM_NO_PROMOTION reads it through the
      // returned ordinal; its argument type is the merged expression's type, and the original name
      // is kept.
      int ordinal = extra.register(node);
      return ((OdpsRexBuilder) rexBuilder).makeExtendedAggregateCall(
          OdpsSqlStdOperatorTable.SUM_NO_PROMOTION,
          false,
          ImmutableList.of(ordinal),
          -1,
          aggregate.getGroupCount(),
          rexBuilder.getTypeFactory(),
          null,
          aggregateCall.name,
          ImmutableMap.of(),
          ImmutableList.of(node.getType()),
          RelCollations.EMPTY, null);
    }
  }

  /**
   * Splitting strategy for {@code COUNT}.
   *
   * <p>{@code COUNT} splits into itself on bottom,
   * and {@code SUM} at the top to combine the results from the bottom.
   */
  class CountSplitter implements OdpsSqlSplittableAggFunction {
    /**
     * Stateless, so one shared instance serves all callers.
     */
    public static final CountSplitter INSTANCE = new CountSplitter();

    @Override
    public ExtendedAggregateCall split(ExtendedAggregateCall aggregateCall, Mappings.TargetMapping mapping) {
      return (ExtendedAggregateCall) aggregateCall.transform(mapping);
    }

    @Override
    public ExtendedAggregateCall other(RelDataTypeFactory typeFactory, ExtendedAggregateCall e) {
      return ExtendedAggregateCall.create(OdpsSqlStdOperatorTable.COUNT, false,
          ImmutableIntList.of(),
          typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.BIGINT),
              true), "count",
          ImmutableMap.of(),
          ImmutableList.of(), RelCollations.EMPTY, null);
    }

    @Override
    public ExtendedAggregateCall topSplit(RexBuilder rexBuilder, Registry<RexNode> extra,
        int offset, RelDataType inputRowType, Aggregate aggregate,
        ExtendedAggregateCall aggregateCall, int leftSubTotal, int rightSubTotal) {
      final List<RexNode> merges = new ArrayList<>();
      if (leftSubTotal >= 0) {
        // Unlike SumSplitter, these references use the call's own result type rather than the
        // input field types, and no type adjustment or cast follows.
        merges.add(rexBuilder.makeInputRef(aggregateCall.type, leftSubTotal));
      }
      if (rightSubTotal >= 0) {
        merges.add(rexBuilder.makeInputRef(aggregateCall.type, rightSubTotal));
      }

      RexNode node;
      switch (merges.size()) {
        case 1:
          node = merges.get(0);
          break;
        case 2:
          node = rexBuilder.makeCall(OdpsSqlStdOperatorTable.MPL, merges);
          break;
        default:
          throw new AssertionError("unexpected count " + merges);
      }
      int ordinal = extra.register(node);
      // Sub-counts are combined with plain SUM over the registered expression.
      return ((OdpsRexBuilder) rexBuilder).makeExtendedAggregateCall(
          OdpsSqlStdOperatorTable.SUM,
          false,
          ImmutableIntList.of(ordinal),
          -1,
          aggregate.getGroupCount(),
          rexBuilder.getTypeFactory(),
          null,
          aggregateCall.name,
          ImmutableMap.of(),
          ImmutableList.of(node.getType()),
          RelCollations.EMPTY, null);
    }

    @Override
    public RexNode singleton(RexBuilder rexBuilder,
        RelDataType inputRowType, ExtendedAggregateCall aggregateCall) {
      final List<RexNode> predicates = new ArrayList<>();
      // Adds an ISNOTNULL check only for nullable arguments; a non-nullable argument cannot make a
      // row fail to count.
      for (Integer arg : aggregateCall.getArgList()) {
        final RelDataType type = inputRowType.getFieldList().get(arg).getType();
        if (type.isNullable()) {
          predicates.add(
              rexBuilder.makeCall(
                  OdpsSqlStdOperatorTable.ISNOTNULL,
                  rexBuilder.makeInputRef(type, arg)));
        }
      }
      // With nullOnTrue set, composeConjunction returns null when the conjunction is trivially
      // true, for example with no predicates.
      RexNode predicate =
          RexUtil.composeConjunction(rexBuilder, predicates, true);
      RelDataType retType = rexBuilder.getTypeFactory()
          .createSqlType(SqlTypeName.BIGINT);
      retType = rexBuilder.getTypeFactory().createTypeWithNullability(retType, true);
      // With no nullable arguments, or COUNT with no arguments, each row counts as the literal 1
      // typed as nullable BIGINT.
      if (predicate == null) {
        return rexBuilder.makeExactLiteral(BigDecimal.ONE, retType);
      } else {
        // For COUNT(a, b) with only a nullable, this builds WHEN(ISNOTNULL(a), 1, 0) with a
        // nullable BIGINT result.
        return rexBuilder.makeCall(retType, OdpsSqlStdOperatorTable.WHEN,
            ImmutableList.of(
                predicate,
                rexBuilder.makeExactLiteral(BigDecimal.ONE),
                rexBuilder.makeExactLiteral(BigDecimal.ZERO)));
      }
    }
  }
}
