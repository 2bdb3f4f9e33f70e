/*
 * Creates one instance of a UDF class and calls its instance method named evaluate by reflection.
 * findMethod picks the overload whose boxed parameter types match the SQL argument types, and
 * evaluate passes each argument array to that method.
 */
package com.aliyun.odps.lot.cbo.udf;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

import org.apache.calcite.rel.type.RelDataType;

public class UDFEvaluatorImpl implements UDFEvaluator {

  private Object udf;
  private Method evalMethod;

  /**
   * The class needs an accessible no-argument constructor. A reflection failure, or an evaluate
   * method that is static, is thrown as a RuntimeException.
   */
  public UDFEvaluatorImpl(Class clz, RelDataType[] types) {
    try {
      this.udf = clz.newInstance();
      this.evalMethod = findMethod(clz, "evaluate", types);
      if (Modifier.isStatic(evalMethod.getModifiers())) {
        throw new RuntimeException(evalMethod + " can't be static");
      }
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Object evaluate(Object[] input) {
    try {
      // Arguments must already be the boxed types findMethod chose, e.g. Long for an INTEGER
      // column. An exception thrown inside the UDF arrives wrapped in InvocationTargetException
      // and then in RuntimeException.
      return evalMethod.invoke(udf, input);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  public static Method findMethod(Class<?> clz, String methodName,
                                  RelDataType[] types) {
    Class<?>[] parameterTypes = new Class[types.length];
    for (int i = 0; i < types.length; ++i) {
      // All integer kinds, DATE and TIMESTAMP map to Long, so an overload taking Integer is never
      // matched. Any type outside these cases throws UnsupportedOperationException.
      switch (types[i].getSqlTypeName()) {
        case BOOLEAN:
          parameterTypes[i] = Boolean.class;
          break;
        case TINYINT:
        case SMALLINT:
        case INTEGER:
        case BIGINT:
          parameterTypes[i] = Long.class;
          break;
        case FLOAT:
        case DOUBLE:
          parameterTypes[i] = Double.class;
          break;
        case DATE:
        case TIMESTAMP:
          parameterTypes[i] = Long.class;
          break;
        case DECIMAL:
          parameterTypes[i] = BigDecimal.class;
          break;
        case VARCHAR:
        case CHAR:
          parameterTypes[i] = String.class;
          break;
        default:
          throw new UnsupportedOperationException("Unsupported type:" + types[i]);
      }
    }

    try {
      return clz.getMethod(methodName, parameterTypes);
    } catch (SecurityException | NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
  }
}
