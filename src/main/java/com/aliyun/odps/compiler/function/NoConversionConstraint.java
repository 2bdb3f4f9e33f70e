/*
 * Type-level parameter check that accepts an argument only when it reaches the expected type
 * without a lossy implicit conversion. test passes a VOID argument, an exact type match, a numeric
 * argument that the TypeConversion can assign to a numeric expected type through a converter
 * reporting no data loss, or any AbstractStringType argument when STRING is expected. Everything
 * else fails.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;

public class NoConversionConstraint implements FunctionParameterConstraint {

    @Override
    public boolean isValueConstraint() {
        return false;
    }

    @Override
    public String getName() {
        return "no implicit conversion";
    }

    @Override
    public boolean test(FunctionParameterInfo paramInfo, Type expectedType,
                        FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
        Type argType = argInfo.getType();
        if (argType == PrimitiveTypes.VOID) {
            return true;
        }
        if (argType.equals(expectedType)) {
            return true;
        }
        if (expectedType.isNumeric() && argType.isNumeric()) {
            if (typeConversion.canAssignTo(argType, expectedType)) {
                TypeConverter converter = typeConversion.getConverter(argType, expectedType);
                // Being assignable is not enough: a permitted numeric conversion that reports data
                // loss falls through to false.
                if (!converter.hasDataLoss()) {
                    return true;
                }
            }
        } else if (argType instanceof AbstractStringType && expectedType == PrimitiveTypes.STRING) {
            return true;
        }
        return false;
    }
}
