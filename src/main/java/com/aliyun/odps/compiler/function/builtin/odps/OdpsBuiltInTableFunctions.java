/*
 * Declares POSEXPLODE, whose result type pairs a Long position with an element value; its body
 * only throws UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.TableFunctionTraits;

import java.util.List;

public class OdpsBuiltInTableFunctions extends BuiltInTableFunctions {

  public static class ExplodedArrayElementWithPos<T> {
    public Long pos;
    public T val;
  }

  @TableFunctionTraits
  public static <T> ExplodedArrayElementWithPos<T> POSEXPLODE(List<T> list) {
    throw new UnsupportedOperationException();
  }
}
