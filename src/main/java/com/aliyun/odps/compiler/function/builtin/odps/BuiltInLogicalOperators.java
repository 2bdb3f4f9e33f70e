/*
 * Implements SQL three-valued AND, OR and NOT over nullable Booleans, where null stands for
 * unknown.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;

public class BuiltInLogicalOperators {

  public static Boolean AND(@NullPropagation(nulls = NotNullInferenceStrategy.ALL, notNulls = NotNullInferenceStrategy.ALL) Boolean a,
                           @NullPropagation(nulls = NotNullInferenceStrategy.ALL, notNulls = NotNullInferenceStrategy.ALL) Boolean b) {
    if (a == null) {
      // A known false decides AND whatever the other operand is: null AND false is false, while
      // null AND true stays null.
      return b == null ? null : (b == false ? false : null);
    } else {
      return b == null ? (a == false ? false : null) : Boolean.valueOf(a && b);
    }
  }

  public static Boolean OR(@NullPropagation(nulls = NotNullInferenceStrategy.ALL, notNulls = NotNullInferenceStrategy.ALL) Boolean a,
                          @NullPropagation(nulls = NotNullInferenceStrategy.ALL, notNulls = NotNullInferenceStrategy.ALL) Boolean b) {
    if (a == null) {
      // Mirror of AND, where a known true decides: null OR true is true and null OR false is null.
      return b == null ? null : (b == true ? true : null);
    } else {
      return b == null ? (a == true ? true : null) : Boolean.valueOf(a || b);
    }
  }

  public static Boolean NOT(@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Boolean a) {
    return a == null ? null : !a;
  }
}
