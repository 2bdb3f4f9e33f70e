/*
 * Resolve error raised when no overload fits the call. It stores the arguments info and the
 * candidate list by reference, so later changes to that list show through getCandidates.
 */
package com.aliyun.odps.compiler.function;

import java.util.List;

public class NoApplicableOverloadException extends FunctionResolveException {
    FunctionArgumentsInfo argumentsInfo;
    List<? extends Function> candidates;

    public NoApplicableOverloadException(
            FunctionArgumentsInfo argumentsInfo,
            List<? extends Function> candidates) {
        this.argumentsInfo = argumentsInfo;
        this.candidates = candidates;
    }

    public FunctionArgumentsInfo getArgumentsInfo() {
        return argumentsInfo;
    }

    public List<? extends Function> getCandidates() {
        return candidates;
    }
}
