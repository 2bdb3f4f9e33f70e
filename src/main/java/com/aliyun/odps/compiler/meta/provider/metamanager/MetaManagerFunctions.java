/*
 * Read-only view of one project's functions that wraps each function the underlying Functions
 * returns in a MetaManagerFunction. Lookups by name turn a NoSuchObjectException into null, exists
 * is built on the single-name get, and create, delete and iteration throw
 * UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.meta.exception.NoSuchObjectException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetaManagerFunctions implements Functions {

  private final MetaManagerOdps odps;
  private final Functions imp;
  private final String project;

  MetaManagerFunctions(MetaManagerOdps odps, String project, Functions imp) {
    assert odps != null;
    assert imp != null;
    this.odps = odps;
    this.imp = imp;
    this.project = project;
  }

  @Override
  public MetaManagerFunction get(String name) {
    // Each call builds a new wrapper, which resolves the function's resources again, so repeated
    // lookups never share instances.
    try {
      Function impFun = imp.get(name);
      if (impFun == null) {
        return null;
      } else {
        return new MetaManagerFunction(odps, impFun);
      }
    } catch (NoSuchObjectException nsoe) {
      return null;
    }
  }

  @Override
  public Iterable<Function> get(Iterable<String> names) {
    try {
      Iterable<Function> impFuns = imp.get(names);
      List<MetaManagerFunction> funcs = new ArrayList<MetaManagerFunction>();
      for (Function func : impFuns) {
        funcs.add(new MetaManagerFunction(odps, func));
      }
      // The double cast reinterprets the list of wrappers as Iterable<Function>, which holds
      // because every element is a Function. A NoSuchObjectException from the batch lookup yields
      // null for the whole call, not a partial list.
      return (Iterable<Function>) (Iterable) funcs;
    } catch (NoSuchObjectException nsoe) {
      return null;
    }
  }

  @Override
  public boolean exists(String name) {
    return get(name) != null;
  }

  @Override
  public void create(Function entity) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(String name) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Iterator<Function> iterator() {
    throw new UnsupportedOperationException();
  }
}
