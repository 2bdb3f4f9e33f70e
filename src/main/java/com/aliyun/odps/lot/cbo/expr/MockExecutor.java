package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsSimplifiedRexLiteral;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * a degrade executor in case of function not supported by current executor impl.
 */
public class MockExecutor implements OdpsExecutor {
  /**
   * Wrapped executor whose supports is overridden to accept every call, so the flat-call check in
   * reduce decides alone whether it is tried.
   */
  private final OdpsExecutor executor = new LocalJavaExecutor() {
    @Override
    public boolean supports(RexCall call) {
      return true;
    }
  };

  @Override
  public boolean supports(RexCall call) {
    // Accepts any call whose operator is not an OdpsSqlFunction, and accepts OdpsSqlFunction calls
    // only when they are marked builtin.
    return !(call.getOperator() instanceof OdpsSqlFunction) ||
        ((OdpsSqlFunction)call.getOperator()).isBuiltin();
  }

  @Override
  public boolean supportsBatch(RexCall call) {
    return supports(call);
  }

  /**
   * Batch evaluator for one call: it delegates to the wrapped executor's batch evaluator when one
   * exists, otherwise it evaluates each row with reduceCall.
   */
  class MockBatchFunctionEvaluator implements BatchFunctionEvaluator {
    BatchFunctionEvaluator evaluator;
    RexCall call;
    /**
     * Per-row argument buffer reused for every row; slots whose args column is null keep the
     * literal value set in the constructor.
     */
    Object[] oneRowArgs;

    MockBatchFunctionEvaluator(RexCall call, int batchSize) {
      // A delegate is created only if the wrapped executor can batch; otherwise evaluator stays
      // null and evaluate goes straight to the row loop.
      if (executor.supportsBatch(call)) {
        evaluator = executor.createBatchReducer(call, batchSize);
      }
      this.call = call;
      int argCount = call.getOperands().size();
      oneRowArgs = new Object[argCount];
      for (int i = 0; i < argCount; i ++) {
        RexNode operand = call.getOperands().get(i);
        // Literal operands are converted to Java values once here, since they are the same for
        // every row.
        if (operand.getKind() == SqlKind.LITERAL) {
          oneRowArgs[i] = OdpsRelOptUtils.getJavaLiteral(operand);
        }
      }
    }

    @Override
    public Object[] evaluate(int startIndex, int endIndex, boolean[] mask, Object[][] args, Object[] results) {
      if (evaluator != null) {
        // If the delegate throws UnsupportedOperationException, the whole range is recomputed
        // below, overwriting anything it wrote.
        try {
          return evaluator.evaluate(startIndex, endIndex, mask, args, results);
        } catch (UnsupportedOperationException e) {
         // do nothing
        }
      }

      int argCount = oneRowArgs.length;
      if (mask == null) {
        for (int i = startIndex; i < endIndex; i ++) {
          for (int j = 0; j < argCount; j++) {
            // A null column leaves the constructor's literal in place; for example, for x > 5 only
            // args[0] is read per row.
            if (args[j] != null) {
              oneRowArgs[j] = args[j][i];
            }
          }

          results[i] = reduceCall(call, oneRowArgs);
        }
      } else {
        // Rows whose mask entry is false are skipped, and their results slots are left as they
        // were.
        for (int i = startIndex; i < endIndex; i ++) {
          if (mask[i]) {
            for (int j = 0; j < argCount; j++) {
              if (args[j] != null) {
                oneRowArgs[j] = args[j][i];
              }
            }

            results[i] = reduceCall(call, oneRowArgs);
          }
        }
      }

      return results;
    }
  }

  @Override
  public BatchFunctionEvaluator createBatchReducer(RexCall call, int maxBatchSize) {
    return new MockBatchFunctionEvaluator(call, maxBatchSize);
  }

  private static RexLiteral makeLiteral(Object boolVal, SqlTypeName typeName, RexBuilder rexBuilder) {
    final RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();
    RelDataType type = typeFactory.createSqlType(typeName);
    type = typeFactory.createTypeWithNullability(type, false);
    return (RexLiteral)rexBuilder.makeLiteral(boolVal, type, false);
  }

  /**
   * Turns an operand into a literal: literals pass through and calls are folded recursively
   * through reduce. Anything else, such as a column reference, throws, and that exception
   * propagates out of reduce.
   */
  private RexNode resolve(RexNode rexNode, RexBuilder rexBuilder) {
    if (rexNode instanceof RexLiteral) {
      return rexNode;
    } else if (rexNode instanceof RexCall) {
      List<RexNode> value = Lists.newArrayList();
      reduce(rexBuilder, ImmutableList.of(rexNode), value);
      return value.get(0);
    }
    throw new RuntimeException(rexNode + " can't be evaluated.");
  }

