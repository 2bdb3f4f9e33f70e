/*
 * Resolution failure that carries the name of a type parameter for which no type could be found.
 */
package com.aliyun.odps.compiler.function;

public class TypeParameterNotResolvedException extends FunctionResolveException {

  String typeParameterName;

  public TypeParameterNotResolvedException(String typeParameterName) {
    this.typeParameterName = typeParameterName;
  }

  public String getTypeParameterName() {
    return typeParameterName;
  }
}
