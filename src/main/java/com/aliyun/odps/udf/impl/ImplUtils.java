package com.aliyun.odps.udf.impl;

import com.aliyun.odps.Column;
import com.aliyun.odps.type.TypeInfoParser;
import com.aliyun.odps.udf.Aggregator;
import com.aliyun.odps.udf.UDFException;

import java.util.List;

/**
 * Helpers of the evaluators and handlers: loading user classes, joining paths, building columns
 * and running the life cycle of user functions against the native context.
 */
public class ImplUtils {

  /**
   * Loads a class through the thread's context class loader, where the user's jars are.
   */
  public static Class<?> loadClassByName(String className) throws ClassNotFoundException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // A thread may have no context class loader; then the loader that loaded this class is used.
    if (loader == null) {
      loader = ImplUtils.class.getClassLoader();
    }
    // The true argument runs the class's static initializers as it loads, so they run even if the
    // caller only inspects the class.
    return Class.forName(className, true, loader);
  }

  /**
   * Loads a class that must be a base; another class fails with ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> loadClassByName(String className, Class<T> base)
      throws ClassNotFoundException {
    return (Class<T>) loadClassByName(className).asSubclass(base);
  }

  /**
   * Appends a path to a file-system prefix with one slash between them: "oss://h/b/" and "/x"
   * give "oss://h/b/x", while a bare "scheme://" prefix keeps the path's leading slash
   * ("file://" and "/tmp/x" give "file:///tmp/x").
   */
  public static String constructPath(String prefix, String path) {
    if (prefix == null || prefix.isEmpty()) {
      return path;
    }
    if (path == null || path.isEmpty()) {
      return prefix;
    }
    // A prefix ending in "://" has no path part yet, so the path goes on unchanged, leading slash
    // and all.
    if (prefix.endsWith("://")) {
      return prefix + path;
    }
    boolean prefixSlash = prefix.endsWith("/");
    boolean pathSlash = path.startsWith("/");
    if (prefixSlash && pathSlash) {
      return prefix + path.substring(1);
    }
    if (!prefixSlash && !pathSlash) {
      return prefix + "/" + path;
    }
    // Exactly one side has the slash, so plain concatenation already gives one.
    return prefix + path;
  }

  /**
   * Columns from parallel lists of type strings ("bigint", "array<string>" ...) and names.
   */
  public static Column[] generateColumns(List<String> types, List<String> names) {
    // The array is sized by types, so names must have at least as many entries as types.
    Column[] columns = new Column[types.size()];
    for (int i = 0; i < columns.length; i++) {
      columns[i] = new Column(names.get(i), TypeInfoParser.getTypeInfoFromTypeString(types.get(i)));
    }
    return columns;
  }

  public static void setupContext(Aggregator aggregator) throws UDFException {
    aggregator.setup(NativeExecutionContext.get());
  }

  /**
   * Unlike setup, close is given no context.
   */
  public static void closeContext(Aggregator aggregator) throws UDFException {
    aggregator.close();
  }
}
