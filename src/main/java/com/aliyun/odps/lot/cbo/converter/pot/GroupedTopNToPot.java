/*
 * Converts a grouped top-N filter into a Window operator proto at the PRE_FILTER stage, carrying
 * the group's limit. The window holds one builtin function named after the group's operator,
 * partitioned by the group keys and ordered by the order keys. Key indexes are read against the
 * input row type, and each reference carries both the type and the type info.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.WindowProtos;

import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalWindowLimitFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;

import java.util.List;

import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;

public class GroupedTopNToPot implements PotConverter.ConvertFunction<OdpsPhysicalGroupedTopNFilter> {
  @Override
  public void apply(OdpsPhysicalGroupedTopNFilter node, int ordinal,
                          RelNode parent, PotConverter.ConvertContext ctx) {
    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(node.getInput(0));
    OdpsLogicalWindowLimitFilter.Group group = node.getGroup();

    SchemaProtos.Schema schema = Schemas.schema(parent, node, ctx);

    WindowProtos.Window.Builder builder = WindowProtos.Window.newBuilder()
        .setId(opId)
        .setParentId(parentId)
        .setSchema(schema)
        .setStage(WindowProtos.Window.WindowStage.PRE_FILTER)
        .setLimit(group.limit.intValue());

    // The name is upper-cased, e.g. an operator named "rank" becomes "RANK". The project is empty
    // and the result type is fixed to BIGINT.
    Expression.WindowFunction.Builder fun = Expression.WindowFunction.newBuilder()
        .setFunction(Expression.FunctionSignature.newBuilder()
            .setProject("")
            .setName(group.operator.getName().toUpperCase()))
        .setIsBuiltin(true)
        .setResultType(TypesProtos.Type.Integer)
        .setResultTypeInfo(TypeInfoProtos.TypeInfo.newBuilder()
          .setCategory(TypeInfoProtos.TypeInfo.Category.BIGINT));

    List<RelDataTypeField> inputFields = node.getInput().getRowType().getFieldList();
    // Each key indexes the input's field list, so a key past the input's width fails here.
    for (Integer key : group.keys) {
      RelDataType fieldType = inputFields.get(key).getType();
      fun.addPartitionBy(Expression.Parameter.newBuilder()
          .setReference(ProtoExpressions.reference(key, node, ctx))
          .setType(ConvertUtils.convertType(fieldType))
          .setTypeInfo(ConvertUtils.convertType2(fieldType))
      );
    }

    // Only ASCENDING sets isAsc; any other direction, including STRICTLY_ASCENDING, yields false.
    // The collation's null direction is not passed on.
    for (RelFieldCollation fieldCollation : group.orderKeys) {
      int key = fieldCollation.getFieldIndex();
      ExpressionProtos.Reference reference = ProtoExpressions.reference(key, node, ctx);
      RelDataType fieldType = inputFields.get(key).getType();

      fun.addOrderBy(Expression.WindowFunction.OrderBy.newBuilder()
              .setParameter(
                  Expression.Parameter.newBuilder()
                      .setReference(reference)
                      .setTypeInfo(ConvertUtils.convertType2(fieldType))
                      .setType(ConvertUtils.convertType(fieldType)))
              .setIsAsc(fieldCollation.direction == RelFieldCollation.Direction.ASCENDING)
      );
    }

    // The window holds this single function with an empty alias.
    builder.addFunctions(WindowProtos.Window.Functions.newBuilder()
        .setFunction(fun)
        .setAlias(""));

    ctx.addPhysicalOperator(
        Pot.PhysicalOperator.newBuilder().setWindow(builder.build()), opId, node);
  }
}
