/*
 * Resolve error holding two counts, the type arguments supplied and the type variables declared,
 * for when they do not match.
 */
package com.aliyun.odps.compiler.function;

/**
 * 方法中类型变量数量不匹配
 */
public class FunctionTypeArgumentSizeException extends FunctionResolveException {

  private int typeArgSize;

  private int typeVarSize;

  public FunctionTypeArgumentSizeException(int typeArgSize, int typeVarSize) {
    this.typeArgSize = typeArgSize;
    this.typeVarSize = typeVarSize;
  }

  public int getTypeArgSize() {
    return typeArgSize;
  }

  public int getTypeVarSize() {
    return typeVarSize;
  }

}
