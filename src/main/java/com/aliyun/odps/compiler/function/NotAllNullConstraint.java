/*
 * Group check that passes once any argument whose parameter lists this constraint in its value
 * traits has a non-VOID type. testAll walks the arguments and collects the indices of VOID
 * constrained arguments in errorIndex, which getErrorIndex exposes. The per-argument test passes
 * unconditionally, so all the work happens in testAll.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.List;

public class NotAllNullConstraint implements FunctionParameterGroupConstraint {

    @Override
    public boolean isValueConstraint() {
        return false;
    }

    @Override
    public String getName() {
        return "at least one parameter should be non-null";
    }

    @Override
    public boolean test(FunctionParameterInfo paramInfo, Type expectedType,
                        FunctionArgumentInfo argInfo, TypeConversion typeConversion) {
        return true;
    }

    /**
     * Indices of VOID constrained arguments; cleared only when testAll succeeds, so a failing call
     * adds to what earlier failing calls left.
     */
    List<Integer> errorIndex = new ArrayList<>();

    @Override
    public boolean testAll(List<FunctionParameterInfo> paramInfo,
                           List<? extends FunctionArgumentInfo> argInfo, TypeConversion typeConversion) {

        for (int i = 0; i < argInfo.size(); ++i) {
            // Arguments past the parameter list reuse the last parameter; with 2 parameters and 4
            // arguments, arguments 2 and 3 use parameter 1.
            FunctionParameterInfo param = paramInfo.get(i < paramInfo.size() ? i : paramInfo.size() - 1);
            if (param.getValueTraits() != null && param.getValueTraits().contains(this)) {
                if (argInfo.get(i).getType() != PrimitiveTypes.VOID) {
                    errorIndex.clear();
                    return true;
                } else {
                    errorIndex.add(i);
                }
            } else {
                // A trailing argument whose reused last parameter lacks the constraint ends the
                // check as a failure.
                if (i >= paramInfo.size()) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public List<Integer> getErrorIndex() {
        return errorIndex;
    }
}
