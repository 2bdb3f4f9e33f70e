/*
 * Infers a lambda's function type once its argument types are known. It writes those types onto
 * the lambda's parameters and then type-checks the lambda's definition. checkCompatibility matches
 * an expected type against an actual one, and a type parameter or VOID accepts anything.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VoidType;

import java.util.List;

public class FunctionTypeResolverImpl implements FunctionType.FunctionTypeResolver {
  private LambdaExpression lambda;
  private TypeChecker typeChecker;
  private TypeChecker.TypeCheckingContext context;

  FunctionTypeResolverImpl(LambdaExpression lambda, TypeChecker typeChecker, TypeChecker.TypeCheckingContext context) {
    this.lambda = lambda;
    this.typeChecker = typeChecker;
    this.context = context;
  }

  @Override
  public FunctionType resolve(List<Type> inputTypes) {
    LambdaExpression l = lambda;

    SyntaxTreeNodeList<ParameterDefinition> parameters = l.getDef().getParameters();

    if (parameters != null) {
      for (int i = 0; i < parameters.size(); i++) {
        parameters.get(i).setType(Type2Decl.fromType(inputTypes.get(i)));
        TreeExt.setType(parameters.get(i), inputTypes.get(i));
      }
    }

    typeChecker.scan(l.getDef(), new TypeChecker.TypeCheckingContext(context));
    Type returnType = TreeExt.type(l.getDef().getReturnType());
    if (returnType == null) {
      return null;
    }
    return new FunctionType(inputTypes, returnType);
  }

  public boolean checkCompatibility(Type expected, Type actual) {
    if (expected.isTypeParameter() || expected == VoidType.VOID)
      return true;

    if (expected.isGenericType()) {
      if (!actual.isGenericType())
        return false;

      if (!expected.getGenericTypeDefinition().equals(actual.getGenericTypeDefinition()))
        return false;

      // An expected generic type with no type arguments matches any actual type with the same
      // generic definition. Otherwise arguments are compared pairwise and recursively, so actual
      // needs at least as many arguments, and an expected argument that is a type parameter
      // accepts any actual argument.
      if ((expected.getTypeArguments() == null || expected.getTypeArguments().size() == 0))
        return true;

      for (int i = 0; i < expected.getTypeArguments().size(); i++) {
        if (!checkCompatibility(expected.getTypeArguments().get(i), actual.getTypeArguments().get(i)))
          return false;
      }
      return true;
    }
    // Non-generic types must be equal.
    return expected.equals(actual);
  }
}
