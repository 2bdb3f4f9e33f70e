/*
 * A function hint named odps.udf.hint.ColumnForwarding whose value is the pass-through flag
 * rendered as true or false; while every column passes through, getMapping returns null.
 */
package com.aliyun.odps.compiler.function.udf.odps;

import com.aliyun.odps.compiler.function.FunctionHint;

import java.util.Map;

public class ColumnForwardingFunctionHint implements FunctionHint {

  private Map<String, Integer> mapping;

  /**
   * 如@ColumnForwardingHint(a=[0], b=[1]) 或者 @ColumnForwardingHint({a=[0], b=[1]})
   */
  public static ColumnForwardingFunctionHint parse(String hintString,
                                                   boolean allColumnsPassedThrough) {
    return new ColumnForwardingFunctionHint(allColumnsPassedThrough, null);
  }

  private boolean allColumnsPassedThrough;

  private ColumnForwardingFunctionHint(boolean allColumnsPassedThrough,
                                       Map<String, Integer> mapping) {
    this.allColumnsPassedThrough = allColumnsPassedThrough;
  }

  public Map<String, Integer> getMapping() {
    if (allColumnsPassedThrough) {
      return null;
    } else {
      return mapping;
    }
  }

  @Override
  public String getName() {
    return "odps.udf.hint.ColumnForwarding";
  }

  @Override
  public String getValue() {
    // The hint value carries only the flag, never the mapping.
    if (allColumnsPassedThrough) {
      return "true";
    } else {
      return "false";
    }
  }
}
