/*
 * Scalar overload for one Flink eval method, taking its signature and initialization from the
 * wrapped JavaMethodFunction.
 */
package com.aliyun.odps.compiler.function.udf.flink.java;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.ScalarFunction;
import com.aliyun.odps.compiler.meta.Function;

public class FlinkUdf extends FlinkUdfFunction implements ScalarFunction {
    /**
     * Set once in the constructor, which asserts it is non-null.
     */
    private JavaMethodFunction eval;

    public FlinkUdf(Function metaFunction, Class<?> clz, JavaMethodFunction eval) {
        super(metaFunction, clz);
        assert eval != null;
        this.eval = eval;
    }

    @Override
    public FunctionSignature getSignature() {
        return eval.getSignature();
    }


    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.SCALAR;
    }

    /**
     * Initializing the overload initializes the wrapped method function, which is where
     * getSignature's result comes from.
     */
    @Override
    public void initInternal(FunctionExecutionContext context) {
        eval.initialize(context);
    }
}
