/*
 * Lazily loads for Load-annotated methods. When the original method returns null, the Loader for
 * the annotation's type fetches the data, and the results are written back into the field the
 * annotation names on the target's superclass. The return type picks the path: MaterializedViews,
 * Map, Iterable, or a single object keyed by an id. Write-backs run under synchronized(target), so
 * concurrent loads on one target do not interleave their field updates.
 */
package com.aliyun.odps.meta2.aop;

import com.aliyun.odps.compiler.meta.MaterializedViews;
import com.aliyun.odps.meta2.id.IdentityProvider;
import com.aliyun.odps.meta2.model.Updatable;
import com.aliyun.odps.meta2.operation.Loader;
import com.aliyun.odps.meta2.operation.LoaderProvider;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads through a loader when the intercepted method returns null and
 * writes the result back into the target object's field.
 */
public class LoadInterceptor implements MethodInterceptor {

  /**
   * Derives the map key of each loaded item from the load type, for results that come back without
   * keys.
   */
  @Inject
  private IdentityProvider identityProvider;
  @Inject
  private LoaderProvider loaderProvider;

  private static final Logger LOG = LoggerFactory.getLogger(LoadInterceptor.class);

  @Override
  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    Object o = methodInvocation.proceed();
    // a non-null result from the intercepted method is returned as is
    if (o != null) {
      return o;
    }

    Method method = methodInvocation.getMethod();
    Object thisObj = methodInvocation.getThis();

    Load load = methodInvocation.getMethod().getAnnotation(Load.class);
    // Looked up before any branch, so a missing field fails even when the loader would return
    // nothing.
    Field f = thisObj.getClass().getSuperclass().getDeclaredField(load.field());

    // Checked before the Map and Iterable branches, so a return type matching several of them
    // takes this path.
    if (MaterializedViews.class.isAssignableFrom(method.getReturnType())) {
      Loader lister = loaderProvider.getOperation(load.type());
      // Only the first argument is used, as an Iterable; each returned view is stored under its
      // identity.
      Iterable r = lister.listMaterializedViews(thisObj, null,
          (Iterable) methodInvocation.getArguments()[0]);
      if (r != null) {
        synchronized (thisObj) {
          for (Object i : r) {
            String id = identityProvider.identity(load.type(), i);
            feedback(f, thisObj, id, i);
          }
        }
      }
      // A null result from the loader yields an empty list.
      return new MaterializedViews(r == null ? Lists.newArrayList() : Lists.newArrayList(r));
    } else if (Map.class.isAssignableFrom(method.getReturnType())) {
      Loader lister = loaderProvider.getOperation(load.type());
      Map<String, Object> r;
      // With one argument it is the id list; with two, only the second argument is passed on as
      // the id list.
      switch (method.getParameterCount()) {
        case 1:
          r = (Map<String, Object>) lister
              .load(thisObj, (Iterable) methodInvocation.getArguments()[0]);
          break;
        case 2:
          r = (Map<String, Object>) lister
              .load(thisObj, null, (Iterable) methodInvocation.getArguments()[1]);
          break;
        default:
          throw new UnsupportedOperationException();
      }
      if (r != null) {
        synchronized (thisObj) {
          for (Map.Entry<String, Object> entry : r.entrySet()) {
            // Null keys are caught only when assertions are enabled.
            assert entry.getKey() != null;
            feedback(f, thisObj, entry.getKey(), entry.getValue());
          }
        }
      }
      return r;
    } else if (Iterable.class.isAssignableFrom(method.getReturnType())) {
      Loader lister = loaderProvider.getOperation(load.type());
      Iterable r;
      switch (method.getParameterCount()) {
        case 0:
          r = lister.list(thisObj, null);
          break;
        case 1:
          r = lister.list(thisObj, null, (Iterable) methodInvocation.getArguments()[0]);
          break;
        case 2:
          r = lister.list(thisObj, null, (String) methodInvocation.getArguments()[0],
              (String) methodInvocation.getArguments()[1]);
          break;
        default:
          throw new UnsupportedOperationException();
      }
      if (r != null) {
        synchronized (thisObj) {
          // Either replaces an Iterable field with the whole result or stores each item in a Map
          // field under its identity.
          feedback(f, thisObj, r, load.type());
        }
      }
      return r;
    }
    // 根据id或参数列表加载单个对象
    Loader loader = loaderProvider.getOperation(load.type());
    String id;
    // Here the load itself runs under the target's lock; the collection paths lock only for the
    // write-back.
    synchronized (thisObj) {
      // Zero arguments load under the empty id; a String argument is the id; any other single
      // argument is cast to Iterable and passed to innerLoad, and the result is stored under the
      // empty id.
      switch (methodInvocation.getArguments().length) {
        case 0: {
          id = "";
          o = loader.load(thisObj, id);
          break;
        }
        case 1: {
          if (methodInvocation.getArguments()[0] instanceof String) {
            id = (String) methodInvocation.getArguments()[0];
            o = loader.load(thisObj, id);
          } else {
            id = "";
            Iterable arg = (Iterable) methodInvocation.getArguments()[0];
            o = loader.innerLoad(thisObj, arg);
          }
          break;
        }
        default:
          throw new UnsupportedOperationException();
      }
    }
    if (o != null) {
      synchronized (thisObj) {
        feedback(f, thisObj, id, o);
      }
    }
    return o;
  }

  /**
   * Used by the Iterable path: an Iterable field gets the result as a whole, and any other field
   * goes through the keyed overload item by item.
   */
  private void feedback(Field f, Object target, Iterable o, String loadType)
      throws IllegalAccessException {
    f.setAccessible(true);
    if (Iterable.class.isAssignableFrom(f.getType())) {
      f.set(target, o);
    } else {
      for (Object i : o) {
        String oId = identityProvider.identity(loadType, i);
        feedback(f, target, oId, i);
      }
    }
  }

  /**
   * 将加载对象反馈到target
   *
   * @param field  target中的字段
   * @param target 需要反馈的对象
   * @param id     FieldMap.Key
   * @param o      FieldMap.Value
   * @throws IllegalAccessException 如果反馈出错，会抛该异常
   */
  private void feedback(Field field, Object target, String id, Object o)
      throws IllegalAccessException {
    field.setAccessible(true);
    // An existing Updatable value is first passed the new object through update, then the entry is
    // replaced; a non-Map field is overwritten and the id is ignored.
    if (Map.class.isAssignableFrom(field.getType())) {
      Map m = (Map) field.get(target);
      Object orgO = m.get(id);
      if (orgO != null && orgO instanceof Updatable) {
        ((Updatable) orgO).update(o);
      }
      m.put(id, o);
    } else {
      field.set(target, o);
    }
  }
}
