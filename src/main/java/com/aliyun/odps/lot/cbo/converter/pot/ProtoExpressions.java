/*
 * Converts Calcite row expressions, window groups, aggregate calls, join types, distribution types
 * and collations into the protobuf messages of the physical plan. A column reference is found by
 * mapping a field index on a RelNode to an (operator id, column name) pair. For a leaf input that
 * pair is the operator's origin id and its field name; for any other input it is the schema column
 * that the converter context already holds for that input, so inputs must be converted before the
 * nodes that read them. Function conversions build a FunctionSignature from parameter types, copy
 * function properties and pass the function to checkFunctionForSession2. Aggregate and window
 * conversions can add partial-result columns and, for some user functions, extra alias properties
 * that are written back into the shared function object.
 */
package com.aliyun.odps.lot.cbo.converter.pot;

import com.aliyun.odps.lot.cbo.calcite.WindowBoundType;
import com.aliyun.odps.lot.cbo.calcite.OdpsWindowGroup;
import alsario.odps.DynamicPartitionSpecProtos.DynamicPartitionSpec;
import alsario.odps.ExpressionProtos;
import alsario.odps.ExpressionProtos.Null;
import alsario.odps.ExpressionProtos.Reference.ReferenceType;
import alsario.odps.JoinTypeProtos;
import alsario.odps.OrderProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.AggregateProtos.AggregationItem;
import alsario.odps.pot.Expression;
import alsario.odps.pot.Expression.Parameter;
import alsario.odps.pot.Expression.WindowFunction;
import alsario.odps.pot.Expression.WindowFunction.FrameSpec;
import alsario.odps.pot.Expression.WindowFunction.WindowingClause;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.Streamlinewrite.StreamlineWrite;
import alsario.odps.pot.WindowProtos;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.pot.handler.InputRefResolver;
import com.aliyun.odps.lot.cbo.converter.rex.OdpsRexWindowBound;
import com.aliyun.odps.lot.cbo.rel.LambdaParamRef;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRexWinAggCall;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.lot.cbo.utils.UdtCodeGenerator;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.core.Window.Group;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactoryImpl;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPatternFieldRef;
import org.apache.calcite.rex.RexWindowBound;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.StringUtils;

public class ProtoExpressions {

  /**
   * These are the only keys taken from a call's own property map when building scalar-function
   * properties. The second key is also read by convertPartialResultAndProperties to decide whether
   * partial-result aliases are recorded.
   */
  public static final Set<String> NECESSARY_PROPERTIES = ImmutableSet.<String>builder()
      .add("64656a756e2e786965646a40616c69626162612d696e632e636f6d")
      .add("676172722e66656e6740616c69626162612d696e632e636f6d")
      .add("796f6e6766656e672e6368616940616c69626162612d696e632e636f6d").build();

  /**
   * Builds a reference from the producing operator id and the column name; no reference type is
   * set.
   */
  public static ExpressionProtos.Reference reference(String from, String name) {
    return ExpressionProtos.Reference.newBuilder().setFrom(from).setName(name).build();
  }

  /**
   * Resolves index through getReferenceIdName. For a leaf node the index is one of relNode's own
   * fields; otherwise it is an offset into the concatenated fields of relNode's inputs.
   */
  public static ExpressionProtos.Reference reference(int index, RelNode relNode,
                                                     PotConverter.ConvertContext ctx) {
    Pair<String, String> opIdAndRefName = getReferenceIdName(index, relNode, ctx);
    return reference(opIdAndRefName.left, opIdAndRefName.right);
  }

  /**
   * The node must be a RexInputRef. When assertions are off, a non-RexInputRef fails at the cast
   * below with a ClassCastException instead.
   */
  public static ExpressionProtos.Reference convertRexInputRef2Reference(RexNode rexNode,
                                                                        RelNode relNode,
                                                                        PotConverter.ConvertContext ctx) {
    assert (rexNode instanceof RexInputRef);
    ExpressionProtos.Reference ref = findReference(((RexInputRef) rexNode).getIndex(), relNode,
                                                   ctx);
    return reference(ref.getFrom(), ref.getName());
  }

  /**
   * Converts every node in list order, so the output list lines up with the input list position by
   * position.
   */
  public static List<ExpressionProtos.Reference> convertRexInputRef2Reference(
      List<RexNode> rexNodeList,
      RelNode relNode,
      PotConverter.ConvertContext ctx) {
    List<ExpressionProtos.Reference> refList = new ArrayList<>();
    for (RexNode subNode : rexNodeList) {
      assert (subNode instanceof RexInputRef);
      refList.add(convertRexInputRef2Reference(subNode, relNode, ctx));
    }
    return refList;
  }

  /**
   * A node with no inputs is a source, so the index names one of its own fields and its raw field
   * name is used. Otherwise the index is resolved against the inputs by findReference.
   */
  public static Pair<String, String> getReferenceIdName(int index, RelNode relNode,
                                                        PotConverter.ConvertContext ctx) {
    if (relNode.getInputs().isEmpty()) {
      String fieldName = relNode.getRowType().getFieldNames().get(index);
      return new Pair<>(ctx.getNode2OpIdMapping().getOpOriginId(relNode), fieldName);
    }
    return findReference(index, relNode.getInputs(), ctx);
  }

