/*
 * Type-only check that fails exactly when the argument's type is PrimitiveTypes.VOID, compared by
 * identity. The parameter info, expected type and conversion are ignored.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

public class NotVoidConstraint implements FunctionParameterConstraint {

    @Override
    public boolean isValueConstraint() {
        return false;
    }

    @Override
    public String getName() {
        return "do not accept void type";
    }

    @Override
    public boolean test(FunctionParameterInfo paramInfo, Type expectedType, FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
        return argInfo.getType() != PrimitiveTypes.VOID;
    }
}
