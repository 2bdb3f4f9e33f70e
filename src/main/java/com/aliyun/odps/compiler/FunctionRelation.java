/*
 * Scans one query expression and records, for each window, aggregate and table-valued call, the
 * nearest such call that encloses it, or null at the top level. Calls of other categories and
 * unresolved calls are not recorded; they pass the current enclosing call down unchanged.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;

import java.util.Map;

public class FunctionRelation extends TreeCurrentQueryExpressionScanner<Void, FunctionCall> {
  Map<FunctionCall, FunctionCall> windowCalls = new IdentityLinkedHashMap<FunctionCall, FunctionCall>();
  Map<FunctionCall, FunctionCall> tableCalls = new IdentityLinkedHashMap<FunctionCall, FunctionCall>();
  Map<FunctionCall, FunctionCall> aggregationCalls = new IdentityLinkedHashMap<FunctionCall, FunctionCall>();

  public FunctionRelation collect(SyntaxTreeNode node) {
    if (node != null) {
      scan(node, null);
    }
    return this;
  }

  /**
   * The window call becomes the enclosing call for everything scanned beneath it.
   */
  @Override
  public Void visit(WindowFunctionCall t, FunctionCall node) {
    windowCalls.put(t, node);
    super.visit(t, t);
    return null;
  }

  @Override
  public Void visit(FunctionCall t, FunctionCall node) {
    ResolvedFunctionSignature sig = TreeExt.sig(t);
    if (sig != null && sig.getTarget() != null) {
      switch (sig.getTarget().getCategory()) {
        case AGGREGATOR:
          aggregationCalls.put(t, node);
          super.visit(t, t);
          return null;
        case TABLE_VALUED:
          tableCalls.put(t, node);
          super.visit(t, t);
          return null;
        default:
      }
    }
    super.visit(t, node);
    return null;
  }

  /**
   * Only the lateral view's function is scanned, under the current enclosing call.
   */
  @Override
  public Void visit(LateralView t, FunctionCall functionCall) {
    return scan(t.getFunction(), functionCall);
  }
}