  /**
   * Walks the inputs in order, subtracting each input's field count until the index falls inside
   * one of them. Example: inputs with 3 and 4 fields and index 5: 5 is not below 3, so findIndex
   * becomes 2 and field 2 of the second input is used. A leaf input yields its origin id and
   * getReferenceName of the field; a non-leaf input yields the reference recorded in its converted
   * schema.
   */
  public static Pair<String, String> findReference(int index, List<RelNode> input,
                                                   PotConverter.ConvertContext ctx) {
    int findIndex = index;
    for (RelNode subNode : input) {
      if (findIndex < subNode.getRowType().getFieldCount()) {
        if (subNode.getInputs().isEmpty()) {
          String fieldName = subNode.getRowType().getFieldNames().get(findIndex);
          return new Pair<>(ctx.getNode2OpIdMapping().getOpOriginId(subNode),
                            ConvertUtils.getReferenceName(fieldName));
        } else {
          // This needs the schema of subNode to be registered in ctx already, which is why inputs
          // are converted before their consumers.
          SchemaProtos.Schema.Columns column = ctx.getSchemaColumn(subNode, findIndex);
          assert (column != null);
          return new Pair<>(column.getReference().getFrom(), column.getReference().getName());
        }
      }
      findIndex -= subNode.getRowType().getFieldCount();
      // This holds because the branch above returns whenever findIndex is below the current
      // input's field count.
      assert (findIndex >= 0);
    }
    // Reached when the index is at least the total field count of all inputs, or when the input
    // list is empty.
    throw new RuntimeException("Can not find Reference:" + index + " in RelNode " + input);
  }



  /**
   * Private overload that wraps the resolved pair into a Reference. Parameter, dynamic partition
   * and aggregate conversions use it, so their indexes are resolved against relNode's inputs
   * unless relNode is a leaf.
   */
  private static ExpressionProtos.Reference findReference(int index, RelNode relNode,
                                                          PotConverter.ConvertContext ctx) {
    Pair<String, String> opIdAndRefName = getReferenceIdName(index, relNode, ctx);
    return reference(opIdAndRefName.left, opIdAndRefName.right);
  }

  /**
   * Uses the same offset walk as findReference. It looks for a Project either directly or under a
   * StreamlineRead whose input is a StreamlineWrite over a Project, and returns the projected
   * expression at the same position only if that expression is a literal.
   */
  private static RexLiteral findRexLiteral(int index, RelNode relNode) {
    int findIndex = index;
    for (RelNode subNode : relNode.getInputs()) {
      if (findIndex < subNode.getRowType().getFieldCount()) {
        Project project = null;
        if (subNode instanceof Project) {
          project = (Project) subNode;
        } else if (subNode instanceof OdpsPhysicalStreamlineRead) {
          if (subNode.getInput(0) instanceof OdpsPhysicalStreamlineWrite) {
            if (subNode.getInput(0).getInput(0) instanceof Project) {
              project = (Project) subNode.getInput(0).getInput(0);
            }
          }
        }
        if (project != null) {
          RexNode rexNode = project.getProjects().get(findIndex);
          if (rexNode instanceof RexLiteral) {
            return (RexLiteral) rexNode;
          }
        }
        // Any other input shape, or a non-literal expression, yields null. Only an index beyond
        // all inputs throws.
        return null;
      }
      findIndex -= subNode.getRowType().getFieldCount();
      assert (findIndex >= 0);
    }
    throw new RuntimeException("Can not found Reference:" + index + " in RelNode " + relNode);
  }

  /**
   * Each operand adds its type to the signature and its value as a Parameter, in operand order, so
   * the two lists stay aligned. The output schema comes from the call's row type, and every column
   * is named by its field name and referenced from the scan's origin id.
   */
  public static Expression.TableValuedFunction convertTableValuedFunction(
      RexCall rexCall, OdpsPhysicalTableScanFunctionScan rel, PotConverter.ConvertContext ctx) {
    OdpsSqlFunction op = OdpsSqlFunction.copy(rexCall.getOperator());
    int params = rexCall.getOperands().size();
    List<Expression.Parameter> paramValues = new ArrayList<>(params);
    Expression.FunctionSignature.Builder func =
        Expression.FunctionSignature.newBuilder().setProject(op.getProject()).setName(op.getName());
    for (RexNode node : rexCall.getOperands()) {
      // Parameter types here always come from the operands' actual types. Scalar functions can use
      // declared parameter types instead.
      func.addParameters(ConvertUtils.convertType(node.getType())).addParameterTypeInfos(ConvertUtils.convertType2(node.getType()));
      paramValues.add(convertRexNode2Parameter(node, rel, ctx));
    }

    Expression.TableValuedFunction.Builder tableValueFunction =
        Expression.TableValuedFunction.newBuilder();
    // Properties are emitted in the iteration order of the function's property map.
    for (String key : op.getProperties().keySet()) {
      tableValueFunction.addProperties(Expression.TableValuedFunction.Properties.newBuilder().setKey(key).setValue(op.getProperties().get(key)).build());
    }

    SchemaProtos.Schema.Builder schema = SchemaProtos.Schema.newBuilder();
    // Downstream references to this scan resolve to these columns, so the call's output field
    // names become the scan's column names.
    for (RelDataTypeField f : rexCall.getType().getFieldList()) {
      schema.addColumns(SchemaProtos.Schema.Columns.newBuilder()
          .setReference(ExpressionProtos.Reference.newBuilder().setFrom(ctx.getNode2OpIdMapping().getOpOriginId(rel)).setName(f.getName()))
          .setType(ConvertUtils.convertType(f.getType())).setTypeInfo(ConvertUtils.convertType2(f.getType())));
    }

    // The check receives the builtin flag, name and properties of the copied function together
    // with the scan node.
    OdpsRelOptUtils.checkFunctionForSession2(rel, op.isBuiltin(), op.getName(),
                                             op.getProperties(), ctx);

    return tableValueFunction.setFunction(func).setIsBuiltin(op.isBuiltin()).addAllParameters(paramValues).setSchema(schema).build();
  }

