/*
 * Plugs the Hive adapter into the generic UDF resolve sandbox. Type resolution goes to the adapter
 * found through the class loader of OdpsHiveUdfAdapters, fetched anew on every call, and the class
 * path comes from the settings and resources.
 */
package com.aliyun.odps.compiler.function.udf.hive.java;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.udf.JavaUdfResolveSandbox;
import com.aliyun.odps.compiler.function.udf.hive.OdpsHiveUdfAdapters;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.Type;

import java.net.URL;
import java.util.List;
import java.util.Properties;

public class HiveJavaUdfResolveSandbox extends JavaUdfResolveSandbox {
  @Override
  protected Type invokeResolve(Class udfClass, FunctionArgumentsInfo arguments)
      throws Exception {
    return OdpsHiveUdfAdapters.getAdapter().invokeResolve(udfClass, arguments);
  }

  @Override
  protected List<String> getClassPath(List<Resource> resources, Properties settings) {
    return OdpsHiveUdfAdapters.getClassPath(resources, settings);
  }

  @Override
  protected URL getSandboxPolicy() {
    return null;
  }
}
