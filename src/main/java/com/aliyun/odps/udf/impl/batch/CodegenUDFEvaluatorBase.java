package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.udf.ContextFunction;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDF;
import com.aliyun.odps.udf.UDFException;

/**
 * CodegenUDFEvaluatorBase is the base class of all evaluators generated from managed udfs.
 * evaluate takes all of its arguments as a single array parameter.
 */
public abstract class CodegenUDFEvaluatorBase implements ContextFunction {
    /**
     * The wrapped instance; setup and close reach it only when it is a UDF, any other object is
     * left alone.
     */
    protected Object udf;

    @Override
    public void setup(ExecutionContext ctx) throws UDFException {
        try {
            if (udf instanceof UDF) {
                ((UDF) udf).setup(ctx);
            }
        } catch (Throwable t) {
            // Sneaky rethrow: checked exceptions from the UDF pass through unwrapped, so callers
            // see the original type.
            throw rethrow(t);
        }
    }

    @Override
    public void close() throws UDFException {
        try {
            if (udf instanceof UDF) {
                ((UDF) udf).close();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Copies target.length elements from src starting at start; src must hold at least start +
     * target.length items.
     */
    protected Object[] prepareVarargs(Object[] src, int start, Object[] target) {
        System.arraycopy(src, start, target, 0, target.length);
        return target;
    }

    protected abstract Object evaluate(Object[] parameter) throws Exception;

    // Rethrows any throwable unchanged, without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so this throws the original object; the RuntimeException
        // return type only lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
