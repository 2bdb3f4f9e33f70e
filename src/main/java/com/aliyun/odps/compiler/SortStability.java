/*
 * Computes, for each operator in a query plan, which output columns stay ordered by the last full
 * sort. A non-partial SortOp starts a fresh set from its plain column sort keys. AggOp and
 * DistributeOp reset the set, and JoinOp, ApplyOp and WindowOp take it from their inputs. SelectOp
 * keeps an output column only when its expression passes test. Each visit calls super.visit first,
 * so inputs are handled before the operator itself.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionHint;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.UdfFunction;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class SortStability extends ColumnAnalysisScanner {

  @Override
  public Void visit(JoinOp t, Void p) {
    super.visit(t, p);
    inherit(t);
    return null;
  }

  @Override
  public Void visit(ApplyOp t, Void p) {
    super.visit(t, p);
    inherit(t);
    return null;
  }

  @Override
  public Void visit(WindowOp t, Void p) {
    super.visit(t, p);
    inherit(t);
    return null;
  }

  @Override
  public Void visit(SelectOp t, Void p) {
    super.visit(t, p);
    // Columns and expressions are walked in step, so they must match one to one; having fewer
    // expressions than columns makes next() throw.
    Iterator<ExpressionColumnSpec> colSpecIt = t.expressions().iterator();
    for (ColumnInfo c : t.columns) {
      if (test(colSpecIt.next(), t)) {
        add(t, c);
      }
    }
    return null;
  }

  @Override
  public Void visit(AggOp t, Void p) {
    super.visit(t, p);
    clear(t);
    return null;
  }

  @Override
  public Void visit(DistributeOp t, Void p) {
    super.visit(t, p);
    clear(t);
    return null;
  }

  @Override
  public Void visit(final SortOp t, final Void p) {
    super.visit(t, p);
    clear(t);
    // A partial sort leaves the set empty after clear. Only bare column keys are added, so a key
    // such as a + 1 adds nothing.
    if (!t.partial) {
      for (OrderByExpression orderExp : t.orderByList) {
        Expression exp = orderExp.getExpression();
        if (exp instanceof ColumnVariableFactor) {
          ColumnInfo c = TreeExt.colRef((ColumnVariableFactor) exp);
          add(t, c);
        }
      }
    }
    return null;
  }

  @Override
  boolean union(boolean l, boolean r) {
    return false;
  }

  @Override
  boolean test(SyntaxTreeNode exp, final DataOp currentOp) {
    final Set<ColumnKey> sortStableCols = input(currentOp);
    final boolean[] sortStable = new boolean[] {true};
    exp.accept(new TreeScanner<Void, Void>() {

      @Override
      public Void visit(ColumnVariableFactor t, Void v) {
        super.visit(t, v);
        ColumnInfo c = TreeExt.colRef(t);
        assert c != null;
        if (!sortStableCols.contains(c)) {
          sortStable[0] = false;
        }
        return null;
      }

      @Override
      public Void visit(FunctionCall t, Void v) {
        super.visit(t, v);

        ResolvedFunctionSignature sig = TreeExt.sig(t);
        // Calls whose signature or target is unresolved leave the flag as the arguments set it.
        if (sig != null && sig.getTarget() != null) {
          Function target = sig.getTarget();
          // Ands the flag so a false found while scanning the arguments is kept.
          sortStable[0] = sortStable[0] && SortStability.isDeterministic(target);
          return null;
        }
        return null;
      }

      // Stops descending once the flag is false, so the rest of the expression is skipped.
      @Override
      public Void scan(SyntaxTreeNode t, Void v) {
        if (t == null) {
          return null;
        }

        if (!sortStable[0]) {
          return null;
        }

        super.scan(t, v);

        return null;
      }

    }, null);

    return sortStable[0];
  }

  /**
   * A non-deterministic target still counts as deterministic if it is a UDF whose hint map is
   * null, lacks the key, or holds a value other than "false". The match is case sensitive, so
   * "FALSE" yields true.
   */
  static boolean isDeterministic(Function target) {
    if (target.isDeterministic()) {
      return true;
    }

    if (!(target instanceof UdfFunction)) {
      return false;
    }

    Map<String, FunctionHint> hints = ((UdfFunction) target).getHints();

    if (hints == null) {
      return true;
    }

    FunctionHint det = hints.get("odps.udf.hint.IsDeterministic");

    return det == null || !det.getValue().equals("false");
  }
}
