/*
 * Base for launching a separate Java process: it picks the java executable and turns resource
 * entries into one class path string. Subclasses supply the raw entries through getClassPath.
 * buildClassPath joins those entries with the platform path separator, passing each one through
 * the hyper context's mapping when a context is given.
 */
package com.aliyun.odps.compiler.common;

import com.aliyun.odps.compiler.function.udf.AliHyperContext;
import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.util.List;
import java.util.Properties;

public abstract class JavaSandBox {
  /**
   * An enabled hyper context yields the bare command name "java" instead of a full path. Otherwise
   * a null javaHome falls back to the running JVM's java.home, so "/opt/jdk" gives
   * "/opt/jdk/bin/java".
   */
  protected String getJavaPath(String javaHome, AliHyperContext hyper) {
    if (hyper != null && hyper.enabled()) {
      return "java";
    }

    if (javaHome == null) {
      javaHome = System.getProperty("java.home");
    }
    return javaHome + "/bin/java";
  }

  protected abstract List<String> getClassPath(List<Resource> resources, Properties settings);

  protected String buildClassPath(List<Resource> resources, Properties settings,
                                  AliHyperContext hyper) {
    StringBuilder classPath = new StringBuilder();
    List<String> paths = getClassPath(resources, settings);
    for (String path : paths) {
      // The separator goes only between entries: one entry yields just that path, and an empty
      // list yields "".
      if (classPath.length() > 0) {
        classPath.append(File.pathSeparator);
      }
      // Here the mapping applies whenever hyper is non-null, whether or not it is enabled.
      if (hyper != null) {
        path = hyper.mapClassPath(path);
      }
      classPath.append(path);
    }
    return classPath.toString();
  }
}
