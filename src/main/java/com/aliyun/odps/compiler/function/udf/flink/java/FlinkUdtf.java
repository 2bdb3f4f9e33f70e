/*
 * Table-valued overload for one Flink eval method, holding the signature the loader built with the
 * class-wide return type.
 */
package com.aliyun.odps.compiler.function.udf.flink.java;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.TableFunction;
import com.aliyun.odps.compiler.meta.Function;

public class FlinkUdtf extends FlinkUdfFunction implements TableFunction {
    private FunctionSignature sig;

    public FlinkUdtf(Function metaFunction, Class udfClass, FunctionSignature sig) {
        super(metaFunction, udfClass);
        // The signature is fixed at construction and returned unchanged by getSignature.
        this.sig = sig;
    }

    @Override
    public FunctionSignature getSignature() {
        return sig;
    }

    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.TABLE_VALUED;
    }
}
