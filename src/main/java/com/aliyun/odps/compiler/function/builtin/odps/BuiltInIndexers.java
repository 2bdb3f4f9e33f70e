/*
 * Implements indexing into lists, maps and arrays, plus single-element extraction, returning null
 * for null inputs instead of throwing.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NullPropagation;

import java.util.List;
import java.util.Map;

public class BuiltInIndexers extends BuiltInFunctionProvider {

  public static <T> T INDEX(@NullPropagation List<T> a, @NullPropagation @NoConversion Long index) {
    if (a == null || index == null ) {
      return null;
    }

    // The range check runs on the Long before intValue, so a huge index yields null rather than
    // wrapping into a valid position.
    if (index < 0 || index >= a.size()) {
      return null;
    }

    return a.get(index.intValue());
  }

  public static <K, V> V INDEX(@NullPropagation Map<K, V> a, @NullPropagation K index) {
    if (a == null || index == null) {
      return null;
    }

    // A missing key also yields null, which cannot be told apart from a key mapped to null.
    return a.get(index);
  }

  public static <T> T INDEX(@NullPropagation T[] a, @NullPropagation Integer index) {
    // Null inputs and out-of-range indexes yield null, as in the List overload.
    if (a == null || index == null || index < 0 || index >= a.length) {
      return null;
    }
    return a[index];
  }

  public static <T> T ELEMENT(@NullPropagation T[] a) {
    if (a == null || a.length == 0) {
      return null;
    }

    // Zero elements give null but two or more throw, so callers cannot rely on null for every case
    // that is not a single element.
    if (a.length == 1) {
      return a[0];
    } else {
      throw new IllegalArgumentException("Array contains more than one element");
    }
  }
}