  /**
   * Operands are converted recursively with the same resolver, so nested calls become nested
   * ScalarExpressions inside the parameter list.
   */
  public static Expression.ScalarFunction convertRexCall2ScalarFunction(RexCall rexCall,
                                                                        RelNode relNode,
                                                                        OdpsRelContext ctx,
                                                                        InputRefResolver
                                                                            inputRefResolver,
                                                                        PotConverter.ConvertContext
                                                                            convertContext) {
    OdpsSqlFunction op = OdpsSqlFunction.copy(rexCall.getOperator());
    int params = rexCall.getOperands().size();
    List<TypesProtos.Type> paramType = new ArrayList<>(params);
    List<TypeInfoProtos.TypeInfo> paramTypeInfo = Lists.newArrayList();
    List<Expression.ScalarExpression> paramValues = new ArrayList<>(params);
    for (RexNode node : rexCall.getOperands()) {
      paramType.add(ConvertUtils.convertType(node.getType()));
      paramTypeInfo.add(ConvertUtils.convertType2(node.getType()));
      paramValues.add(
          convertRexNode2ScalarExpr(node, relNode, ctx, inputRefResolver, convertContext).build());
    }
    Expression.FunctionSignature.Builder func =
        Expression.FunctionSignature.newBuilder().setProject(op.getProject()).setName(op.getName());
    // When the function declares parameter types, the signature uses them; otherwise it uses the
    // operands' own types. Parameter values are always converted from the actual operands.
    if (op.getParamTypes() != null && op.getParamTypes().size() > 0) {
      func.addAllParameters(op.getParamTypes().stream().map(ConvertUtils::convertType).collect(
          Collectors.toList()))
          .addAllParameterTypeInfos(op.getParamTypes().stream().map(ConvertUtils::convertType2).collect(
        Collectors.toList()));
    } else {
      func.addAllParameters(paramType).addAllParameterTypeInfos(paramTypeInfo);
    }
    // A copy is made so that call-level values can be merged in without changing the function's
    // own map. Entries are emitted in HashMap iteration order.
    Map<String, String>
        allProperties =
        Maps.newHashMap(op.getProperties());
    if (rexCall instanceof OdpsRexCall) {
      OdpsRexCall odpsRexCall = (OdpsRexCall) rexCall;
      if (odpsRexCall.getProperties() != null) {
        // Only keys in NECESSARY_PROPERTIES are taken from the call. When the function has the
        // same key, the call's value replaces it.
        for (String prop : NECESSARY_PROPERTIES) {
          if (odpsRexCall.getProperties().containsKey(prop)) {
            allProperties.put(prop, odpsRexCall.getProperties().get(prop));
          }
        }
      }
    }

    List<Expression.ScalarFunction.Properties>
        properties = new ArrayList<>();
    for (Entry<String, String> p : allProperties.entrySet()) {
      properties.add(
          Expression.ScalarFunction.Properties.newBuilder().setKey(p.getKey()).setValue(p.getValue())
              .build());
      // For UDF_VERSION set to UDT_V0, code generated from the call is added under CODEGEN_CLASS.
      // The cast means such a property is only handled on an OdpsRexCall; any other RexCall throws
      // a ClassCastException here.
      if (p.getKey().equals("UDF_VERSION") && p.getValue().equals("UDT_V0")) {
        properties.add(Expression.ScalarFunction.Properties.newBuilder().setKey("CODEGEN_CLASS")
            .setValue(new UdtCodeGenerator((OdpsRexCall) rexCall).gen())
            .build());
        // UDT_GENERATOR=true is added only when the call's return type is a Java-class type built
        // by the type factory.
        if (rexCall.getType() instanceof RelDataTypeFactoryImpl.JavaType) {
          properties.add(Expression.ScalarFunction.Properties.newBuilder()
              .setKey("UDT_GENERATOR")
              .setValue("true")
              .build());
        }
      }
    }

    Expression.ScalarFunction.Builder scalarFunction =
        Expression.ScalarFunction.newBuilder();
    // A parent function name is set only for an OdpsRexCall whose parent operator is non-null.
    if (rexCall instanceof OdpsRexCall) {
      String parentOperator = ((OdpsRexCall) rexCall).getParentOperator();
      if (parentOperator != null) {
        scalarFunction.setParentFunction(parentOperator);
      }
    }
    // Callers without a ConvertContext pass null, and the session check is then skipped. The check
    // receives the merged properties, including values taken from the call.
    if (convertContext != null) {
      OdpsRelOptUtils.checkFunctionForSession2(relNode, op.isBuiltin(), op.getName(),
                                               allProperties, convertContext);
    }

    return scalarFunction.setFunction(func).setIsBuiltin(
        op.isBuiltin()).addAllParameters(paramValues).addAllProperties(
        properties).build();
  }

  /**
   * Convenience form: references are resolved through getReferenceIdName with ctx, and the built
   * message is returned.
   */
  public static Expression.ScalarExpression convertRexNode2ScalarExpr(RexNode rexNode,
                                                                      RelNode relNode,
                                                                      PotConverter.ConvertContext
                                                                          ctx) {
    return convertRexNode2ScalarExpr(rexNode, relNode, true, ctx.getOdpsRelContext(),
                                     (id, node) -> getReferenceIdName(id, node, ctx), ctx).build();
  }

  public static Expression.ScalarExpression.Builder convertRexNode2ScalarExpr(RexNode rexNode,
                                                                              RelNode relNode,
                                                                              OdpsRelContext ctx,
                                                                              InputRefResolver
                                                                                  inputRefResolver,
                                                                              PotConverter
                                                                                  .ConvertContext
                                                                                  convertContext) {
    return convertRexNode2ScalarExpr(rexNode, relNode, true, ctx, inputRefResolver, convertContext);
  }

