/*
 * Builds a case-insensitive map from names to wrappers out of the concrete wrapper classes nested
 * in BuiltInForeignDataWrapperProvider, creating each one once and giving each the same context.
 * initialize fills the map, so it must run before lookup.
 */
package com.aliyun.odps.compiler.fdw;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class BuiltInForeignDataWrapperResolver implements ForeignDataWrapperResolver {
  private FunctionExecutionContext context;
  private Map<String, ForeignDataWrapper> cache;

  public BuiltInForeignDataWrapperResolver() {
  }

  @Override
  public ForeignDataWrapper lookup(final String name) {
    // Both the stored keys and the query are lowercased, so POSTGRES_FDW finds postgres_fdw; an
    // unknown name gives null.
    return cache.get(name.toLowerCase());
  }

  @Override
  public void register(String name, ForeignDataWrapper fdw) {
    assert false;
  }

  @Override
  public ForeignDataWrapper remove(String name) {
    assert false;
    return null;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    this.cache = load(context);
  }

  private static Map<String, ForeignDataWrapper> load(FunctionExecutionContext context) {
    Map<String, ForeignDataWrapper> instances = new HashMap<>();
    // Interfaces and abstract classes such as the JDBC base are skipped; each remaining wrapper
    // needs a no-argument constructor for newInstance.
    for (Class<?> clazz : BuiltInForeignDataWrapperProvider.class.getDeclaredClasses()) {
      if (!clazz.isInterface() &&
          !Modifier.isAbstract(clazz.getModifiers())
          && ForeignDataWrapper.class.isAssignableFrom(clazz)) {
        ForeignDataWrapper w = null;
        try {
          w = (ForeignDataWrapper) clazz.newInstance();
          w.initialize(context);
        } catch (InstantiationException | IllegalAccessException e) {
          throw new RuntimeException(e);
        }
        // Two wrappers whose names differ only in case share a key, and the one put later replaces
        // the other.
        instances.put(w.getName().toLowerCase(), w);
      }
    }
    return instances;
  }

}
