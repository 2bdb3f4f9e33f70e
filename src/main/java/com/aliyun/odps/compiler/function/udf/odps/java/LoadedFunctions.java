/*
 * Holds the successfully loaded functions plus a side list of resolve errors; the list view covers
 * only loaded functions, so warnings never count in size or iteration.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class LoadedFunctions<T extends JavaUdfFunction> extends AbstractList<T> {

  private List<T> loaded = new ArrayList<>();
  private List<UdfResolveException> warnings = new ArrayList<>();

  public void warn(UdfResolveException warning) {
    warnings.add(warning);
  }

  public List<T> getLoaded() {
    return loaded;
  }

  public List<UdfResolveException> getWarnings() {
    return warnings;
  }

  /**
   * Overriding add(int, T) also enables add(T), which AbstractList routes here at index size();
   * set and remove stay unsupported.
   */
  @Override
  public void add(int index, T element) {
    loaded.add(index, element);
  }

  @Override
  public T get(int index) {
    return loaded.get(index);
  }

  @Override
  public int size() {
    return loaded.size();
  }
}