  /**
   * Type and typeInfo are set first from the node's type. Exactly one value kind is then chosen by
   * node class: null, constant, reference, function or variable. A node of any other class keeps
   * only its type.
   */
  public static Expression.ScalarExpression.Builder convertRexNode2ScalarExpr(RexNode rexNode,
                                                                              RelNode relNode,
                                                                              boolean flattened,
                                                                              OdpsRelContext ctx,
                                                                              InputRefResolver
                                                                                  inputRefResolver,
                                                                              PotConverter
                                                                                  .ConvertContext
                                                                                  convertContext) {
    Expression.ScalarExpression.Builder expr =
        Expression.ScalarExpression.newBuilder().setType(ConvertUtils.convertType(rexNode.getType())).setTypeInfo(ConvertUtils.convertType2(rexNode.getType()));
    // A null literal becomes a Null message rather than a constant.
    if (rexNode instanceof RexLiteral) {
      if (RexLiteral.isNullLiteral(rexNode)) {
        expr.setNull(Null.newBuilder());
      } else {
        expr.setConstant(ConvertUtils.convertConstant(rexNode));
      }
    } else if (rexNode instanceof RexPatternFieldRef) {
      // A pattern field reference carries only its alpha as the name; no operator id is set.
      RexPatternFieldRef inputRef = (RexPatternFieldRef) rexNode;
      ExpressionProtos.Reference ref =
          ExpressionProtos.Reference.newBuilder().setName(inputRef.getAlpha()).build();
      expr.setReference(ref);
    } else if (rexNode instanceof RexInputRef) {
      RexInputRef rexRef = (RexInputRef) rexNode;
      // Input references go through the caller's resolver, so each caller decides how an index
      // maps to an operator id and column name.
      Pair<String, String> opIdAndRefName = inputRefResolver.findReference(rexRef.getIndex(),
                                                                           relNode);
      ExpressionProtos.Reference ref = reference(opIdAndRefName.left, opIdAndRefName.right);
      expr.setReference(ref);
    } else if (rexNode instanceof RexCall) {
      RexCall rexCall = (RexCall) rexNode;
      // CAST is dropped. The result is the converted operand with the operand's own type, and the
      // builder created above is not used.
      if (rexCall.getOperator() == SqlStdOperatorTable.CAST) {
        return convertRexNode2ScalarExpr(rexCall.getOperands().get(0), relNode, ctx,
                                         inputRefResolver, convertContext);
      } else if (rexCall.getOperator() instanceof OdpsSqlFunction.WrapLambdaSqlFunction) {
        List<LambdaParamRef>
            bindings =
            ((OdpsSqlFunction.WrapLambdaSqlFunction) rexCall.getOperator()).getLambdaParameters();
        RexNode
            lambdaRex =
            ((OdpsSqlFunction.WrapLambdaSqlFunction) rexCall.getOperator()).getImplementation();
        Expression.ScalarExpression.Builder
            lambda =
            convertRexNode2ScalarExpr(
                lambdaRex, relNode, ctx, inputRefResolver, convertContext);
        for (LambdaParamRef binding : bindings) {
          lambda.addBindings(Expression.ValueDefine.newBuilder()
                                 .setName(binding.getName())
                                 .setTypeInfo(ConvertUtils.convertType2(binding.getType())));
        }
        return lambda;
      } else {
        expr.setFunction(convertRexCall2ScalarFunction(rexCall, relNode, ctx,
                                                       inputRefResolver, convertContext));
      }
    } else if (rexNode instanceof LambdaParamRef) {
      // A lambda parameter becomes a ValueReference that carries only its name, with no operator
      // id.
      LambdaParamRef lambdaParamRef = (LambdaParamRef) rexNode;
      expr.setReference(ExpressionProtos.Reference.newBuilder()
                            .setName(lambdaParamRef.getName())
                            .setType(ReferenceType.ValueReference));
    } else if (rexNode instanceof RexDynamicParam) {
      // A dynamic parameter becomes a Variable holding its positional index.
      RexDynamicParam dynamicParam = (RexDynamicParam) rexNode;
      expr.setVariable(ExpressionProtos.Variable.newBuilder().setIndex(dynamicParam.getIndex()));
    }
    return expr;
  }

