package com.aliyun.odps.lot.cbo.expr;

/**
 * Native entry points; the library loads when this class is first initialized.
 */
class JNINativeColumnarEvaluator {
    static {
        System.loadLibrary("planner_constant_folding_native");
    }

    /**
     * Get the names of the functions the native evaluator supports, matched against operator names.
     */
    static native String[] loadSupportedFunctions();

    /**
     * Returns a context address that must be released with deleteFunctionEvaluatorContext.
     */
    static native long createFunctionEvaluatorContext(int execMode, int flagCount, byte[] flagsData);

    static native void deleteFunctionEvaluatorContext(long ctxAddr);

    /** Create a function evaluator.
     *  Indexes and their values:
     *      @see JNIFunctionColumnarEvaluator#EXEC_CTX_ADDR_OFF
     *      @see JNIFunctionColumnarEvaluator#EVAL_FN_OFF
     *      @see JNIFunctionColumnarEvaluator#FUNCTOR_OFF
     *      @see JNIFunctionColumnarEvaluator#FUNCTOR_DTOR_OFF
     *      @see JNIFunctionColumnarEvaluator#NATIVE_POT_CALL_OFF
     *      total 64 bits each
     */
    static native void createFunctionEvaluator(long[] info, byte[] potCall);

    static native void deleteFunctionEvaluator(long[] info);

    /**
     * Reads arguments and writes results through the addresses stored in info.
     */
    static native void evaluateFunction(long[] info, long batchSize);

    /**
     * Size is computed first so the caller can provide a buffer at least this large.
     */
    static native long calcColumnSerializeSize(long nativeSerdeAddr, long columnAddr, long batchSize);

    static native void serializeColumn(long nativeSerdeAddr, long columnAddr, long bufferAddr, long size, long batchSize);
}
