/*
 * Adds a table function over a list to the inherited built-ins and declares the row type it
 * returns.
 */
package com.aliyun.odps.compiler.function.builtin.hive;

import com.aliyun.odps.compiler.function.TableFunctionTraits;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInTableFunctions;

import java.util.List;

public class HiveBuiltInTableFunctions extends BuiltInTableFunctions {

  /**
   * Row shape with a public Integer pos and a value of the list's element type.
   */
  public static class ExplodedArrayElementWithPos<T> {
    public Integer pos;
    public T val;
  }

  @TableFunctionTraits
  public static <T> ExplodedArrayElementWithPos<T> POSEXPLODE(List<T> list) {
    throw new UnsupportedOperationException();
  }
}