  /**
   * Only the group's first aggregate call is converted. Order-by and partition-by keys are rebuilt
   * as input refs over the window's input and resolved against the window's inputs, so their
   * indexes refer to the input's fields.
   */
  public static WindowProtos.Window.Functions convertWindowAggregateFunction(
      Group g, org.apache.calcite.rel.core.Window window, PotConverter.ConvertContext ctx) {
    RelNode parent = window.getInput(0);

    // agg function
    assert (g.aggCalls.get(0) instanceof OdpsRexWinAggCall);
    OdpsRexWinAggCall call = (OdpsRexWinAggCall) g.aggCalls.get(0);
    int params = call.getOperands().size();
    assert (call.getOperator() instanceof OdpsSqlAggFunction);
    // "Agg" function
    OdpsSqlAggFunction aggFunc = (OdpsSqlAggFunction) call.getOperator();

    Expression.FunctionSignature.Builder sig =
        Expression.FunctionSignature.newBuilder().setProject(aggFunc.getProject()).setName(
            aggFunc.getName());
    call.getOperands().forEach(
        n -> sig.addParameters(ConvertUtils.convertType(n.getType())).addParameterTypeInfos(ConvertUtils.convertType2(n.getType())));

    List<Expression.Parameter> paramValues = new ArrayList<>(params);
    for (RexNode n : call.getOperands()) {
      paramValues.add(convertRexNode2Parameter(n, window, ctx));
    }

    List<Expression.WindowFunction.OrderBy> orders = new ArrayList<>();
    RexBuilder rexBuilder = window.getCluster().getRexBuilder();
    for (RelFieldCollation c : g.collation().getFieldCollations()) {
      // makeInputRef takes its type from parent's field, so each order key carries that column's
      // type.
      RexNode rexNode = rexBuilder.makeInputRef(parent, c.getFieldIndex());
      Expression.Parameter param =
          convertRexNode2Parameter(rexNode, window, ctx);
      orders.add(Expression.WindowFunction.OrderBy.newBuilder().setParameter(param)
                     .setIsAsc(c.direction == RelFieldCollation.Direction.ASCENDING).build());
    }

    List<Expression.Parameter> partitionby = new ArrayList<>();
    for (Integer c : g.keys.asList()) {
      RexNode rexNode = rexBuilder.makeInputRef(parent, c);
      partitionby.add(convertRexNode2Parameter(rexNode, window, ctx));
    }

    WindowFunction.Builder wf = WindowFunction.newBuilder();
    // When there is no lower bound, no frame is written: the boundary, windowing clause and frame
    // spec all stay unset. The upper bound must then be absent as well.
    if (OdpsWindowGroup.lowerOf(g) == null) {
      assert (OdpsWindowGroup.upperOf(g) == null);
    } else {
      // The flag defaults to false when the configuration does not set it.
      boolean newWindowImpl =
          ctx.odpsRelContext.getConfig()
              .getBool("odps.sql.window.function.newimpl", false);
      // The legacy boundary and windowing clause are written when the new implementation is off.
      // They are also written for ROWS frames without exclusion when it is on, and in that case
      // the FrameSpec below is written as well.
      if (!newWindowImpl ||
          (OdpsWindowGroup.typeOf(g) == WindowBoundType.ROWS && OdpsWindowGroup.exclusionOf(g) == null)) {

        long lowerBound = OdpsRexWindowBound.extractBound(g.lowerBound);
        long upperBound = OdpsRexWindowBound.extractBound(g.upperBound);
        wf.setBoundary(
            WindowFunction.Boundary.newBuilder().setBegin(lowerBound).setEnd(upperBound));
        // The bounds are clamped into int range. Example: a lower bound of -5000000000 becomes
        // Integer.MIN_VALUE (-2147483648), while an upper bound of 3 stays 3. Only the lower bound
        // is clamped from below, and only the upper bound from above.
        wf.setWindowingClause(WindowingClause.newBuilder()
                                  .setBegin(lowerBound < Integer.MIN_VALUE ? Integer.MIN_VALUE
                                                                           : (int) lowerBound)
                                  .setEnd(upperBound > Integer.MAX_VALUE ? Integer.MAX_VALUE
                                                                         : (int) upperBound));

      }
      if (newWindowImpl) {
        wf.setFrameSpec(convertFrameSpec(g));
        Map<String, String> properties = new LinkedHashMap<>(aggFunc.getProperties());
        // Partial results and properties are produced only for functions in the AGGREGATOR
        // category or for user-defined functions.
        if ("AGGREGATOR".equals(properties.get("FunctionCategory")) || !aggFunc.isBuiltin()) {
          Map<String, String> additionalProps = new LinkedHashMap<>();
          // The partial type is derived as for a Partial_1 aggregate over the window input's row
          // type, using the operand types of the call.
          RelDataType partialType = OdpsAggregateCall.deriveType(
              window.getInput().getRowType(), 0, null, aggFunc,
              OdpsAggregateCall.Stage.Partial_1, window.getCluster().getTypeFactory(),
              call.getOperands().stream().map(RexNode::getType).collect(Collectors.toList())
          );

          // Partial columns are named from the call's name and referenced from the window's origin
          // id. Alias properties are added to properties and additionalProps as a side effect.
          wf.setPartialResults(Schemas.clearType(convertPartialResultAndProperties(
              call.getName(), aggFunc, partialType,
              ctx.getNode2OpIdMapping().getOpOriginId(window),
              properties, additionalProps)));
          // The emitted properties include any alias entries added by the partial-result
          // conversion just above.
          wf.addAllProperties(
              properties.entrySet().stream()
                  .map(e -> WindowFunction.Properties.newBuilder()
                      .setKey(e.getKey())
                      .setValue(e.getValue())
                      .build())
                  .collect(Collectors.toList()));
          // Writing the new keys back to aggFunc means any later reads of its properties,
          // including the session check below, see them.
          if (!additionalProps.isEmpty()) {
            aggFunc.setProperties(ImmutableMap
                                      .<String, String>builder()
                                      .putAll(aggFunc.getProperties())
                                      .putAll(additionalProps)
                                      .build());
          }
        }
      }
    }

    // Runs after any write-back, so it receives the merged property map.
    OdpsRelOptUtils.checkFunctionForSession2(window, aggFunc.isBuiltin(), aggFunc.getName(),
                                             aggFunc.getProperties(), ctx);

    wf.setIsBuiltin(aggFunc.isBuiltin())
        .setFunction(sig)
        .addAllParameters(paramValues)
        .setResultType(ConvertUtils.convertType(call.getType()))
        .setResultTypeInfo(ConvertUtils.convertType2(call.getType()))
        .addAllOrderBy(orders)
        .addAllPartitionBy(partitionby)
        .setIsBuiltin(aggFunc.isBuiltin());
    // The distinct flag is set only when the call carries a distinct marker; otherwise the field
    // stays unset.
    if (call.hasDistinct()) {
      wf.setIsDistinct(call.isDistinct());
    }

    // The function's alias is the call's name, which is also the prefix used for its
    // partial-result columns.
    return WindowProtos.Window.Functions.newBuilder()
        .setFunction(wf.build()).setAlias(call.getName()).build();
  }

