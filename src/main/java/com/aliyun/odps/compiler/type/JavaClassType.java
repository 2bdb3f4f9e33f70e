/*
 * Contract for struct UDTs backed by a Java Class, giving access to the reflected class, its
 * fields and its methods grouped by name, as well as raw, static and instance-type views.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.JavaUdtMethod;

import java.util.List;
import java.util.Map;

public interface JavaClassType extends UdtStructType {
  Class<?> getJavaClassObject();
  JavaClassType getInstanceType();
  TypeEraser getTypeEraser();
  StructType getAllFields();
  LanguageExtension<java.lang.reflect.Type, Class> getLanguageExtension();
  boolean isRawType();
  boolean isStatic();
  Map<String, List<JavaUdtMethod>> getAllMethods(FunctionExecutionContext context);
}
