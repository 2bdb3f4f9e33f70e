/*
 * When an Update-annotated method returns null, the Updater for the annotation's type performs the
 * update, and its result becomes the method's return value. Unlike the load and delete
 * interceptors, this one writes nothing back into the target's fields.
 */
package com.aliyun.odps.meta2.aop;

import com.aliyun.odps.meta2.operation.UpdateProvider;
import com.aliyun.odps.meta2.operation.Updater;
import com.google.inject.Inject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class UpdateInterceptor implements MethodInterceptor {

  @Inject
  private UpdateProvider updateProvider;

  @Override
  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    Object o = methodInvocation.proceed();
    // a non-null result from the intercepted method is returned as is
    if (o != null) {
      return o;
    }

    Method method = methodInvocation.getMethod();

    Updater updater = updateProvider.getOperation(method.getAnnotation(Update.class).type());
    Object thisObj = methodInvocation.getThis();
    switch (method.getParameterCount()) {
      case 1: {
        Object param = methodInvocation.getArguments()[0];
        // A Map or List argument goes to the matching bulk overload, and any other single value is
        // updated under the empty id; with two arguments, the first is the id and the second the
        // value.
        if (param instanceof Map) {
          return updater.update(thisObj, (Map<String, Object>) param);
        } else if (param instanceof List) {
          return updater.update(thisObj, (List) param);
        }
        return updater.update(thisObj, "", param);
      }
      case 2:
        return updater.update(thisObj, (String) methodInvocation.getArguments()[0],
            methodInvocation.getArguments()[1]);
      default:
        throw new UnsupportedOperationException();
    }
  }

}
