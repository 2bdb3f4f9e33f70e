/*
 * Value-level check that rejects null arguments. A VOID-typed argument fails. When the argument
 * carries a known value, a Java null or NullValue.NUL also fails. An argument with no known value
 * passes.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.value.NullValue;

public class NotNullConstraint implements FunctionParameterConstraint {

    @Override
    public boolean isValueConstraint() {
        // True because test inspects the argument's constant value as well as its type.
        return true;
    }

    @Override
    public String getName() {
        return "should be non-null";
    }

    @Override
    public boolean test(FunctionParameterInfo paramInfo, Type expectedType,
                        FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
        if (argInfo.getType() == PrimitiveTypes.VOID) {
            return false;
        }
        if (argInfo.hasValue()) {
            final Object v = argInfo.getValue();
            if (v == null || v == NullValue.NUL) {
                return false;
            }
        }
        return true;
    }
}
