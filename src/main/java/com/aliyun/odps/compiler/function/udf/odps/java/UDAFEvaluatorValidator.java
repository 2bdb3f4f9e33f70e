/*
 * Checks by reflection that a Hive UDAFEvaluator class has usable public iterate, merge,
 * terminatePartial and terminate methods, plus setPartial unless it is an AggrBufferEvaluator. It
 * also checks that the partial type returned by terminatePartial matches what merge and setPartial
 * take. validUDAFEvaluator scans the methods once and throws UDFArgumentException on the first
 * problem, leaving type questions to the helpers. isUnsupportedType accepts only Long, String,
 * Double, Boolean and BigDecimal. checkPartialType also accepts a class whose declared fields are
 * all non-static and of those types, and checkReturnType picks between the two.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.udf.AggrBufferEvaluator;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;

public class UDAFEvaluatorValidator {

  /**
   * Checked exception carrying the message of the first rule the class breaks.
   */
  public static class UDFArgumentException extends Exception{
    UDFArgumentException(String msg){
      super(msg);
    }
  }

  /**
   * Primitive types, byte[] and void; checkPartialType rejects any of these outright as a partial
   * type.
   */
  private static final Set<Class<?>> primitiveTypes = new HashSet<Class<?>>(Arrays.asList(new Class<?>[]{
      byte[].class,
      Byte.TYPE,
      short.class,
      int.class,
      long.class,
      short.class,
      double.class,
      boolean.class,
      void.class
  }));

  /**
   * Basic classes that pass only if they are also in supported, so Integer, Float, Object and the
   * rest are rejected.
   */
  private static final Set<Class<?>> primitiveClasses = new HashSet<Class<?>>(Arrays.asList(new Class<?>[]{
      String.class,
      Boolean.class,
      Integer.class,
      Long.class,
      Float.class,
      Void.class,
      Double.class,
      Byte.class,
      Short.class,
      Boolean.class,
      BigDecimal.class,
      Object.class
  }));

  /**
   * Writable classes matched on Class.getName(), so the comparison does not need them loaded; a
   * match rejects the type as a partial type.
   */
  private static final Set<String> primitiveWritables = new HashSet<String>(Arrays.asList(new String[]{
        "org.apache.hadoop.io.BytesWritable",
        "org.apache.hadoop.io.Text",
        "org.apache.hadoop.io.BooleanWritable",
        "org.apache.hadoop.io.IntWritable",
        "org.apache.hadoop.io.LongWritable",
        "org.apache.hadoop.io.FloatWritable",
        "org.apache.hadoop.io.NullWritable",
        "org.apache.hadoop.hive.serde2.io.DoubleWritable",
        "org.apache.hadoop.hive.serde2.io.ByteWritable",
        "org.apache.hadoop.hive.serde2.io.ShortWritable",
        "org.apache.hadoop.hive.serde2.io.TimestampWritable",
        "org.apache.hadoop.hive.serde2.io.DatetimeWritable",
        "org.apache.hadoop.hive.serde2.io.BlobWritable",
        "org.apache.hadoop.hive.serde2.io.BigDecimalWritable"
  }));

  /**
   * The only value types isUnsupportedType accepts, and the only basic classes accepted as partial
   * types.
   */
  private static final Set<Type> supported = new HashSet<Type>(Arrays.asList(new Class<?>[]{
      Long.class,
      String.class,
      Double.class,
      Boolean.class,
      BigDecimal.class
  }));

  /**
   * A class with fields Long sum and String tag passes. List<Long>, int, Integer, a class with no
   * declared fields, one with any static field, or one with a primitive long field all fail.
   */
  private static boolean checkPartialType(Method m, Type t) {
    if(t instanceof GenericArrayType) {
      return false;
    }
    if(t instanceof ParameterizedType) {
      ParameterizedType pt = (ParameterizedType)t;
      if(List.class.isAssignableFrom((Class<?>)pt.getRawType())) {
        return false;
      }
      if(Map.class.isAssignableFrom((Class<?>)pt.getRawType())) {
        return false;
      }
      // Other parameterized types continue as their raw class, so their type arguments are not
      // checked.
      t = pt.getRawType();
    }
    // A type variable or wildcard ends up here, which throws a RuntimeException rather than
    // UDFArgumentException.
    if(!(t instanceof Class)) {
      throw new RuntimeException("DefaultUDAFEvaluatorResolver internal error:" + t);
    }
    Class<?> c = (Class<?>)t;
    if(primitiveTypes.contains(c)) {
      return false;
    }
    if(primitiveClasses.contains(c)) {
      if(supported.contains(c)) {
        return true;
      } else {
        return false;
      }
    }
    if(primitiveWritables.contains(c.getName())) {
      return false;
    }
    assert !List.class.isAssignableFrom(c);
    assert !Map.class.isAssignableFrom(c);
    // getDeclaredFields skips inherited fields, so a class whose state lives only in a superclass
    // is rejected.
    if(c.getDeclaredFields().length == 0) {
      return false;
    }
    for(Field field : c.getDeclaredFields()) {
      if(Modifier.isStatic(field.getModifiers())) {
        return false;
      }
      if(isUnsupportedType(m, field.getGenericType())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns false rather than throwing, so validUDAFEvaluator skips an iterate overload with bad
   * types; if none qualifies, the error is "Method iterate not found."
   */
  private static boolean checkIterateSignature(Method m) throws UDFArgumentException {
    for(Type t : m.getGenericParameterTypes()) {
      if(isUnsupportedType(m, t)) {
        return false;
      }
    }
    return checkReturnType(m, false, true);
  }

  /**
   * Generic arguments are dropped, so List<Long> is judged as List and rejected. Types that are
   * not Class objects, such as type variables, are rejected, as is any class outside supported:
   * Long passes, but long and Long[] do not.
   */
  private static boolean isUnsupportedType(Method m, Type t) {
    if (t instanceof ParameterizedType) {
      t = ((ParameterizedType) t).getRawType();
    }
    if (!(t instanceof Class)) {
      return true;
    }
    Class<?> c = (Class<?>) t;
    if (primitiveClasses.contains(c) && supported.contains(c)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * void passes when allowVoid is set. With allowPartial the type must pass checkPartialType, or
   * this throws "PartialType illegal.". Otherwise it must be one of the supported classes, so a
   * terminate returning void or int fails.
   */
  private static boolean checkReturnType(Method m, boolean allowPartial, boolean allowVoid) throws UDFArgumentException {
    Type rType = m.getGenericReturnType();
    if(allowVoid && rType == void.class) {
      return true;
    }
    if(allowPartial) {
      if(checkPartialType(m, rType)) {
        return true;
      }
      throw new UDFArgumentException("PartialType illegal.");
    }
    if(isUnsupportedType(m, m.getGenericReturnType())) {
      return false;
    }
    return true;
  }

  /**
   * getMethods lists public methods including inherited ones, so these methods may come from a
   * superclass; non-public ones are never seen.
   */
  public static void validUDAFEvaluator(Class<? extends UDAFEvaluator> enclClass) throws UDFArgumentException {
    Method iterateMethod = null, mergeMethod = null;
    Method terminatePartialMethod = null, terminateMethod = null, setPartialMethod = null;
    Method getAggrBufferMethod=null, setAggrBufferMethod=null;
    Type tpType = null, spType = null, mgType = null;

    for(Method m : enclClass.getMethods()) {
      if(m.getName().equals("iterate")&& checkIterateSignature(m)) {
        if(Modifier.isStatic(m.getModifiers())) {
          throw new UDFArgumentException("Method iterate should not be static.");
        }
        if(iterateMethod != null) {
          throw new UDFArgumentException("Method iterate must be defined only once.");
        }
        iterateMethod = m;
      } else if(m.getName().equals("merge")) {
        if(Modifier.isStatic(m.getModifiers())) {
          throw new UDFArgumentException("Method merge should not be static.");
        }
        Type[] parameterTypes = m.getGenericParameterTypes();
        if(parameterTypes.length != 1) {
          throw new UDFArgumentException("Arguments size of method merge is "+ parameterTypes.length + ", but only one is expected.");
        }
        if(!checkPartialType(m, parameterTypes[0])){
          throw new UDFArgumentException("Illegal argument type of method merge.");
        }
        if(!checkReturnType(m, false ,true)) {
          throw new UDFArgumentException("Illegal return type of method merge.");
        }
        // Type checks run before this duplicate check, so a second merge with bad types reports
        // its type error instead.
        if(mergeMethod != null) {
          throw new UDFArgumentException("Multiple merge method.");
        }
        mergeMethod = m;
        mgType = parameterTypes[0];
    } else if (m.getName().equals("terminatePartial")) {
        if(Modifier.isStatic(m.getModifiers())) {
          throw new UDFArgumentException("Method terminatePartial should not be static.");
        }
        // With allowPartial, checkReturnType either returns true or throws "PartialType illegal.",
        // so this message appears only for a method that takes parameters. There is no duplicate
        // check here, so the last terminatePartial seen sets tpType.
        if(m.getGenericParameterTypes().length != 0 || !checkReturnType(m, true, false)) {
          throw new UDFArgumentException("Illegal return type of method terminatePartial.");
        }
        tpType = m.getGenericReturnType();
        terminatePartialMethod = m;
      } else if (m.getName().equals("terminate")) {
        if(Modifier.isStatic(m.getModifiers())) {
          throw new UDFArgumentException("Method terminate should not be static.");
        }
        // With allowPartial and allowVoid off, terminate must return one of the supported classes;
        // like terminatePartial, it has no duplicate check.
        if(m.getGenericParameterTypes().length != 0 || !checkReturnType(m, false, false)) {
          throw new UDFArgumentException("Illegal return type of terminate.");
        }
        terminateMethod = m;
      } else if (m.getName().equals("setPartial")) {
        if(Modifier.isStatic(m.getModifiers())) {
          throw new UDFArgumentException("Method setPartial should not be static.");
        }
        Type[] types = m.getGenericParameterTypes();
        // setPartial must take exactly one argument and return void (Void.TYPE is void.class).
        if(types.length != 1 || m.getGenericReturnType() != Void.TYPE) {
          throw new UDFArgumentException("Illegal argument type of method setPartial.");
        } else if(!checkPartialType(m, types[0])) {
          throw new UDFArgumentException("Illegal argument type of method setPartial.");
        } else if(setPartialMethod != null) {
          throw new UDFArgumentException("Multiple setPartial method.");
        } else {
          setPartialMethod = m;
          spType = types[0];
        }
      } else if (m.getName().equals("getAggrBuffer")) {
        // The aggregation buffer methods are checked only for being unique, not for their types or
        // for being static.
        if(getAggrBufferMethod != null) {
          throw new UDFArgumentException("Multiple getAggrBuffer method.");
        }
        getAggrBufferMethod = m;
      } else if (m.getName().equals("setAggrBuffer")) {
        if(setAggrBufferMethod != null) {
          throw new UDFArgumentException("Multiple setAggrBuffer Method.");
        }
        setAggrBufferMethod = m;
      }
    }
    if(iterateMethod == null) {
      throw new UDFArgumentException("Method iterate not found.");
    }
    if(mergeMethod == null) {
      throw new UDFArgumentException("Method merge not found.");
    }
    if((terminatePartialMethod == null)) {
      throw new UDFArgumentException("Method terminatePartial not found.");
    }
    if(terminateMethod == null) {
      throw new UDFArgumentException("Method terminate not found.");
    }
    // An AggrBufferEvaluator may leave out setPartial.
    if(setPartialMethod == null &&
        !AggrBufferEvaluator.class.isAssignableFrom(enclClass)) {
      throw new UDFArgumentException("Method setPartial not found.");
    }
    // Type objects are compared by reference, which for plain classes means the same class. For
    // example, terminatePartial returning P with merge(P) passes, while merge(Q) fails with this
    // message.
    if(tpType != mgType || (setPartialMethod != null && spType != mgType)) {
      throw new UDFArgumentException("Partial type did not compromise.");
    }
  }
}
