/*
 * Turns an operator produced inside nested IF statements into a chain of IfOps, one for each
 * enclosing scope. It merges such chains into an existing IfOp tree, adds table sinks with or
 * without that wrapping, and builds IF calls from a condition. It also checks whether a condition
 * reaches any column reference.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.type.Type;

public class IfOpConstructor {
  /**
   * Walks from the innermost scope outward, wrapping the current root on the side named by each
   * scope's stage, so the outermost statement becomes the root. Example: TRUEBRANCH of A nested in
   * FALSEBRANCH of B gives IfOp(B, null, IfOp(A, op, null)). isForSink is set at every level by
   * whether op is a TableSinkOp.
   */
  public static IfOp construct(IfStatementScope scope, DataOp op) {
    DataOp root = op;
    IfStatementScope currentScope = scope;
    while (currentScope != null) {
      if (currentScope.stage == IfStatementScope.Stage.TRUEBRANCH) {
        root = new IfOp(currentScope.ast.pt, currentScope.ast, root, null, op instanceof TableSinkOp);
      } else if (currentScope.stage == IfStatementScope.Stage.FALSEBRANCH) {
        root = new IfOp(currentScope.ast.pt, currentScope.ast, null, root, op instanceof TableSinkOp);
      } else {
        throw new RuntimeException("Inner If Else not allowed in CONDITION");
      }
      currentScope = currentScope.outerScope;
    }
    return (IfOp) root;
  }

  // 将append合并到base中；base不是IfOp时返回append
  public static DataOp merge(DataOp base, IfOp append) {
    // Returns append, which may itself be null, when there is nothing to merge into.
    if (base == null || !(base instanceof IfOp)) {
      return append;
    }
    if (append == null) {
      return base;
    }
    IfOp baseIf = (IfOp) base;

    // Follows append's single non-null branch. A non-IfOp branch replaces base's branch on that
    // side, and a nested IfOp is merged recursively. base is changed in place. Matching is by
    // branch side only; the two IfOps' statements are not compared.
    if (append.trueBranch != null) {
      if (!(append.trueBranch instanceof IfOp)) {
        baseIf.trueBranch = append.trueBranch;
        return base;
      } else {
        baseIf.trueBranch = merge(baseIf.trueBranch, (IfOp)append.trueBranch);
        return base;
      }
    } else if (append.falseBranch != null) {
      if (!(append.falseBranch instanceof IfOp)) {
        baseIf.falseBranch = append.falseBranch;
        return base;
      } else {
        baseIf.falseBranch = merge(baseIf.falseBranch, (IfOp)append.falseBranch);
        return base;
      }
    }
    // 属于问题情况，这里直接返回base
    return base;
  }

  /**
   * Outside any IF scope the sink is added directly; inside one it is added wrapped in the IfOp
   * chain.
   */
  public static void tryAddConditionalTableSink(SyntaxTreeNodeList<DataOp> sinks,
                                               TableSinkOp sink,
                                               IfStatementScope scope) {
    if (scope == null) {
      sinks.add(sink);
    } else {
      IfOp ifOp = IfOpConstructor.construct(scope, sink);
      sinks.add(ifOp);
    }
  }

  /**
   * Returns true when any ColumnVariableFactor can be reached from the condition. Variables are
   * followed through ctx.var2Op into the operators that define them, and the scan does not descend
   * into TableExpression nodes. The one-element array lets the anonymous scanner set the result.
   */
  public static boolean isInScalarSqlFunction(Expression condition, DataTaskGen.Context ctx) {
    boolean[] result = new boolean[1];
    new TreeScanner<Void, Void>() {
      @Override
      public Void visit(Variable t, Void unused) {
        scan(ctx.var2Op.get(t), null);
        return null;
      }

      @Override
      public Void visit(ColumnVariableFactor t, Void v) {
        result[0] = true;
        return null;
      }

      @Override
      protected Void scan(SyntaxTreeNode t, Void v) {
        if (t instanceof TableExpression) {
          return null;
        }
        return super.scan(t, v);
      }
    }.scan(condition, null);
    return result[0];
  }

  public static FunctionCall generateIfFuncWithCondition(Expression condition,
                                                     Expression trueValue,
                                                     Expression falseValue,
                                                     TreeBuilder treeBuilder) {
    // At least one value must be given. The type comes from the non-null value, and a missing side
    // becomes a NULL of that type.
    assert (!(trueValue == null && falseValue == null));
    SyntaxTreeNodeList<Expression> ifFunctionParams = new SyntaxTreeNodeList<>();
    // Only the condition is cloned, and the clone is linked to the original's shadow id; the two
    // values are used as passed.
    Expression cond = TreeExt.clone(condition);
    TreeExt.addShadowNode(cond, TreeExt.getShadowId(condition));
    Type type = TreeExt.type(trueValue == null ? falseValue : trueValue);

    ifFunctionParams.add(cond);
    ifFunctionParams.add(
        trueValue == null ? treeBuilder.nul(type) : trueValue
    );
    ifFunctionParams.add(
        falseValue == null ? treeBuilder.nul(type) : falseValue
    );
    return treeBuilder.functionCall(
        new QualifiedName(condition.pt, "IF"),
        ifFunctionParams,
        FunctionCategory.SCALAR,
        true);
  }
}
