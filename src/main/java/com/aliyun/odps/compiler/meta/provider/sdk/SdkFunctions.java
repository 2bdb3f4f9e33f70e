/*
 * Exposes the functions of one project through the compiler's Functions interface, passing the
 * stored project name to every SDK call. Lookups, iteration, existence checks, creation and
 * deletion all go to the SDK, and checked OdpsException is rethrown as RuntimeException; get is
 * the exception, turning a not-found error into null. Iteration wraps each SDK function only as it
 * is read.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.OdpsException;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.ArrayList;
import java.util.Iterator;

public class SdkFunctions implements Functions {
  SdkOdps odps;
  String project;
  com.aliyun.odps.Functions imp;

  SdkFunctions(SdkOdps odps, String project, com.aliyun.odps.Functions imp) {
    this.odps = odps;
    this.project = project;
    this.imp = imp;
  }

  @Override
  public Iterator<Function> iterator() {
    // A new SDK iterator is created per call and each next() builds a fresh SdkFunction, so two
    // passes over the same project yield distinct wrapper objects.
    final Iterator<com.aliyun.odps.Function> impIter = imp.iterator(project);
    return new Iterator<Function>() {
      @Override
      public boolean hasNext() {
        return impIter.hasNext();
      }
      @Override
      public Function next() {
        return new SdkFunction(odps, impIter.next());
      }
      @Override
      public void remove() {
        impIter.remove();
      }
    };
  }

  @Override
  public SdkFunction get(String name) {
    try {
      com.aliyun.odps.Function functionImp = imp.get(project, name);
      // Forces the metadata fetch now, so a missing function raises its exception inside this try
      // block rather than in a later getter.
      functionImp.reload();
      return new SdkFunction(odps, functionImp);
    } catch (OdpsException rle) {
      // Either the error code NoSuchObject or a message containing "Function not found" counts as
      // absent and yields null; every other failure is wrapped in a RuntimeException.
      if (rle.getErrorCode().equals("NoSuchObject")
          || rle.getMessage().contains("Function not found")) {
        return null;
      }
      throw new RuntimeException(rle);
    }
  }

  @Override
  public Iterable<Function> get(Iterable<String> names) {
    return null;
  }

  @Override
  public boolean exists(String name) {
    try {
      return imp.exists(project, name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void create(Function function) {
    try {
      odps.imp.functions().create(project, toSdkFunction(function));
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds a new SDK function carrying only the name, class path and resource names; owner, times
   * and definition text are not copied. getResources() must return a non-null list and is called
   * twice, once for sizing and once for the loop. For example, resources a.jar and b.txt give the
   * name list [a.jar, b.txt].
   */
  com.aliyun.odps.Function toSdkFunction(Function function) {
    com.aliyun.odps.Function sdkFunction = new com.aliyun.odps.Function();
    sdkFunction.setName(function.getName());
    sdkFunction.setClassPath(function.getClassPath());
    ArrayList<String> sdkResources = new ArrayList<>(function.getResources().size());
    for (Resource resource : function.getResources()) {
      sdkResources.add(resource.getName());
    }
    sdkFunction.setResources(sdkResources);
    return sdkFunction;
  }

  @Override
  public void delete(String name) {
    try {
      imp.delete(project, name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }
}