  /**
   * The frame type and exclusion are mapped by enum name. A name with no matching FrameSpec
   * constant makes valueOf throw IllegalArgumentException.
   */
  public static FrameSpec convertFrameSpec(Group group) {
    FrameSpec.Builder fs = FrameSpec.newBuilder();
    fs.setType(FrameSpec.Type.valueOf(OdpsWindowGroup.typeOf(group).toString()));
    fs.setStart(convertBoundary(group.lowerBound));
    fs.setEnd(convertBoundary(group.upperBound));
    if (OdpsWindowGroup.exclusionOf(group) != null) {
      fs.setExclusion(FrameSpec.Exclusion.valueOf(OdpsWindowGroup.exclusionOf(group).toString()));
    }
    return fs.build();
  }

  /**
   * Maps CURRENT ROW, an offset preceding or following, or UNBOUNDED preceding or following. An
   * offset is carried as a constant Parameter with the offset's type info.
   */
  private static FrameSpec.Boundary convertBoundary(RexWindowBound bound) {
    FrameSpec.Boundary.Builder b = FrameSpec.Boundary.newBuilder();
    if (bound.isCurrentRow()) {
      b.setType(FrameSpec.Boundary.Type.CURRENT_ROW);
    } else if (!bound.isUnbounded()) {
      b.setType((bound.isPreceding() ? FrameSpec.Boundary.Type.OFFSET_PRECEDING : FrameSpec.Boundary.Type.OFFSET_FOLLOWING));
      RexNode node = bound.getOffset();
      // The offset must be a literal, because it is encoded with convertConstant.
      assert (node instanceof RexLiteral);

      b.setOffset(
          Expression.Parameter.newBuilder().setConstant(ConvertUtils.convertConstant(node))
              .setTypeInfo(ConvertUtils.convertType2(node.getType())));
    } else {
      if (bound.isUnbounded()) {
        b.setType((bound.isPreceding() ? FrameSpec.Boundary.Type.UNBOUNDED_PRECEDING : FrameSpec.Boundary.Type.UNBOUNDED_FOLLOWING));
      } else {
        throw new UnsupportedOperationException("Unsupported bound " + bound);
      }
    }

    return b.build();
  }

  /**
   * Each map value must be a RexInputRef, resolved against relNode's inputs. Keys are lower-cased,
   * so "DS" becomes "ds", and items follow the map's iteration order.
   */
  public static DynamicPartitionSpec convertDynamicPartition(RelNode relNode,
                                                             Map<String, Object> dynamicPart,
                                                             PotConverter.ConvertContext ctx) {
    DynamicPartitionSpec.Builder dynamicBuilder = DynamicPartitionSpec.newBuilder();
    for (Entry<String, Object> i : dynamicPart.entrySet()) {
      RexInputRef rexRef = (RexInputRef) i.getValue();
      ExpressionProtos.Reference ref = findReference(rexRef.getIndex(), relNode, ctx);
      dynamicBuilder
          .addItems(DynamicPartitionSpec.Items.newBuilder().setKey(i.getKey().toLowerCase()).setValue(ref));
    }
    return dynamicBuilder.build();
  }

  /**
   * Handles null and non-null literals, input refs (resolved against relNode's inputs) and ARRAY
   * or MAP constructor calls, which are encoded as constants. Any other node yields a Parameter
   * that carries only its type.
   */
  private static Parameter convertRexNode2Parameter(RexNode rexNode, RelNode relNode,
                                                    PotConverter.ConvertContext ctx) {
    Expression.Parameter.Builder expr = Expression.Parameter.newBuilder().setType(ConvertUtils.convertType(rexNode.getType())).setTypeInfo(ConvertUtils.convertType2(rexNode.getType()));
    if (rexNode instanceof RexLiteral) {
      if (RexLiteral.isNullLiteral(rexNode)) {
        expr.setNull(Null.newBuilder());
      } else {
        expr.setConstant(ConvertUtils.convertConstant(rexNode));
      }
    } else if (rexNode instanceof RexInputRef) {
      RexInputRef rexRef = (RexInputRef) rexNode;
      ExpressionProtos.Reference ref = findReference(rexRef.getIndex(), relNode, ctx);
      expr.setReference(ref);
    } else if (rexNode instanceof RexCall &&
        ((((RexCall) rexNode).getOperator() == OdpsSqlStdOperatorTable.ARRAY)
         || ((RexCall) rexNode).getOperator() == OdpsSqlStdOperatorTable.MAP)) {
      expr.setConstant(ConvertUtils.convertConstant(rexNode));
    }
    return expr.build();

  }

  /**
   * SEMI and ANTI map to the left semi and anti left semi kinds. Any join type not listed throws.
   */
  public static JoinTypeProtos.JoinType convertJoinType(OdpsJoinItem joinItem) {
    JoinRelType joinRelType = joinItem.getJoinType();
    if (joinRelType == JoinRelType.SEMI) {
      return JoinTypeProtos.JoinType.LeftSemiJoin;
    } else if (joinRelType == JoinRelType.ANTI) {
      return JoinTypeProtos.JoinType.AntiLeftSemiJoin;
    } else if (joinRelType == JoinRelType.INNER) {
      return JoinTypeProtos.JoinType.InnerJoin;
    } else if (joinRelType == JoinRelType.LEFT) {
      return JoinTypeProtos.JoinType.LeftJoin;
    } else if (joinRelType == JoinRelType.RIGHT) {
      return JoinTypeProtos.JoinType.RightJoin;
    } else if (joinRelType == JoinRelType.FULL) {
      return JoinTypeProtos.JoinType.FullOuterJoin;
    } else {
      throw new UnsupportedOperationException("Not supported JoinType:" + joinRelType);
    }
  }

