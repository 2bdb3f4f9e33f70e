/*
 * Turns a physical projection into a Select operator of the Pot plan. When the context marks the
 * projection as removed, no operator is emitted and the projection's id is mapped onto the tasks
 * of its input instead. Otherwise the Select gets the input's target id as parent, one aliased
 * scalar expression per output column and a schema. When expression CSE is enabled, it also gets
 * bindings for subexpressions shared across columns.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.pot.Expression;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SelectProtos;

import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.expr.cse.CommonExpression;
import com.aliyun.odps.lot.cbo.expr.cse.CommonExpressionExtractor;
import com.aliyun.odps.lot.cbo.expr.cse.ProtoCommonExpressions;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.Pair;

public class ProjectToPot implements PotConverter.ConvertFunction<OdpsPhysicalProject> {

  @Override
  public void apply(OdpsPhysicalProject node, int ordinal, RelNode parent, PotConverter.ConvertContext ctx) {
    // A removed projection adds no operator, so lookups of its id must resolve to the input's
    // tasks.
    if (ctx.markRemoveRelNode(node)) {
      String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

      // The removed projection maps to the tasks of its input.
      Collection<Pot.Task.Builder> inputTasks
          = ctx.getTask(ctx.getNode2OpIdMapping().getOpOriginId(node.getInput(0)));
      // The input's tasks are copied into a new list, and each one is then registered under the
      // projection's id.
      Collection<Pot.Task.Builder> current = Lists.newArrayList(inputTasks);
      current.forEach(t -> ctx.getOpId2TaskMap().put(opId, t));

      return;
    }

    String opId = ctx.getNode2OpIdMapping().getOpOriginId(node);

    assert (!node.getInputs().isEmpty()) : "Projection have multiple input which is not expected.";

    RelNode input = node.getInput();
    // The input's target id, not its origin id, becomes the Select's parent.
    String parentId = ctx.getNode2OpIdMapping().getOpTargetId(input);

    List<RexNode> expressions = node.getProjects();

    SelectProtos.Select.Builder sel = SelectProtos.Select.newBuilder().setId(opId)
        .setParentId(parentId);

    CommonExpressionExtractor.ExtractionResult extrResult = null;
    // With CSE on, common subexpressions become bindings on the Select and each column uses its
    // simplified expression; the assert requires one simplified expression per projection.
    if (ctx.odpsRelContext.getConfig().enableExpressionCSE()) {
      CommonExpressionExtractor cse = new CommonExpressionExtractor(expressions);
      extrResult = cse.extractCommonExpressions();
      for (Pair<Integer, CommonExpression> globalVar : extrResult.globalBindings) {
        sel.addBindings(
            ProtoCommonExpressions.convertRexNode2ValueDefine(globalVar.right, node, true, ctx));
      }
      assert (expressions.size() == extrResult.simplifiedExpressions.size());
    }

    // Column i pairs expression i with field i of the row type, whose name gives the alias.
    for (int i = 0; i < expressions.size(); i++) {
      RexNode rexNode = expressions.get(i);

      Expression.ScalarExpression expr;
      if (extrResult != null) {
        expr = ProtoCommonExpressions.convertRexNode2ScalarExpr(
            extrResult.simplifiedExpressions.get(i).getRoot(), node, ctx);
      } else {
        expr = ProtoExpressions.convertRexNode2ScalarExpr(rexNode, node, ctx);
      }
      String alias = ConvertUtils.getReferenceName(
          node.getRowType().getFieldList().get(i).getName());
      sel.addExpressions(
          SelectProtos.Select.Expressions
              .newBuilder()
              .setExpression(expr)
              .setAlias(alias));
    }
    sel.setSchema(Schemas.schema(parent, node, ctx));

    // The operator is registered under the Select id and tied to this node.
    ctx.addPhysicalOperator(Pot.PhysicalOperator.newBuilder().setSelect(sel), sel.getId(), node);
  }
}
