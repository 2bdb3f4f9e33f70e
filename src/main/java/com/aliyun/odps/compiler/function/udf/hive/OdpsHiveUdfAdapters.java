/*
 * Finds the Hive UDF adapter and builds the class path it runs on. getAdapter loads a named
 * adapter class through a class loader. If that fails, it returns a stub whose resolve and
 * evaluator calls always throw, so callers always get a non-null adapter. getClassPath takes a
 * directory of adapter jars named in the settings, or else filters the JVM class path, and then
 * appends the local path of every resource.
 */
package com.aliyun.odps.compiler.function.udf.hive;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.udf.runtime.FunctionEvaluator;
import com.aliyun.odps.compiler.function.udf.runtime.SelectTransformDataReaderWriter;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class OdpsHiveUdfAdapters {
  public static OdpsHiveUdfAdapter getAdapter() {
    return getAdapter(OdpsHiveUdfAdapters.class.getClassLoader());
  }

  public static OdpsHiveUdfAdapter getAdapter(ClassLoader loader) {
    try {
      // Loads and initializes the class through the given loader. Any failure here, such as a
      // missing class or a failed no-argument construction, is swallowed and leads to the fallback
      // below. A class that does not implement OdpsHiveUdfAdapter leads there too.
      Class<?> cls = Class.forName("com.aliyun.odps.compiler.hive.adapter.Adapter", true, loader);
      if (OdpsHiveUdfAdapter.class.isAssignableFrom(cls)) {
        return (OdpsHiveUdfAdapter) cls.newInstance();
      }
    } catch (Exception e) {
    }

    // Fallback used when no hive adapter is available on the class path
    return new OdpsHiveUdfAdapter() {
      @Override
      public Type invokeResolve(Class inputFunctionClass, FunctionArgumentsInfo arguments)
          throws Exception {
        throw new IllegalArgumentException(inputFunctionClass + " is not a valid udf class");
      }

      @Override
      public FunctionEvaluator getEvaluator(Class inputFunctionClass) throws Exception {
        throw new IllegalArgumentException(inputFunctionClass + " is not a valid udf class");
      }

      @Override
      public SelectTransformDataReaderWriter getSelectTransformDataReaderWriter(Properties properties) {

        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Maps a compatible Hive version to a directory of adapter jars; the paths are relative, so File
   * resolves them against the process working directory.
   */
  private static Map<String, String> HIVE_EXEC_PATH = new HashMap<>();

  static {
    HIVE_EXEC_PATH.put("2.1.0", "planner/hive-adapter/2.1.0");
  }

  public static List<String> getClassPath(List<Resource> resources, Properties settings) {
    // An explicit odps.hive.exec.path wins. Otherwise the version, defaulting to 2.1.0, is looked
    // up, and an unknown version leaves execPath null so the JVM class path is used instead.
    String execPath = settings.getProperty("odps.hive.exec.path");
    if (execPath == null) {
      String version = settings.getProperty("odps.hive.compatible.version", "2.1.0");
      if (version != null) {
        execPath = HIVE_EXEC_PATH.get(version);
      }
    }
    List<String> result = new ArrayList<>();

    if (execPath != null && new File(execPath).exists()) {
      // listFiles does not recurse and returns null when the path is a plain file rather than a
      // directory, in which case nothing is added from it.
      File[] files = new File(execPath).listFiles();
      if (files != null) {
        for (File file : files) {
          result.add(file.getAbsolutePath());
        }
      }
    } else {
      String systemClassPaths = System.getProperty("java.class.path");
      // Each JVM class path entry is kept unless it matches one of the name filters below; for
      // example, an entry naming both hive and 0.9.14 is skipped.
      for (String scp : systemClassPaths.split(File.pathSeparator)) {
        if (scp.contains("hive") && scp.contains("0.9.14")) {
          continue;
        }
        if (scp.contains("hive-exec-interface")) {
          continue;
        }
        if(scp.contains("hadoop") && scp.contains("0.20.2")) {
          continue;
        }
        result.add(new File(scp).getAbsolutePath());
      }

    }

    // Resource paths always go last, after the adapter or JVM entries.
    for (Resource resource : resources) {
      result.add(resource.getLocalPath());
    }
    return result;
  }
}
