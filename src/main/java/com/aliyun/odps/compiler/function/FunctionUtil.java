/*
 * Sums the minimum and maximum counts of all parameters, then checks the call's argument count
 * against that range. A mismatch becomes a FunctionArgumentCountException added to matchErrors
 * rather than thrown.
 */
package com.aliyun.odps.compiler.function;

import java.util.Collection;
import java.util.List;

public final class FunctionUtil {
  public static void checkArgumentCount(FunctionParametersInfo parametersInfo,
                                        FunctionArgumentsInfo argumentsInfo,
                                        Collection<FunctionResolveException> matchErrors) {
    int minCnt = 0;
    int maxCnt = 0;
    List<FunctionParameterInfo> parameters = parametersInfo.getParameters();
    for (FunctionParameterInfo p : parameters) {
      minCnt += p.getMinCount();
      p.getMaxCount();
      maxCnt += p.getMaxCount();
      // 溢出时视为无上限
      if (maxCnt < 0) {
        maxCnt = Integer.MAX_VALUE;
      }
    }
    int numOfArgs = argumentsInfo.getArguments().size();
    // With a range of 1 to 2, zero arguments or three arguments both record an error.
    if (numOfArgs < minCnt || numOfArgs > maxCnt) {
      matchErrors.add(new FunctionArgumentCountException(minCnt, maxCnt, numOfArgs));
    }
  }
}
