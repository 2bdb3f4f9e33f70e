/*
 * Evaluates built-in function calls in native code. It keeps one native function-execution context
 * and a cache of per-call evaluators built on that context. create packs the execution-mode bits
 * and the built-in function flags into the context. supports checks a call against the sorted list
 * of natively supported names. createFunctionEvaluator returns a cached evaluator for an equal
 * call signature, or builds one when none exists or the cached one's batch capacity is too small.
 * Every evaluator uses the shared context address, so close frees all evaluators, current and
 * replaced, before deleting the context.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.flags.BuiltInFunctionFlags;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.google.common.collect.Lists;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;

class JNIColumnarEvaluator implements AutoCloseable {
    /**
     * Bit values OR-ed into the mode given to native code; with both options on, the mode is 1 | 2
     * = 3.
     */
    private static final int FUNCTION_EXEC_MODE_NONE = 0;
    private static final int FUNCTION_EXEC_MODE_HIVE_COMPATIBLE = 1;
    private static final int FUNCTION_EXEC_MODE_STRICT = 2;

    private final OdpsRelContext ctx;

    static private final Charset RUNTIME_CHARSET = Charset.forName("UTF-8");

    /**
     * Cache key for a call made of the operator name, return type, operand types and, for literal
     * operands, their values, so two calls share an evaluator only when their constant arguments
     * also match.
     */
    static class CallSig {
        String name;
        RelDataType retType;
        List<RelDataType> argTypes;
        List<Object> argValues;

        /**
         * Sentinel for a null literal, so it stays distinct from the null kept for a non-literal
         * operand.
         */
        private static final Object NULL_ARG_VALUE = new Object();

        CallSig(RexCall call) {
            name = call.getOperator().getName();
            retType = call.getType();
            argTypes = Lists.transform(call.getOperands(), RexNode::getType);
            argValues = new ArrayList<>(call.getOperands().size());
            for (RexNode operand : call.getOperands()) {
                // Non-literal operands stay null because their values arrive per batch, so only
                // their type counts in the key.
                Object value = null;
                if (operand instanceof RexLiteral) {
                    value = ((RexLiteral) operand).getValue();
                    if (value == null) {
                        value = NULL_ARG_VALUE;
                    }
                }
                argValues.add(value);
            }
        }

        @Override
        public int hashCode() {
            return 31 * (31 * name.hashCode() + retType.hashCode()) + argTypes.hashCode() + argValues.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CallSig)) {
                return false;
            }
            CallSig other = (CallSig)o;
            return name.equals(other.name) && retType.equals(other.retType) && argTypes.equals(other.argTypes)
                    && argValues.equals(other.argValues);
        }
    }

    /**
     * Live evaluators by signature; an entry is overwritten when a larger batch size is requested.
     */
    private Map<CallSig, JNIFunctionColumnarEvaluator> functionEvaluators = new HashMap<>();
    /**
     * Evaluators pushed out of the map, kept only so close can still free their native state.
     */
    private final List<JNIFunctionColumnarEvaluator> replacedEvaluators = new ArrayList<>();
    private long fnExecCtxAddr;
    private int execMode;

    private JNIColumnarEvaluator(OdpsRelContext ctx, long ctxHandle, int execMode) {
        this.ctx = ctx;
        this.fnExecCtxAddr = ctxHandle;
        this.execMode = execMode;
    }

    static JNIColumnarEvaluator create(OdpsRelContext ctx) {
        final OptimizerConfig config = ctx.getConfig();
        int fnExecMode = FUNCTION_EXEC_MODE_NONE;

        if (config.isHiveCompatibleMode()) {
            fnExecMode |= FUNCTION_EXEC_MODE_HIVE_COMPATIBLE;
        }
        if (Boolean.parseBoolean(config.get("odps.sql.udf.strict.mode"))) {
            fnExecMode |= FUNCTION_EXEC_MODE_STRICT;
        }

        // Each flag goes to native code as key text and value text in UTF-8, each ended by a 0
        // byte, and the flag count is passed alongside; for example, a=true becomes 'a', 0, 't',
        // 'r', 'u', 'e', 0.
        Map<String, Object> flags = BuiltInFunctionFlags.fromSettings(config);
        byte[] flagsData;

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            for (Map.Entry<String, Object> flag: flags.entrySet()) {
                bos.write(flag.getKey().getBytes(RUNTIME_CHARSET));
                bos.write(0);
                bos.write(flag.getValue().toString().getBytes(RUNTIME_CHARSET));
                bos.write(0);
            }
            flagsData = bos.toByteArray();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }

        // Besides going to native code, the decimal flag from the same map is also set in the
        // Java-side engine flags.
        ExecutionEngineFlags.setEnableVariableLengthDecimal((Boolean) flags.get("executionengine_EnableVariableLengthDecimal"));

        return new JNIColumnarEvaluator(ctx, JNINativeColumnarEvaluator.createFunctionEvaluatorContext(fnExecMode, flags.size(), flagsData), fnExecMode);
    }

    // Sorted names of the functions the native evaluator supports, loaded lazily
    private volatile static String[] supportedFunctions;

    /**
     * SQL functions that are not built-in are rejected before the native list is loaded; any other
     * call is looked up by operator name.
     */
    static boolean supports(RexCall call) {
        if (call.getOperator() instanceof OdpsSqlFunction && !((OdpsSqlFunction) call.getOperator()).isBuiltin()) {
            return false;
        }

        // Double-checked lazy load: the volatile field is read without the lock, and the array is
        // sorted before it is published, so binarySearch always sees a sorted array.
        if (supportedFunctions == null) {
            synchronized (JNIColumnarEvaluator.class) {
                if (supportedFunctions == null) {
                    String[] tmpFunctions = JNINativeColumnarEvaluator.loadSupportedFunctions();
                    Arrays.sort(tmpFunctions);
                    supportedFunctions = tmpFunctions;
                }
            }
        }
        return Arrays.binarySearch(supportedFunctions, call.getOperator().getName()) >= 0;
    }

    /**
     * Reuses the evaluator for an equal signature when its capacity is at least batchSize; for
     * example, a cached evaluator of size 1 asked for 1024 moves to replacedEvaluators, and a new
     * one of size 1024 takes its map slot.
     */
    JNIFunctionColumnarEvaluator createFunctionEvaluator(RexCall call, int batchSize) {
        final CallSig callSig = new CallSig(call);
        JNIFunctionColumnarEvaluator functionEvaluator = functionEvaluators.get(callSig);
        if (functionEvaluator == null || functionEvaluator.getMaxBatchSize() < batchSize) {
            if (functionEvaluator != null) {
                replacedEvaluators.add(functionEvaluator);
            }
            functionEvaluator = new JNIFunctionColumnarEvaluator(ctx, fnExecCtxAddr, execMode, call, batchSize);
            functionEvaluators.put(callSig, functionEvaluator);
        }
        return functionEvaluator;
    }

    @Override
    public void close() throws Exception {
        // Evaluators are closed first because each was built on fnExecCtxAddr; the context is
        // deleted only after them.
        for (JNIFunctionColumnarEvaluator evaluator: functionEvaluators.values()) {
            evaluator.close();
        }
        functionEvaluators.clear();
        for (JNIFunctionColumnarEvaluator evaluator: replacedEvaluators) {
            evaluator.close();
        }
        replacedEvaluators.clear();
        // Zeroing the address makes a second close skip the delete.
        if (fnExecCtxAddr != 0) {
            JNINativeColumnarEvaluator.deleteFunctionEvaluatorContext(fnExecCtxAddr);
            fnExecCtxAddr = 0;
        }
    }
}
