/*
 * Computes how many arguments a function signature accepts by combining the per-parameter minimum
 * and maximum counts. Overload resolution uses it to filter candidates by argument count.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;

public class ArgCountRange {
  public static final int MAX_ARG_CNT = Integer.MAX_VALUE;
  int minCount;
  int maxCount;

  private ArgCountRange(int minCount, int maxCount) {
    this.minCount = minCount;
    this.maxCount = maxCount;
  }

  /**
   * Minimums add up. The maximum saturates at Integer.MAX_VALUE once any parameter is unbounded,
   * and the else-if keeps later bounded parameters from adding to it and overflowing. For example,
   * parameters (1,1) and (0,MAX) give 1..MAX, while (1,1) and (0,1) give 1..2.
   */
  public static ArgCountRange getMinMaxArgCount(FunctionSignature sig) {
    int minCount = 0;
    int maxCount = 0;
    for (FunctionParameterInfo paramInfo : sig.getParametersInfo().getParameters()) {
      minCount += paramInfo.getMinCount();
      if (paramInfo.getMaxCount() == Integer.MAX_VALUE) {
        maxCount = Integer.MAX_VALUE;
      } else if (maxCount != Integer.MAX_VALUE) {
        maxCount += paramInfo.getMaxCount();
      }
    }
    return new ArgCountRange(minCount, maxCount);
  }

  public int getMinCount() {
    return minCount;
  }

  public int getMaxCount() {
    return maxCount;
  }
}