  private RexNode mockLiteral(RelDataType type, RexBuilder rexBuilder) {
    return rexBuilder.makeLiteral(mockValue(type),
        rexBuilder.getTypeFactory().createTypeWithNullability(type, false), false);
  }

  /**
   * Placeholder value per SQL type, e.g. -1L for BIGINT and true for BOOLEAN; types not listed
   * yield null.
   */
  private Comparable mockValue(RelDataType type) {
    Comparable val = null;
    switch (type.getSqlTypeName()) {
      case BIGINT:
        val = -1L;
        break;
      case VARCHAR:
      case CHAR:
        val = "mock_string";
        break;
      case BOOLEAN:
        val = true;
        break;
      case DATE:
      case TIME:
        val = 1L;
        break;
      case TIMESTAMP:
        val = 0L;
        break;
      case DECIMAL:
        val = new BigDecimal(-1);
        break;
      case DOUBLE:
        val = (double)-1;
        break;
      case FLOAT:
        val = (float)-1;
        break;
      case INTEGER:
      case SMALLINT:
      case TINYINT:
        val = -1;
        break;
      case BINARY:
        val = new ByteString("1".getBytes());
        break;
      default:
        return null;
    }

    return val;
  }

  @Override
  public void reduce(RexBuilder rexBuilder, List<RexNode> constExps, List<RexNode> reducedValues) {
    for (RexNode n : constExps) {
      if (n instanceof RexLiteral) {
        reducedValues.add(n);
        continue;
      }

      try {
        if (!(n instanceof RexCall)) {
          reducedValues.add(n);
          continue;
        }

        // Only a flat call, with no call among its operands, is tried on the wrapped executor;
        // nested calls are resolved below so that inner results feed the built-in interpreter.
        RexCall expr = (RexCall)n;

        // try execute with real executor
        if (0 == expr.getOperands().stream().filter(op -> op instanceof RexCall).count() &&
            executor.supports(expr)) {
          try {
            List<RexNode> tmp = Lists.newArrayList();
            executor.reduce(rexBuilder, Lists.newArrayList(expr), tmp);
            // An empty result list or an UnsupportedOperationException from the wrapped executor
            // falls through to the built-in interpreter.
            if (tmp.size() > 0) {
              reducedValues.add(tmp.get(0));
              continue;
            }
          } catch (UnsupportedOperationException e) {
            // do nothing
          }
        }

        RexNode result = null;
        // Operands that do not fold to a literal become null, which usually causes a
        // NullPointerException in the switch and so a mocked value.
        List<Object> ops = expr.getOperands().stream().map(node -> {
          RexNode resolve = resolve(node, rexBuilder);
          if (resolve instanceof RexLiteral) {
            if (resolve instanceof OdpsSimplifiedRexLiteral) {
              return ((OdpsSimplifiedRexLiteral) resolve).getValue();
            } else {
              return OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) resolve);
            }
          }
          return null;
        }).collect(Collectors.toList());

        try {
          switch (expr.getKind()) {
            case EQUALS:
              result = makeLiteral(ops.get(0).equals(ops.get(1)), SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case GREATER_THAN:
              // Both values must be mutually Comparable; e.g. 5L and 3L give 5L.compareTo(3L) > 0,
              // so GREATER_THAN yields TRUE.
              result = makeLiteral(((Comparable) ops.get(0)).compareTo(ops.get(1)) > 0, SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case LESS_THAN:
              result = makeLiteral(((Comparable) ops.get(0)).compareTo(ops.get(1)) < 0, SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case LESS_THAN_OR_EQUAL:
              result = makeLiteral(((Comparable) ops.get(0)).compareTo(ops.get(1)) <= 0, SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case GREATER_THAN_OR_EQUAL:
              result = makeLiteral(((Comparable) ops.get(0)).compareTo(ops.get(1)) >= 0, SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case AND:
              // A null operand fails unboxing with a NullPointerException, caught below, so the
              // result becomes the mocked value for the call's type.
              result = makeLiteral((Boolean) ops.get(0) && (Boolean) ops.get(1), SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case OR:
              result = makeLiteral((Boolean) ops.get(0) || (Boolean) ops.get(1), SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case IS_NULL:
              result = makeLiteral(ops.get(0) == null, SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case OTHER_FUNCTION:
              if (expr.getOperator().getName().equals("TODOUBLE")) {
                try {
                  // Text that is not a number maps to 0.0; for example "3.5" gives 3.5 but "abc"
                  // gives 0.0.
                  result = makeLiteral(Double.parseDouble(ops.get(0).toString()), SqlTypeName.DOUBLE, rexBuilder);
                } catch (NumberFormatException e) {
                  result = makeLiteral(0d, SqlTypeName.DOUBLE, rexBuilder);
                }
              }
              break;
            case IN:
              // IN is decided by equality of the operand nodes themselves, not their folded
              // values; with no match the result is FALSE.
              RexNode first = expr.getOperands().get(0);
              for (int i = 1; i < expr.getOperands().size(); i ++) {
                RexNode other = expr.getOperands().get(i);
                if (first.equals(other)) {
                  result = makeLiteral(true, SqlTypeName.BOOLEAN, rexBuilder);
                  break;
                }
              }
              if (result == null) {
                result = makeLiteral(false, SqlTypeName.BOOLEAN, rexBuilder);
              }
              break;
            case IS_NOT_NULL:
              // Tests the operand node itself with RexUtil.isNull rather than its folded value.
              result = makeLiteral(!RexUtil.isNull(expr.getOperands().get(0)), SqlTypeName.BOOLEAN, rexBuilder);
              break;
            case IS_FALSE:
            case IS_NOT_TRUE:
              RexNode operand = expr.getOperands().get(0);
              // Only an operand that is constant TRUE or FALSE decides the result; any other
              // leaves it null, so the result is mocked.
              if (operand.isAlwaysTrue()) {
                result = makeLiteral(false, SqlTypeName.BOOLEAN, rexBuilder);
              } else if (operand.isAlwaysFalse()) {
                result = makeLiteral(true, SqlTypeName.BOOLEAN, rexBuilder);
              }
              break;
            case IS_NOT_FALSE:
            case IS_TRUE:
              operand = expr.getOperands().get(0);
              if (operand.isAlwaysTrue()) {
                result = makeLiteral(true, SqlTypeName.BOOLEAN, rexBuilder);
              } else if (operand.isAlwaysFalse()) {
                result = makeLiteral(false, SqlTypeName.BOOLEAN, rexBuilder);
              }
              break;
          }
        } catch (NullPointerException e) {
          // do nothing
        }

        // Unhandled kinds and failed evaluations end here with a placeholder of the call's type.
        if (result == null) {
          // mock a value
          result = mockLiteral(expr.type, rexBuilder);
        }

        // If mocking gives null, the original expression is kept unchanged.
        if (result == null) {
          result = n;
        }

        reducedValues.add(result);
      } catch (UnsupportedOperationException uoe) {
        // UnsupportedOperationException keeps the expression unreduced; other runtime exceptions,
        // such as the one from resolve, reach the caller.
        reducedValues.add(n);
      } catch (RuntimeException e) {
        throw e;
      }
    }
  }


  /**
   * Row-level counterpart of the switch in reduce, working on plain Java values. It has no IS_TRUE
   * or IS_FALSE cases, and its IN compares values rather than nodes; a null result falls back to
   * mockValue.
   */
  private Comparable reduceCall(RexCall expr, Object[] args) {
    Comparable result = null;

    try {
      switch (expr.getKind()) {
        case EQUALS:
          result = args[0].equals(args[1]);
          break;
        case GREATER_THAN:
          result = ((Comparable) args[0]).compareTo(args[1]) > 0;
          break;
        case LESS_THAN:
          result = ((Comparable) args[0]).compareTo(args[1]) < 0;
          break;
        case LESS_THAN_OR_EQUAL:
          result = ((Comparable) args[0]).compareTo(args[1]) <= 0;
          break;
        case GREATER_THAN_OR_EQUAL:
          result = ((Comparable) args[0]).compareTo(args[1]) >= 0;
          break;
        case AND:
          result = (Boolean) args[0] && (Boolean) args[1];
          break;
        case OR:
          result = (Boolean) args[0] || (Boolean) args[1];
          break;
        case IS_NULL:
          result = args[0] == null;
          break;
        case OTHER_FUNCTION:
          if (expr.getOperator().getName().equals("TODOUBLE")) {
            try {
              result = Double.parseDouble(args[0].toString());
            } catch (NumberFormatException e) {
              result = 0d;
            }
          }
          break;
        case IN:
          Object first = args[0];
          for (int i = 1; i < args.length; i ++) {
            // A null first argument throws here and, like other NullPointerExceptions, ends in the
            // mocked value.
            if (first.equals(args[i])) {
              result = true;
              break;
            }
          }
          if (result == null) {
            result = false;
          }
          break;
        case IS_NOT_NULL:
          result = args[0] != null;
          break;
      }
    } catch (NullPointerException e) {
      // do nothing
    }

    if (result == null) {
      result = mockValue(expr.type);
    }

    return result;
  }

  @Override
  public void set(OdpsRelContext c) {
    // Forwards the context to the wrapped executor, which does the real evaluation.
    executor.set(c);
  }
}
