/*
 * Evaluates one Calcite row expression over a batch of rows at a time, producing one output array
 * per batch with one slot per row. The visitor walks the expression tree: input references return
 * the caller's column arrays, literals are broadcast, AND, OR, CASE and COALESCE are evaluated
 * lazily under boolean row masks, and every other call is sent to a batch evaluator taken from the
 * first capable executor. The mask for the node being visited is kept on a stack, because the
 * visitor callbacks take no mask argument. Temporary result arrays are pooled and reused so that
 * nested calls do not allocate a new array for each batch.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInLogicalOperators;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.optimizer.BatchExpressionEvaluator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;

public final class BatchCallReducer
    extends RexVisitorImpl<Object[]>
    implements BatchExpressionEvaluator {

  /**
   * Supplies the candidate executors that batchCall asks for a batch evaluator.
   */
  private final OdpsExecutorImpl executor;
  /**
   * Root expression, evaluated once per batch.
   */
  private final RexNode call;
  /**
   * Length of every pooled buffer, and the batch size given to each created evaluator.
   */
  private final int maxBatchSize;
  /**
   * When false, SignedFunctionExecutor instances are skipped when picking an evaluator.
   */
  private final boolean foldSigned;
  /**
   * Pool of free result arrays; arrays taken from column inputs are never added to it.
   */
  private final ArrayList<Object[]> tempResultCache;
  /**
   * Top entry is the mask for the node being visited; a null entry means all rows are active.
   */
  private final ArrayList<boolean[]> maskStack = new ArrayList<>();

  /**
   * Keyed by node identity, so equal calls at different places in the tree each get their own
   * evaluator, created once and reused across batches.
   */
  private IdentityHashMap<RexCall, BatchFunctionEvaluator> evaluators;
  /**
   * Column arrays of the current batch, keyed by input index.
   */
  private Map<Integer, Object[]> args;
  private int batchSize;

  public BatchCallReducer(OdpsExecutorImpl executor,
                          RexCall call,
                          int maxBatchSize,
                          boolean foldSigned) {
    super(false);

    this.tempResultCache = new ArrayList<>();
    this.evaluators = new IdentityHashMap<>();
    this.executor = executor;
    this.call = call;
    this.maxBatchSize = maxBatchSize;
    this.foldSigned = foldSigned;
  }

  public void evaluate(BatchInput batchInput, BatchResult result) {
    assert batchSize <= maxBatchSize;

    // args and batchSize must be set before the walk starts, because buffer filling and every mask
    // loop read them.
    args = batchInput.inputs;
    batchSize = batchInput.batchSize;

    result.batchSize = batchSize;
    // A null mask evaluates every row of the batch.
    result.results = reduceArgument(call, null);
  }

  /**
   * The single BatchResult is overwritten on every next(), so a caller must finish with one result
   * before asking for the next; every iterator also draws from the same input iterator.
   */
  @Override
  public Iterable<BatchResult> evaluate(Iterable<BatchInput> inputs) {
    final Iterator<BatchInput> inputIt = inputs.iterator();
    final BatchResult result = new BatchResult();
    return new Iterable<BatchResult>() {
      @Override
      public Iterator<BatchResult> iterator() {
        return new Iterator<BatchResult>() {
          @Override
          public boolean hasNext() {
            return inputIt.hasNext();
          }

          @Override
          public BatchResult next() {
            evaluate(inputIt.next(), result);
            return result;
          }
        };
      }
    };
  }

  /**
   * Pushes the mask so that visitLiteral and visitCall can read it, and pops it in finally so the
   * stack stays balanced even when evaluation throws.
   */
  private Object[] reduceArgument(RexNode operand, boolean[] mask) {
    try {
      maskStack.add(mask);
      return operand.accept(this);
    } finally {
      maskStack.remove(maskStack.size() - 1);
    }
  }

  @Override
  public Object[] visitLiteral(RexLiteral literal) {
    return reduceLiteral(literal, maskStack.get(maskStack.size() - 1));
  }

  /**
   * Only active rows receive the value; masked rows keep whatever the buffer already held.
   */
  private Object[] reduceLiteral(RexLiteral literal, boolean[] mask) {
    Object value = OdpsRelOptUtils.getJavaLiteral(literal);
    Object[] values = allocResultBuffer();

    if (mask == null) {
      Arrays.fill(values, value);
    } else {
      for (int i = 0; i < batchSize; ++i) {
        if (mask[i]) {
          values[i] = value;
        }
      }
    }
    return values;
  }

  @Override
  public Object[] visitInputRef(RexInputRef inputRef) {
    // Returns the caller's array itself rather than a copy, so callers that write into a result
    // must copy it first (see getResultFromArgument).
    return args.get(inputRef.getIndex());
  }

  @Override
  public Object[] visitCall(RexCall call) {
    return reduceCall(call, maskStack.get(maskStack.size() - 1));
  }

  private Object[] reduceCall(RexCall call, boolean[] mask) {
    SqlOperator sqlOp = call.getOperator();
    List<RexNode> operands = call.getOperands();
    // CAST is treated as a pass-through and its operand's values are returned unchanged;
    // isInputRef looks through CAST in the same way.
    if (sqlOp == SqlStdOperatorTable.CAST) {
      assert operands.size() == 1;
      return reduceArgument(operands.get(0), mask);
    }

    switch (sqlOp.getKind()) {
      case AND:
        return reduceAnd(call, mask);
      case OR:
        return reduceOr(call, mask);
      case CASE:
        return reduceCase(call, mask);
      default: {
        if (sqlOp == OdpsSqlStdOperatorTable.COALESCE) {
          return reduceCoalesce(call, mask);
        }

        int argCount = operands.size();
        Object[][] args = new Object[argCount][];
        for (int i = 0; i < argCount; ++i) {
          RexNode arg = operands.get(i);
          // literal operands are left null in the argument array
          if (arg.getKind() != SqlKind.LITERAL) {
            args[i] = reduceArgument(arg, mask);
          }
        }
        return batchCall(call, mask, args, allocResultBuffer());
      }
    }
  }

  /**
   * Looks up or creates the evaluator for this call, runs it over rows 0 to batchSize, then
   * returns the argument buffers to the pool. The returned array may be a different array from the
   * results buffer that was passed in.
   */
  private Object[] batchCall(RexCall call, boolean[] mask, Object[][] args, Object[] results) {
    BatchFunctionEvaluator evaluator = evaluators.get(call);
    if (evaluator == null) {
      for (OdpsExecutor e : executor.getExecutors()) {
        // Takes the first executor in list order that accepts the call.
        if (e.supportsBatch(call) && (foldSigned || !(e instanceof SignedFunctionExecutor))) {
          evaluator = e.createBatchReducer(call, maxBatchSize);
          evaluators.put(call, evaluator);
          break;
        }
      }

      if (evaluator == null) {
        throw new UnsupportedOperationException("None of the executors supports call " + call.toString());
      }
    }

    try {
      results = evaluator.evaluate(0, batchSize, mask, args, results);
    } finally {
      for (int i = 0, length = args.length; i < length; ++i) {
        if (args[i] != null) {
          releaseResultBuffer(call.getOperands().get(i), args[i]);
        }
      }
    }

    return results;
  }

  private Object[] reduceAnd(RexCall call, boolean[] mask) {
    return reduceAndOr(call, mask, SqlKind.AND);
  }

  private Object[] reduceOr(RexCall call, boolean[] mask) {
    return reduceAndOr(call, mask, SqlKind.OR);
  }

  /**
   * Keeps a running result and a private mask of rows still undecided, and evaluates each later
   * operand only for those rows. Example for OR with first-operand values [TRUE, FALSE, null]: row
   * 0 already equals the shortcut TRUE and drops out, hitCount is 2, and the second operand is
   * computed only for rows 1 and 2 before being combined three-valued.
   */
  private Object[] reduceAndOr(RexCall call, boolean[] mask, SqlKind kind) {
    List<RexNode> operands = call.getOperands();
    int argCount = operands.size();
    assert argCount >= 2;

    Boolean shortcutValue = kind == SqlKind.OR; // true op a = true for OR, false op a = false for AND

    RexNode lhsOp = operands.get(0);
    // Copied when it comes from an input column, because results is overwritten in place below.
    Object[] results = getResultFromArgument(lhsOp, mask);

    // The mask is copied or built fresh because it is narrowed in place, and the caller's mask
    // must stay unchanged.
    if (mask == null) {
      mask = new boolean[batchSize];
      Arrays.fill(mask, true);
    } else {
      mask = Arrays.copyOf(mask, batchSize);
    }

    for (int i = 1; i < argCount; ++i) {
      int hitCount = 0;
      for (int j = 0; j < batchSize; ++j) {
        if (mask[j]) {
          if (results[j] == shortcutValue) {
            mask[j] = false;
            continue;
          }
          ++hitCount;
        }
      }

      // Every row is already decided, so the remaining operands are never evaluated.
      if (hitCount == 0) {
        break;
      }

      RexNode rhsOp = operands.get(i);
      // When every row is still active, a null mask lets the child skip its per-row checks.
      Object[] rhs = reduceArgument(rhsOp, hitCount == batchSize ? null : mask);

      for (int j = 0; j < batchSize; ++j) {
        if (mask[j]) {
          Boolean a = (Boolean) results[j];
          Boolean b = (Boolean) rhs[j];

          results[j] = kind == SqlKind.OR ?
              BuiltInLogicalOperators.OR(a, b) :
              BuiltInLogicalOperators.AND(a, b);
        }
      }

      releaseResultBuffer(rhsOp, rhs);
    }

    return results;
  }

  /**
   * Operands are condition/value pairs followed by a default, so the count is odd. conditionMask
   * holds rows not yet matched, and valueMask holds the rows matched by the current condition
   * only. Example with conditions [TRUE, null, FALSE]: row 0 takes the first value and leaves
   * conditionMask, while rows 1 and 2 go on to later conditions and finally to the default.
   */
  private Object[] reduceCase(RexCall call, boolean[] mask) {
    int argCount = call.getOperands().size();
    assert argCount >= 2 && argCount % 2 == 1;

    boolean[] conditionMask;
    if (mask != null) {
      conditionMask = Arrays.copyOf(mask, batchSize);
    } else {
      conditionMask = new boolean[batchSize];
      Arrays.fill(conditionMask, true);
    }

    boolean[] valueMask = new boolean[batchSize];
    Object[] results = allocResultBuffer();

    List<RexNode> operands = call.getOperands();
    for (int i = 0; i < argCount - 1; i += 2) {
      RexNode conditionOp = operands.get(i);
      Object[] conditions = reduceArgument(conditionOp, conditionMask);
      for (int j = 0; j < batchSize; ++j) {
        // hit
        if (conditionMask[j] && Boolean.TRUE == conditions[j]) {
          conditionMask[j] = false;
          valueMask[j] = true;
        } else {
          valueMask[j] = false;
        }
      }
      releaseResultBuffer(conditionOp, conditions);

      RexNode valueOp = operands.get(i + 1);
      Object[] values = reduceArgument(valueOp, valueMask);
      for (int j = 0; j < batchSize; ++j) {
        if (valueMask[j]) {
          results[j] = values[j];
        }
      }
      releaseResultBuffer(valueOp, values);
    }

    RexNode defaultOp = operands.get(argCount - 1);
    // Rows still set in conditionMask matched no condition, and rows excluded by the incoming mask
    // never appear in it, so they are never written.
    Object[] defaultResults = reduceArgument(defaultOp, conditionMask);
    for (int i = 0; i < batchSize; ++i) {
      if (conditionMask[i]) {
        results[i] = defaultResults[i];
      }
    }
    releaseResultBuffer(defaultOp, defaultResults);

    return results;
  }

  /**
   * Rows whose value is already non-null drop out of the mask, and each later operand is evaluated
   * only for the rows that are still null. Example with first values [5, null]: the second operand
   * is computed for row 1 only.
   */
  private Object[] reduceCoalesce(RexCall call, boolean[] mask) {
    List<RexNode> operands = call.getOperands();
    int argCount = operands.size();
    assert argCount >= 1;

    Object[] results = getResultFromArgument(operands.get(0), mask);
    if (argCount == 1) {
      return results;
    }

    if (mask == null) {
      mask = new boolean[batchSize];
      Arrays.fill(mask, true);
    } else {
      mask = Arrays.copyOf(mask, batchSize);
    }

    for (int i = 1; i < argCount; ++i) {
      int nullCount = 0;
      for (int j = 0; j < batchSize; ++j) {
        if (mask[j]) {
          if (results[j] != null) {
            mask[j] = false;
          } else {
            ++nullCount;
          }
        }
      }

      // No null values remain, so the later operands are skipped.
      if (nullCount == 0) {
        break;
      }

      RexNode arg = operands.get(i);
      Object[] branchResult = reduceArgument(arg, mask);
      for (int j = 0; j < batchSize; ++j) {
        if (mask[j]) {
          results[j] = branchResult[j];
        }
      }
      releaseResultBuffer(arg, branchResult);
    }

    return results;
  }

  /**
   * Returns a writable result array, copying column inputs into a pooled buffer so that in-place
   * updates never alter the caller's input data.
   */
  private Object[] getResultFromArgument(RexNode arg, boolean[] mask) {
    Object[] argResults = reduceArgument(arg, mask);

    // 从input ref直接拿到的结果，不能直接用，需要拷贝出来
    if (isInputRef(arg)) {
      Object[] results = allocResultBuffer();
      System.arraycopy(argResults, 0, results, 0, batchSize);
      return results;
    } else {
      return argResults;
    }
  }

  /**
   * Reuses the most recently released buffer when there is one; otherwise allocates an array of
   * length maxBatchSize.
   */
  private Object[] allocResultBuffer() {
    return tempResultCache.isEmpty() ?
        new Object[maxBatchSize] :
        tempResultCache.remove(tempResultCache.size() - 1);
  }

  /**
   * Arrays that come from input references belong to the caller and are left out of the pool, so
   * they are never overwritten later.
   */
  private void releaseResultBuffer(RexNode node, Object[] results) {
    // 临时变量
    if (!isInputRef(node)) {
      tempResultCache.add(results);
    }
  }

  private static boolean isInputRef(RexNode node) {
    while (node instanceof RexCall && ((RexCall) node).getOperator() == SqlStdOperatorTable.CAST) {
      node = ((RexCall) node).getOperands().get(0);
    }
    return node instanceof RexInputRef;
  }
}
