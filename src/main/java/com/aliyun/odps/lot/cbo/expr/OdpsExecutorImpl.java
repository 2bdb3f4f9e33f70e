/*
 * Folds constant Calcite row expressions into literals by walking each expression with a visitor
 * and handing calls to a chain of pluggable executors. The chain is chosen once from the
 * configured executor type and built lazily on first use. Within the chain, the first executor
 * that supports a call and returns a literal decides the result. Operators in
 * OdpsRexUtil.BEYONDSQLOPERATORS are simplified first, and AND and OR stop early on a constant
 * operand. The context from instance or set must be present before any reduction, since executor
 * selection and configuration reads depend on it.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.Configurable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexExecutable;
import org.apache.calcite.rex.RexExecutorImpl;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implement rexExecutor using different executor.
 */
public class OdpsExecutorImpl extends RexExecutorImpl
    implements Configurable<OdpsRelContext> {

  private static final Log LOG = LogFactory.getLog(OdpsExecutorImpl.class);
  /**
   * Used only by verify, as the reference evaluator that Java results are checked against.
   */
  private static final JNIExecutor JNI_EXECUTOR = new JNIExecutor();

  /**
   * Stays null until getExecutors first runs; after that the list is reused for every later
   * reduction on this instance.
   */
  private Collection<OdpsExecutor> executors;

  private OdpsRelContext ctx;

  /**
   * Passes null to the parent, so getJaninoExecutable never relies on a parent-built executor.
   */
  private OdpsExecutorImpl() {
    super(null);
  }

  /**
   * Sets the context right after construction, so executors can be chosen on first use.
   */
  public static OdpsExecutorImpl instance(OdpsRelContext ctx) {
    OdpsExecutorImpl executor = new OdpsExecutorImpl();
    executor.set(ctx);
    return executor;
  }

  public RexExecutable getJaninoExecutable(
      RexBuilder rexBuilder,
      List<RexNode> exps,
      RelDataType rowType) {
    // Only single-expression batches are handled; the row type and builder are not used.
    assert exps != null && exps.size() == 1;
    return JaninoExecutor.of(exps.get(0), ctx);
  }

  @Override
  public void reduce(RexBuilder rexBuilder, List<RexNode> constExps, List<RexNode> reducedValues) {
    // Defaults to no parameter bindings and to folding signed functions.
    reduce(rexBuilder, constExps, null, reducedValues, true);
  }

  public void reduce(
      RexBuilder rexBuilder,
      List<RexNode> constExps,
      List<RexNode> reducedValues,
      boolean foldSignedFunctions) {
    reduce(rexBuilder, constExps, null, reducedValues, foldSignedFunctions);
  }

  public void reduce(
      RexBuilder rexBuilder,
      List<RexNode> constExps,
      Map<Integer, Object> parameters,
      List<RexNode> reducedValues) {
    reduce(rexBuilder, constExps, parameters, reducedValues, true);
  }

  /**
   * The list order is the priority order in visitCall. For example, under DEFAULT a signed user
   * function goes to SignedFunctionExecutor first, and other calls fall through to the native
   * columnar evaluator and then JNIExecutor.
   */
  public Collection<OdpsExecutor> getExecutors() {
    if (executors == null) {
      switch (ctx.getConfig().getExecutorType()) {
        case HIVE:
          executors = ImmutableList.of(
              new JavaExecutor(),
              new SignedFunctionExecutor(),
              ctx.getNativeColumnarEvaluator());
          break;

        case MOCK:
          if (ctx.getConfig().isHiveCompatibleMode()) {
            executors = ImmutableList.of(
                new SignedFunctionExecutor(),
                new LocalJavaExecutor());
          } else {
            executors = ImmutableList.of(
                new SignedFunctionExecutor(),
                new LocalJavaExecutor(),
                new MockExecutor());
          }
          break;

        case DEFAULT:
          executors = ImmutableList.of(
              new SignedFunctionExecutor(),
              ctx.getNativeColumnarEvaluator(),
              new JNIExecutor());
          break;

        case UNSAFE:
          executors = ImmutableList.of(
              new JavaExecutor(),
              new SignedFunctionExecutor(),
              ctx.getNativeColumnarEvaluator(),
              new JNIExecutor());
          break;

        case JAVA:
          executors = ImmutableList.of(new JavaExecutor());
          break;

        default:
          throw new UnsupportedOperationException(
              "Executor type: " + ctx.getConfig().getExecutorType() + " unsupported.");
      }
      // Every executor in the chain receives the same context this instance holds.
      executors.forEach(e -> e.set(ctx));
      LOG.info("executorType: " + ctx.getConfig().getExecutorType());
    }
    return executors;
  }

  public void reduce(
      RexBuilder rexBuilder,
      List<RexNode> constExps,
      Map<Integer, Object> parameters,
      List<RexNode> reducedValues,
      boolean foldSignedFunctions) {
    // Each expression gets a fresh visitor, and its result is appended in input order, giving one
    // output per input.
    for (RexNode node : constExps) {
      ExecutorVisitor visitor = new ExecutorVisitor(rexBuilder, parameters, foldSignedFunctions);
      RexNode newNode = node.accept(visitor);
      if (LOG.isDebugEnabled()) {
        LOG.debug("node: " + node + ", newNode: " + newNode);
      }
      reducedValues.add(newNode);
    }
  }

  @Override
  public void set(OdpsRelContext c) {
    this.ctx = c;
  }

  private class ExecutorVisitor extends RexShuttle {

    private RexBuilder rexBuilder;
    private boolean foldSigned;
    private Map<Integer, Object> parameters;

    public ExecutorVisitor(
        RexBuilder rexBuilder,
        Map<Integer, Object> parameters,
        boolean foldSigned) {
      this.rexBuilder = rexBuilder;
      this.foldSigned = foldSigned;
      this.parameters = parameters;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      // Input references can only be resolved through bound parameters; without a map, any
      // reference is an error.
      if (parameters == null) {
        throw new RuntimeException("Unknown input ref: " + inputRef);
      }

      int index = inputRef.getIndex();
      // For example, $2 with parameters {2: 7} becomes the literal 7 with the reference's type.
      if (parameters.containsKey(index)) {
        return rexBuilder.makeLiteral(
            parameters.get(index),
            inputRef.getType(),
            false);
      }

      throw new RuntimeException("Unknown input ref: " + inputRef);
    }

    @Override
    public RexNode visitCall(RexCall call) {
      // CAST reduces its operand and then reapplies the cast, so the result keeps the cast target
      // type.
      if (call.getOperator() == SqlStdOperatorTable.CAST) {
        assert call.getOperands().size() == 1;
        return rexBuilder.makeCast(call.getType(), call.getOperands().get(0).accept(this));
      }
      // These operators are reduced operand by operand here before the generic path, so that
      // simplification can happen early.
      if (OdpsRexUtil.BEYONDSQLOPERATORS.contains(call.getOperator())) {
        List<RexNode> reducedOperands = Lists.newArrayList(call.getOperands());
        for (int i = 0; i < call.getOperands().size(); ++i) {
          RexNode reduced = reducedOperands.get(i).accept(this);
          reducedOperands.set(i, reduced);

          // For AND(FALSE, x), x is never visited and FALSE is returned at once; OR does the same
          // with TRUE.
          if (call.isA(SqlKind.AND)) {
            if (reduced.isAlwaysFalse()) {
              return reduced;
            }
          } else if (call.isA(SqlKind.OR)) {
            if (reduced.isAlwaysTrue()) {
              return reduced;
            }
          } else {
            // For other operators, the call is rebuilt after each reduced operand and simplified.
            // Any change restarts the visit on the simplified form.
            RexNode newCall = call.clone(call.getType(), reducedOperands);
            RexSimplify simplifier = new RexSimplify(
                rexBuilder,
                RelOptPredicateList.EMPTY,
                OdpsExecutorImpl.instance(ctx));
            RexNode simplified = simplifier.simplify(newCall);
            if (!RexUtil.eq(simplified, newCall)) {
              return simplified.accept(this);
            }
          }
        }
        RexNode newNode =
            RexUtil.simplify(rexBuilder, call.clone(call.getType(), reducedOperands));
        // Recursion only happens when kind or text actually changed, which keeps an unchanged call
        // from being revisited endlessly.
        if (newNode != call
            && (newNode.getKind() != call.getKind()
            || !newNode.toString().equals(call.toString()))) {
          return newNode.accept(this);
        }
      }
      // Reduces all operands through this visitor before the call itself is offered to the
      // executors.
      call = (RexCall) super.visitCall(call);
      for (OdpsExecutor e : getExecutors()) {
        if (e.supports(call)) {
          // When foldSigned is false, signed-function executors are skipped, while other executors
          // may still fold the call.
          if (foldSigned || !(e instanceof SignedFunctionExecutor)) {
            List<RexNode> value = Lists.newArrayList();
            e.reduce(rexBuilder, ImmutableList.of(call), value);
            // A non-literal or empty result is not accepted; the loop logs it and tries the next
            // executor.
            if (!value.isEmpty() && RexUtil.isLiteral(value.get(0), false)) {
              if (LOG.isTraceEnabled()) {
                LOG.trace("visit.call: " + call + ", value: " + value);
              }
              // Cross-checking happens only when the verify flag is set, the type is UNSAFE, and a
              // JavaExecutor produced the value.
              if (ctx.getConfig().getBool("odps.optimizer.verify.function", false)
                  && ctx.getConfig().getExecutorType() == OptimizerConfig.ExecutorType.UNSAFE
                  && e instanceof JavaExecutor) {
                verify(call, value.get(0));
              }
              return value.get(0);
            } else {
              LOG.warn(e.getClass().getName() + " is unable to reduce " + call.toString());
            }
          }
        }
      }
      // No executor produced a literal, so the call is returned with its reduced operands.
      return call;
    }

    private void verify(RexCall call, RexNode result) {
      // Calls that JNIExecutor cannot evaluate are not checked at all.
      if (JNI_EXECUTOR.supports(call)) {
        List<RexNode> jniValue = Lists.newArrayList();
        JNI_EXECUTOR.reduce(rexBuilder, ImmutableList.of(call), jniValue);
        boolean valid;
        if (!jniValue.isEmpty() && RexUtil.isLiteral(jniValue.get(0), false)) {
          switch (result.getType().getSqlTypeName()) {
            // Doubles are compared within an epsilon, and two nulls count as equal. Every other
            // type must match by its literal text.
            case DOUBLE:
              if (jniValue.get(0).getType().getSqlTypeName() != SqlTypeName.DOUBLE) {
                valid = false;
              } else {
                Object javaValue = OdpsRelOptUtils.getLiteralValue((RexLiteral) result);
                Object nativeValue = OdpsRelOptUtils.getLiteralValue((RexLiteral) jniValue.get(0));
                if (javaValue == null && nativeValue == null) {
                  valid = true;
                } else if (javaValue == null || nativeValue == null) {
                  valid = false;
                } else {
                  valid = OdpsRelOptUtils.isEqWithEpsilon(
                      ((Double) javaValue).doubleValue(),
                      ((Double) nativeValue).doubleValue());
                }
              }
              break;
            default:
              valid = jniValue.get(0).toString().equals(result.toString());
          }
        } else {
          valid = false;
        }
        // A mismatch aborts the reduction instead of returning the Java result.
        if (!valid) {
          throw new RuntimeException(String.format(
              "For function %s, Result of JavaExecutor %s is not equal to result of JNIExecutor %s",
              call.toString(),
              result.toString(),
              jniValue.get(0).toString()));
        }
      }
    }
  }

  /**
   * Rex call which mark which executor supports it.
   */
  public static class ExecuteRexCall extends OdpsRexCall {

    /**
     * Records, per executor, whether it can run this call; getExecutable returns null for
     * executors never recorded.
     */
    private Map<OdpsExecutor, Boolean> executeMap;

    public Boolean getExecutable(OdpsExecutor executor) {
      return executeMap.get(executor);
    }

    public void setExecutable(OdpsExecutor executor, boolean value) {
      executeMap.put(executor, value);
    }

    public ExecuteRexCall(
        RelDataType type,
        SqlOperator operator,
        String parentFunction,
        List<? extends RexNode> operandList,
        Function<Object[], Object> evaluator,
        ImmutableMap<String, String> properties,
        com.aliyun.odps.compiler.function.Function odpsFunction,
        Map<OdpsExecutor, Boolean> executeMap) {
      super(type, operator, parentFunction, operandList, evaluator, properties, odpsFunction);
      this.executeMap = executeMap;
    }

    /**
     * Starts with an empty, mutable map, so no executor is marked yet.
     */
    public ExecuteRexCall(OdpsRexCall odpsRexCall) {
      this(
          odpsRexCall.getType(),
          odpsRexCall.getOperator(),
          odpsRexCall.getParentOperator(),
          odpsRexCall.getOperands(),
          odpsRexCall.getEvaluator(),
          odpsRexCall.getProperties(),
          odpsRexCall.getOdpsFunction(),
          Maps.newHashMap());
    }

    @Override
    public RexCall clone(RelDataType type, List<RexNode> operands) {
      // The clone shares the same executeMap instance, so marks set on either call are visible on
      // both.
      ExecuteRexCall newCall = new ExecuteRexCall(
          type,
          op,
          this.getParentOperator(),
          operands,
          this.getEvaluator(),
          this.getProperties(),
          this.getOdpsFunction(),
          executeMap);
      return newCall;
    }
  }
}
