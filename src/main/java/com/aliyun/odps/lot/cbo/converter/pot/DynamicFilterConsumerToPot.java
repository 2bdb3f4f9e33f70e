/*
 * Converts a dynamic filter consumer node into a DynamicFilter physical operator and registers
 * that operator with the conversion context. apply reads the configured dynamic filter type. In BF
 * or ALL mode it adds one bloom filter predicate per key. In RANGE or ALL mode it adds range
 * predicates built by constructRangePredicate, which makes GE and LE comparisons with
 * createScalarExpression and joins them with and. Every predicate refers to filter source columns
 * by position, so the column layout indexed here must match the filter source's row type. Range
 * conditions are split into one predicate pushed down to the root probe and one that is not.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.DynamicFilterProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;

public class DynamicFilterConsumerToPot implements PotConverter.ConvertFunction<DynamicFilterConsumer> {

  @Override
  public void apply(DynamicFilterConsumer node, int ordinal,
      RelNode parent, PotConverter.ConvertContext ctx) {
    // The probe's id becomes this operator's parent id, and the filter source's id is the parent
    // for both bloom filter and dynamic range parameters.
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpOriginId(node.getProbe());
    String filterSrcId = ctx.getNode2OpIdMapping().getOpOriginId(node.getFilterSrc());

    DynamicFilterProtos.DynamicFilter.Builder builder = DynamicFilterProtos.DynamicFilter.newBuilder();
    int index = 0;

    // The type is matched against the enum names ignoring case; a value equal to none of ALL, BF
    // or RANGE adds no predicates, but the operator is still emitted.
    String dynamicFilterType = OdpsRelContext.getInstance(node.getCluster()).getConfig().getDynamicFilterType();
    if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name())
        || dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.BF.name())) {
      int filterSrcColNum = node.getFilterSrc().getRowType().getFieldCount();
      int joinKeyNum = node.getKeys().size();
      // delta is the stride of filter source columns per key, which assumes each key owns the same
      // number of columns. Example: 6 source columns and 2 keys give delta 3, so bloom references
      // go to source columns 0 and 3; 2 columns and 2 keys give columns 0 and 1.
      int delta = filterSrcColNum / joinKeyNum;
      for (int filterKey : node.getKeys()) {
        DynamicFilterProtos.DynamicFilter.BloomFilterPredicate.Builder bfPredicateBuilder = DynamicFilterProtos.DynamicFilter.BloomFilterPredicate.newBuilder();
        // The probed side is the consumer's column filterKey, while the bloom filter side is
        // resolved by position in the filter source through findReference.
        bfPredicateBuilder.setBloomFilterKey(ProtoExpressions.reference(filterKey, node, ctx));
        Pair<String, String> pair = ProtoExpressions.findReference(
            index,
            Lists.newArrayList(node.getFilterSrc()),
            ctx);
        bfPredicateBuilder.setBloomFilterRef(ProtoExpressions.reference(pair.left, pair.right));
        index += delta;
        builder.addBloomFilterPredicate(bfPredicateBuilder.build());
      }
      builder.setBloomFilterParamParentId(filterSrcId);
    }
    if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name())
        || dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.RANGE.name())) {
      // In ALL mode each key's first source column is taken by the bloom filter, so
      // constructRangePredicate must skip it when it counts bound columns.
      boolean hasBloomFilter = dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name());
      Pair<DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder, DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder> predicates = constructRangePredicate(node, ctx, hasBloomFilter);
      // A builder that received no key has no condition and is left out, so at most two range
      // predicates are added: one pushed down and one not.
      if (predicates.getKey().hasCondition()) {
        builder.addDynamicRangePredicate(predicates.getKey());
      }
      if (predicates.getValue().hasCondition()) {
        builder.addDynamicRangePredicate(predicates.getValue());
      }
    }

    // The consumer is registered under its producer id for bucket pruning; this does not change
    // the operator built here.
    if (node.canDoBucketPruning()) {
      ctx.addBucketPruneConsumer(node.getProducerId(), node);
    }

    builder
        .setDynamicParamParentId(filterSrcId)
        .setId(opId)
        .setParentId(parentId)
        .setSchema(Schemas.schema(parent, node, ctx));
    ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setDynamicFilter(builder), opId, node);
  }

  /**
   * Boolean result type shared by every comparison and AND expression built here, converted once
   * into both proto type forms.
   */
  private static RelDataType BOOLEAN_TYPE = OdpsRelDataTypeFactory.INSTANCE.createSqlType(SqlTypeName.BOOLEAN);
  private static final TypesProtos.Type TYPE = ConvertUtils.convertType(BOOLEAN_TYPE);
  private static final TypeInfoProtos.TypeInfo TYPE_INFO = ConvertUtils.convertType2(BOOLEAN_TYPE);

  /**
   * Builds filterKey >= lower AND filterKey <= upper for each key, with bounds read from filter
   * source columns by a running id. With a bloom column per key (ALL), two keys use columns 1,2
   * and 4,5; without one (RANGE) they use 0,1 and 2,3. Returns the pushed-down builder as key and
   * the local builder as value; either may be empty.
   */
  private Pair<DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder, DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder> constructRangePredicate(DynamicFilterConsumer consumer, PotConverter.ConvertContext ctx,
      boolean hasBloomFilter) {
    DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder pushDownPredicate = DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.newBuilder();
    DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.Builder notPushDownPredicate = DynamicFilterProtos.DynamicFilter.DynamicRangePredicate.newBuilder();
    int id = 0;
    for (int filterKey : consumer.getKeys()) {
      if (hasBloomFilter) {
        id += 1;
      }
      Expression.ScalarExpression ge = createScalarExpression(OdpsSqlStdOperatorTable.GE, filterKey, consumer, id, ctx);
      id += 1;
      Expression.ScalarExpression le = createScalarExpression(OdpsSqlStdOperatorTable.LE, filterKey, consumer, id, ctx);
      id += 1;
      Expression.ScalarExpression newCondition = and(ge, le);

      // The root probe and the top consumer do not depend on the key, so every key lands in the
      // same builder, and the destination and id are overwritten with the same values each time.
      RelNode probe = OdpsRelOptUtils.getRootProbeNode(consumer.getProbe(), ctx.getNode2ParentMapping());
      DynamicFilterConsumer topParentConsumer = getTopConsumerParent(consumer);
      Integer index = ctx.getConsumerPushDownId(probe, topParentConsumer);
      if (index != null) {
        // Conditions are chained left-deep: three keys give AND(AND(c0, c1), c2).
        pushDownPredicate.setCondition(pushDownPredicate.hasCondition() ? and(pushDownPredicate.getCondition(), newCondition) : newCondition);
        pushDownPredicate.setPushDownDest(ctx.getNode2OpIdMapping().getOpOriginId(probe));
        pushDownPredicate.setPushDownId(index);
      } else {
        notPushDownPredicate.setCondition(notPushDownPredicate.hasCondition() ? and(notPushDownPredicate.getCondition(), newCondition) : newCondition);
      }
    }
    return Pair.of(pushDownPredicate, notPushDownPredicate);
  }

  /**
   * Recurses down the probe chain through stacked consumers and returns the last consumer whose
   * probe is not itself a consumer; a consumer without a consumer probe returns itself.
   */
  private DynamicFilterConsumer getTopConsumerParent(DynamicFilterConsumer consumer) {
    RelNode probe = consumer.getProbe();
    if (probe instanceof DynamicFilterConsumer) {
      return getTopConsumerParent((DynamicFilterConsumer) probe);
    }
    return consumer;
  }

  /**
   * Builds a binary AND call whose signature lists both operand types in order and whose result is
   * boolean.
   */
  private Expression.ScalarExpression and(Expression.ScalarExpression other, Expression.ScalarExpression another) {
    Expression.ScalarExpression.Builder finalExpr = Expression.ScalarExpression.newBuilder()
        .setType(TYPE)
        .setTypeInfo(TYPE_INFO);
    List<TypesProtos.Type> paramType = Lists.newArrayList();
    paramType.add(other.getType());
    paramType.add(another.getType());
    List<TypeInfoProtos.TypeInfo> paramTypeInfo = Lists.newArrayList();
    paramTypeInfo.add(other.getTypeInfo());
    paramTypeInfo.add(another.getTypeInfo());

    OdpsSqlFunction sqlFunction = OdpsSqlFunction.copy(OdpsSqlStdOperatorTable.AND);
    Expression.FunctionSignature.Builder func = Expression.FunctionSignature.newBuilder()
        .setProject(sqlFunction.getProject())
        .setName(sqlFunction.getName())
        .addAllParameters(paramType)
        .addAllParameterTypeInfos(paramTypeInfo);

    List<Expression.ScalarExpression> paramValues = Lists.newArrayList(other, another);
    Expression.ScalarFunction.Builder scalarFunction = Expression.ScalarFunction.newBuilder();
    scalarFunction
        .setFunction(func)
        .setIsBuiltin(sqlFunction.isBuiltin())
        .addAllParameters(paramValues);
    finalExpr.setFunction(scalarFunction.build());
    return finalExpr.build();
  }

  /**
   * Builds op(column, bound), where column is the consumer's column filterKey and bound is filter
   * source column id; GE gives column >= bound.
   */
  private Expression.ScalarExpression createScalarExpression(SqlOperator op, int filterKey, DynamicFilterConsumer consumer, int id, PotConverter.ConvertContext ctx) {
    // scalar expression
    Expression.ScalarExpression.Builder finalExpr = Expression.ScalarExpression.newBuilder()
        .setType(TYPE)
        .setTypeInfo(TYPE_INFO);

    OdpsSqlFunction sqlFunction = OdpsSqlFunction.copy(op);
    Expression.FunctionSignature.Builder func = Expression.FunctionSignature.newBuilder()
        .setProject(sqlFunction.getProject())
        .setName(op.getName());

    List<TypesProtos.Type> paramType = Lists.newArrayList();
    List<TypeInfoProtos.TypeInfo> paramTypeInfo = Lists.newArrayList();
    // param1: col reference
    RelDataType type = consumer.getProbe().getRowType().getFieldList().get(filterKey).getType();
    TypesProtos.Type protoType = ConvertUtils.convertType(type);
    TypeInfoProtos.TypeInfo protoTypeInfo = ConvertUtils.convertType2(type);
    paramType.add(protoType);
    paramTypeInfo.add(protoTypeInfo);

    List<Expression.ScalarExpression> paramValues = Lists.newArrayList();

    Expression.ScalarExpression.Builder expr = Expression.ScalarExpression.newBuilder()
        .setType(protoType)
        .setTypeInfo(protoTypeInfo)
        .setReference(ProtoExpressions.reference(filterKey, consumer, ctx));
    paramValues.add(expr.build());

    // param2: dynamic constant reference id
    type = consumer.getFilterSrc().getRowType().getFieldList().get(id).getType();
    protoType = ConvertUtils.convertType(type);
    protoTypeInfo = ConvertUtils.convertType2(type);
    paramType.add(protoType);
    paramTypeInfo.add(protoTypeInfo);
    Pair<String, String> pair = ProtoExpressions.findReference(id, Lists.newArrayList(consumer.getFilterSrc()), ctx);
    expr = Expression.ScalarExpression.newBuilder()
        .setType(ConvertUtils.convertType(type))
        .setTypeInfo(ConvertUtils.convertType2(type))
        .setDynamicConstantValueRef(ProtoExpressions.reference(pair.left, pair.right));
    paramValues.add(expr.build());

    func.addAllParameters(paramType);
    func.addAllParameterTypeInfos(paramTypeInfo);

    Expression.ScalarFunction.Builder scalarFunction = Expression.ScalarFunction.newBuilder();
    scalarFunction
        .setFunction(func)
        .setIsBuiltin(sqlFunction.isBuiltin())
        .addAllParameters(paramValues);
    finalExpr.setFunction(scalarFunction.build());
    return finalExpr.build();
  }
}