  /**
   * Constants and column arguments are merged into one parameter list. Keys of constantsMap are
   * positions in that list, and argList fills the remaining positions in order. Example: argList
   * [4,7] with constants {1: lit} gives three parameters: input field 4, the literal, then input
   * field 7.
   */
  public static AggregationItem convertAggregateFunction(OdpsAggregateCall call, RelNode agg,
                                                         PotConverter.ConvertContext ctx) {

    assert (call.getAggregation() instanceof OdpsSqlAggFunction);
    OdpsSqlAggFunction function = (OdpsSqlAggFunction) call.getAggregation();
    Map<Integer, RexLiteral> constantsMap = call.getConstantsMap();
    List<Integer> argList = call.getArgList();
    int paramsSize = constantsMap == null ? argList.size() : argList.size() + constantsMap.size();
    RelNode input = agg.getInput(0);
    RelDataType inputRowType = input.getRowType();

    List<Expression.Parameter> paramValues = new ArrayList<>(paramsSize);
    Expression.FunctionSignature.Builder sig =
        Expression.FunctionSignature.newBuilder()
            .setProject(function.getProject())
            .setName(call.getAggregation().getName());
    // Without constants, each argument is a reference typed by the input field, and the signature
    // and value lists are built in the same order.
    if (constantsMap == null || constantsMap.size() == 0) {
      for (Integer i : call.getArgList()) {
        RelDataType fieldType = inputRowType.getFieldList().get(i).getType();
        TypesProtos.Type type = ConvertUtils.convertType(fieldType);
        TypeInfoProtos.TypeInfo typeInfo = ConvertUtils.convertType2(fieldType);
        sig.addParameters(type).addParameterTypeInfos(typeInfo);
        Expression.Parameter.Builder paramBuilder = Expression.Parameter.newBuilder();
        paramBuilder.setType(type).setTypeInfo(typeInfo);

        // findReference on agg resolves the index against agg's input fields, matching the argList
        // indexes.
        ExpressionProtos.Reference ref = findReference(i.intValue(), agg, ctx);
        paramBuilder.setReference(ref);

        paramValues.add(paramBuilder.build());
      }
    } else {
      int index = 0;
      // The index counter advances only on non-constant positions, so it walks argList exactly
      // once in order.
      for (int i = 0; i < paramsSize; i++) {
        RelDataType fieldType;
        if (constantsMap.containsKey(i)) {
          fieldType = constantsMap.get(i).getType();
        } else {
          fieldType = inputRowType.getFieldList().get(argList.get(index)).getType();
        }
        TypesProtos.Type type = ConvertUtils.convertType(fieldType);
        TypeInfoProtos.TypeInfo typeInfo = ConvertUtils.convertType2(fieldType);
        sig.addParameters(type).addParameterTypeInfos(typeInfo);
        Expression.Parameter.Builder paramBuilder = Expression.Parameter.newBuilder();
        paramBuilder.setType(type).setTypeInfo(typeInfo);
        if (constantsMap.containsKey(i)) {
          RexLiteral rexLiteral = constantsMap.get(i);
          if (RexLiteral.isNullLiteral(rexLiteral)) {
            paramBuilder.setNull(Null.newBuilder());
          } else {
            paramBuilder.setConstant(ConvertUtils.convertConstant(rexLiteral));
          }
        } else {
          ExpressionProtos.Reference ref =
              findReference(argList.get(index++).intValue(), agg, ctx);
          paramBuilder.setReference(ref);
        }

        paramValues.add(paramBuilder.build());
      }
    }

    // A LinkedHashMap copy keeps the function's property order while partial-result aliases are
    // appended.
    Map<String, String> properties = new LinkedHashMap<>(function.getProperties());

    // This check receives the function's properties as they are before the write-back below.
    OdpsRelOptUtils.checkFunctionForSession2(agg, function.isBuiltin(), function.getName(),
                                             function.getProperties(), ctx);

    Expression.AggregationFunction.Builder func =
        Expression.AggregationFunction.newBuilder()
            .setStage(convertAggregateStage(call.outputStage()))
            .setFunction(sig)
            .setIsBuiltin(function.isBuiltin())
            .setIsDistinct(call.isDistinct())
            .addAllParameters(paramValues);
    Map<String, String> additionalProps = new LinkedHashMap<>();
    // Partial results are attached for Partial_1 and Partial_2 calls, or when the output stage is
    // Complete.
    if (call.getStage() == OdpsAggregateCall.Stage.Partial_1
        || call.getStage() == OdpsAggregateCall.Stage.Partial_2
        || call.outputStage() == OdpsAggregateCall.Stage.Complete) {
      func.setPartialResults(convertPartialResultAndProperties(
          call.getName(), function,
          call.getPartialType(), ctx.getNode2OpIdMapping().getOpOriginId(agg),
          properties, additionalProps));
    }

    func.addAllProperties(
        properties.entrySet().stream()
            .map(
                e -> Expression.AggregationFunction.Properties.newBuilder()
                    .setKey(e.getKey())
                .setValue(e.getValue())
                .build())
        .collect(Collectors.toList()));
    // New alias keys are merged into the shared function object, so later conversions of the same
    // function see them and do not add them again.
    if (!additionalProps.isEmpty()) {
      function.setProperties(
          ImmutableMap
              .<String, String>builder()
              .putAll(function.getProperties())
              .putAll(additionalProps)
              .build());
    }
    // A result type is set only for the Complete and Final stages, which produce the final value.
    if (call.getStage() == OdpsAggregateCall.Stage.Complete
        || call.getStage() == OdpsAggregateCall.Stage.Final) {
      func.setResultType(ConvertUtils.convertType(call.getType()))
          .setResultTypeInfo(ConvertUtils.convertType2(call.getType()));
    }

    return AggregationItem.newBuilder().setAlias(call.getName()).setFunction(func).build();
  }

