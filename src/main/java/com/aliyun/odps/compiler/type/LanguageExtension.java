/*
 * Defines one language's type services: checking assignment and conversion, boxing, and mapping
 * between host-language types T and class objects R.
 */
package com.aliyun.odps.compiler.type;

public interface LanguageExtension<T, R> {
  boolean canAssignTo(Type from, Type to);

  TypeConverter getConverter(Type from, Type to);

  Type getBoxingType(Type type);

  Type getBuiltinType(Type type);

  Type getLambdaType(Type clazz);

  UdtStructType getStaticContext(R clazz);

  Type resolveType(T type);

  R reflectType(Type type, boolean lookUpTable);

  void setTypeConversion(TypeConversion conversion);
}
