/*
 * After a Delete-annotated method returns null, the Deleter chosen by the annotation's type
 * deletes the given id or ids. Each id is then removed from the Map field named by the annotation.
 * That field is looked up on the target's superclass, so the target is expected to be a generated
 * subclass of the declaring class.
 */
package com.aliyun.odps.meta2.aop;

import com.aliyun.odps.meta2.operation.Deleter;
import com.aliyun.odps.meta2.operation.DeleterProvider;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Iterator;
import java.util.Map;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class DeleteInterceptor implements MethodInterceptor {

  @Inject
  private DeleterProvider deleterProvider;

  @Override
  public Object invoke(MethodInvocation methodInvocation) throws Throwable {
    Object o = methodInvocation.proceed();
    // a non-null result from the intercepted method is returned as is
    if (o != null) {
      return o;
    }

    Method method = methodInvocation.getMethod();
    Object thisObj = methodInvocation.getThis();

    Delete delete = method.getAnnotation(Delete.class);
    Deleter deleter = deleterProvider.getOperation(delete.type());
    // getDeclaredField throws NoSuchFieldException when the superclass lacks the named field.
    Field field = thisObj.getClass().getSuperclass().getDeclaredField(delete.field());
    switch (method.getParameterCount()) {
      case 1: {
        Parameter para = method.getParameters()[0];
        Object paraObj = methodInvocation.getArguments()[0];
        // An Iterable argument is deleted in one call, then each element is cast to String and
        // removed from the map in turn.
        if (Iterable.class.isAssignableFrom(para.getType())) {
          o = deleter.delete(thisObj, (Iterable) paraObj);
          Iterator ite = ((Iterable) paraObj).iterator();
          while (ite.hasNext()) {
            feedback(field, thisObj, (String) ite.next());
          }
        } else {
          o = deleter.delete(thisObj, (String) paraObj);
          feedback(field, thisObj, (String) paraObj);
        }
        return o;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Only Map fields are supported; removing an absent id leaves the map as it was.
   */
  private void feedback(Field field, Object target, String id) throws IllegalAccessException {
    field.setAccessible(true);
    if (Map.class.isAssignableFrom(field.getType())) {
      Map m = (Map) field.get(target);
      m.remove(id);
    } else {
      throw new UnsupportedOperationException();
    }
  }


}