  /**
   * A struct partial type gives one column per field, named name_field; any other type gives a
   * single column name_PARTIAL0. For user-defined functions whose property under the fixed key
   * equals "java" ignoring case, each alias is mapped into properties. Only aliases the function
   * does not already hold go into additionalProps. Both maps passed in are mutated.
   */
  static SchemaProtos.Schema.Builder convertPartialResultAndProperties(
      final String name,
      OdpsSqlAggFunction function,
      RelDataType partialType,
      String fromOpId,
      Map<String, String> properties,
      Map<String, String> additionalProps) {
    SchemaProtos.Schema.Builder builder = SchemaProtos.Schema.newBuilder();

    if (OdpsRexUtil.isAggregatePartialStruct(partialType)) {
      for (RelDataTypeField f : partialType.getFieldList()) {
        // Example: call name "c" and struct field "sum" give the column "c_sum".
        String alias = name + "_" + f.getName();
        builder.addColumns(SchemaProtos.Schema.Columns.newBuilder()
                               .setReference(
                                   ExpressionProtos.Reference.newBuilder()
                                       .setFrom(fromOpId)
                                       .setName(alias))
                               .setType(ConvertUtils.convertType(f.getType()))
                               .setTypeInfo(ConvertUtils.convertType2(f.getType())));
        //fill java partial names to properties
        if (!function.isBuiltin() && StringUtils.equalsIgnoreCase(
            function.getProperties().get("676172722e66656e6740616c69626162612d696e632e636f6d"), "java")) {
          properties.put(alias, f.getName());
          if (!function.getProperties().containsKey(alias)) {
            additionalProps.put(alias, f.getName());
          }
        }
      }
    } else {
      String alias = name + "_PARTIAL0";
      builder.addColumns(SchemaProtos.Schema.Columns.newBuilder()
                             .setReference(
                                 ExpressionProtos.Reference.newBuilder()
                                     .setFrom(fromOpId)
                                     .setName(alias))
                             .setType(ConvertUtils.convertType(partialType))
                             .setTypeInfo(ConvertUtils.convertType2(partialType)));
      if (!function.isBuiltin()) {
        // Only the first space-separated token of the partial type string is used as the
        // user-defined name. For "Foo bar" that token is "Foo". Nothing is recorded when the
        // string is null.
        String partialTypeStr = ConvertUtils.getPartialTypeStr(function.getProperties());
        if (partialTypeStr != null) {
          Splitter splitterSpace = Splitter.on(' ');
          Iterator<String> ntItr = splitterSpace.split(partialTypeStr).iterator();
          String userDefinedName = ntItr.next();
          if (StringUtils.equalsIgnoreCase(
              function.getProperties().get("676172722e66656e6740616c69626162612d696e632e636f6d"), "java")) {
            properties.put(alias, userDefinedName);
            if (!function.getProperties().containsKey(alias)) {
              additionalProps.put(alias, userDefinedName);
            }
          }
        }
      }

    }
    return builder;
  }

  /**
   * SINGLETON maps to HASH, the same as HASH_DISTRIBUTED. Any type not listed throws.
   */
  public static StreamlineWrite.Distribution convertStreamlineWriteType(RelDistribution.Type type) {
    switch (type) {
      case HASH_DISTRIBUTED:
        return StreamlineWrite.Distribution.HASH;
      case RANGE_DISTRIBUTED:
        return StreamlineWrite.Distribution.RANGE;
      case RANDOM_DISTRIBUTED:
        return StreamlineWrite.Distribution.RANDOM;
      case SINGLETON:
        return StreamlineWrite.Distribution.HASH;
      case BROADCAST_DISTRIBUTED:
        return StreamlineWrite.Distribution.BROADCAST;
      default:
        throw new UnsupportedOperationException("Not supported StreamlineWrite type:" + type);
    }
  }

  /**
   * Maps each stage one-to-one by name; an unlisted stage throws.
   */
  private static Expression.AggregationFunction.FunctionStage convertAggregateStage(
      OdpsAggregateCall.Stage stage) {
    switch (stage) {
      case Deduplicate:
        return Expression.AggregationFunction.FunctionStage.Deduplicate;
      case Partial_1:
        return Expression.AggregationFunction.FunctionStage.Partial_1;
      case Partial_2:
        return Expression.AggregationFunction.FunctionStage.Partial_2;
      case Final:
        return Expression.AggregationFunction.FunctionStage.Final;
      case Complete:
        return Expression.AggregationFunction.FunctionStage.Complete;
      default:
        throw new UnsupportedOperationException("Unexpected aggregate stage:" + stage);
    }
  }

  /**
   * Each field collation becomes an Order whose reference is resolved through reference(index,
   * node, ctx). The index is therefore one of node's own fields when node is a leaf, and one of
   * its inputs' fields otherwise.
   */
  public static List<OrderProtos.Order> convertCollationToOrder(
      RelCollation collation, RelNode node, PotConverter.ConvertContext ctx) {
    List<OrderProtos.Order> orders = Lists.newArrayList();
    for (RelFieldCollation f : collation.getFieldCollations()) {
      orders.add(OdpsRelFieldCollation.createOrderBuilder(
          reference(f.getFieldIndex(), node, ctx), f.getDirection(), f.nullDirection).build());
    }
    return orders;
  }
}
