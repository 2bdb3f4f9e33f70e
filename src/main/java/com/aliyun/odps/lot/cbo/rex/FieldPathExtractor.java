/*
 * Collects, for each input column index, the tree of nested field names reached through chains of
 * builtin FIELD calls in row expressions. On a FIELD call the visitor pushes the field name onto
 * currentPath and follows the first operand; when the chain ends at an input reference it pops the
 * stack into a path under an empty root and merges it into nestedColumnPaths. Each static extract
 * method builds a fresh extractor, and getPreserveCondition uses them to tell PushProjector which
 * calls to keep.
 */
package com.aliyun.odps.lot.cbo.rex;

import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.calcite.rel.rules.PushProjector;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;

/**
 * Extracts the nested field paths accessed through builtin FIELD calls,
 * keyed by the index of the input column they start from.
 */
public class FieldPathExtractor extends RexVisitorImpl<Void> {
  private static final String FIELD_FUNCTION = "FIELD";

  /**
   * Maps an input column index to a root FieldNode whose children are the accessed field paths;
   * repeated accesses to one column are merged.
   */
  private Map<Integer, FieldNode> nestedColumnPaths = Maps.newHashMap();
  /**
   * Field names of the FIELD chain being visited, with the outermost name at the bottom and the
   * innermost on top.
   */
  private Stack<FieldNode> currentPath = new Stack<>();

  protected FieldPathExtractor() {
    super(true);
  }

  @Override
  public Void visitCall(RexCall call) {
    // A builtin FIELD call is handled entirely here, and its operands are not visited by the
    // generic walk.
    if (isFieldRexCall(call)) {
      visitFieldRexCall(call);
      return null;
    }
    return super.visitCall(call);
  }

  private void visitFieldRexCall(RexCall call) {
    RexNode operand0 = call.operands.get(0);
    RexNode operand1 = call.operands.get(1);
    assert operand1 instanceof OdpsRexLiteral;
    final String fieldName = (String) OdpsRelOptUtils.getJavaLiteral(operand1);

    // Example: FIELD(FIELD($2, 'a'), 'b') pushes b, then a, and on reaching $2 builds root -> a ->
    // b under key 2.
    currentPath.push(FieldNode.of(fieldName));

    if (operand0 instanceof RexInputRef) {
      int index = ((RexInputRef) operand0).getIndex();
      FieldNode root = FieldNode.of();
      FieldNode current = root;
      // Popping yields the innermost name first, so the path is built outward from the column.
      while (!currentPath.isEmpty()) {
        FieldNode topNode = currentPath.pop();
        current.addFieldNodes(topNode);
        current = topNode;
      }

      FieldNode exist = nestedColumnPaths.get(index);
      if (exist == null) {
        nestedColumnPaths.put(index, root);
      } else {
        // A column already seen keeps the union of its old and new paths.
        FieldNode mergedFieldNode = FieldNode.mergeFieldNode(exist, root);
        nestedColumnPaths.put(index, mergedFieldNode);
      }
    } else if (operand0 instanceof RexCall) {
      RexCall operandCall = (RexCall) operand0;
      if (isFieldRexCall(operandCall)) {
        visitFieldRexCall(operandCall);
      } else {
        // the path does not start at an input column, so drop it
        currentPath.clear();
      }
    }
  }

  private boolean isFieldRexCall(RexCall call) {
    // Only an operator named FIELD that is a builtin OdpsSqlFunction counts as a field access.
    if (call.getOperator().getName().equals(FIELD_FUNCTION)) {
      assert call.getOperator() instanceof OdpsSqlFunction;
      OdpsSqlFunction sqlFunction = (OdpsSqlFunction) call.getOperator();
      return sqlFunction.isBuiltin();
    }
    return false;
  }

  /**
   * Returns the extractor's own map.
   */
  public Map<Integer, FieldNode> getNestedColumnPaths() {
    return nestedColumnPaths;
  }

  public static Map<Integer, FieldNode> extract(List<RexNode> rexNodes) {
    FieldPathExtractor pathExtractor = new FieldPathExtractor();
    for (RexNode rexNode : rexNodes) {
      rexNode.accept(pathExtractor);
    }
    return pathExtractor.getNestedColumnPaths();
  }

  public static Map<Integer, FieldNode> extract(RexNode rexNode) {
    FieldPathExtractor pathExtractor = new FieldPathExtractor();
    rexNode.accept(pathExtractor);
    return pathExtractor.getNestedColumnPaths();
  }

  public static PushProjector.ExprCondition getPreserveCondition() {
    return node -> {
      if (node instanceof RexCall) {
        // A call is kept when it contains at least one FIELD chain rooted at an input column; any
        // node that is not a call is not kept.
        return !extract(node).isEmpty();
      }
      return false;
    };
  }
}
