/*
 * Represents a Java scalar UDF whose method signature can be checked against a single @Resolve
 * annotation on its class. initialize parses that annotation into resolve and then delegates to
 * the superclass. The inner signature class reads resolve whenever a parameter or return Java type
 * contains Struct: it takes the SQL type from the annotation and checks that the Java type
 * structurally fits it. createParameterInfoForArgument sets parameterIndex around each argument,
 * so getParamterType knows which annotation slot to use, with -1 meaning the return type. validate
 * then rejects any mismatch in parameter count, per-parameter type, repetition or return type.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.JavaMethodFunction;
import com.aliyun.odps.compiler.function.JavaMethodFunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.odps.ResolveAnnotationFunctionSignature;
import com.aliyun.odps.compiler.function.udf.odps.java.OdpsJavaUdfFunction;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.data.Struct;
import com.aliyun.odps.udf.annotation.Resolve;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

/**
 * 只针对UDF
 */
public class JavaMethodUdfFunction extends JavaMethodFunction {

  private ResolveAnnotationFunctionSignature resolve;

  public JavaMethodUdfFunction(Class<?> udfClass,
                               Method method ) {
    super(udfClass, method, false, true);
  }

  @Override
  public void initialize(FunctionExecutionContext ctx) {
    Resolve r = OdpsJavaUdfFunction.getDeclaredAnnotation(clazz, Resolve.class);
   // Only a single-value annotation is used; an annotation listing two signatures is ignored here.
   if (r != null && r.value().length == 1) {
      try {
        resolve = ResolveAnnotationFunctionSignature.parse(getName(), r.value()[0], false,
                                                           ctx.getTypeConversion());
      } catch (Exception e) {
      }
    }
    // Runs after resolve is assigned, because the signature code below reads resolve when it maps
    // Struct types.
    super.initialize(ctx);
  }

  @Override
  protected JavaMethodFunctionSignature createSignature() {
    return new JavaUdfFunctionSignature();
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  private class JavaUdfFunctionSignature extends JavaMethodFunctionSignature {

    JavaUdfFunctionSignature() {
      super(typeConversion, (Method) method, modifiers);
    }

    /**
     * Index of the argument currently being typed. It is -1 outside
     * createParameterInfoForArgument, which getParamterType reads as the return type.
     */
    int parameterIndex = -1;
    /**
     * Set once any parameter or the return type contains Struct; only then does validate compare
     * against the annotation.
     */
    boolean hasStruct = false;
    @Override
    protected void validate() {
      if (!hasStruct) {
        return;
      }
      // hasStruct is only set inside a branch that requires resolve != null, so resolve is present
      // here.
      assert resolve != null;
      if (this.getParametersInfo().getParameters().size() !=
          resolve.getParametersInfo().getParameters().size()) {
        throw new UdfResolveException("function.eval.diff.with.annotation");
      }

      // Each parameter must be non-repeating (max count 1) and of exactly the annotated type at
      // the same position.
      for (int i = 0; i < this.getParametersInfo().getParameters().size(); i++) {
        FunctionParameterInfo p = getParametersInfo().getParameters().get(i);
        if (p.getMaxCount() > 1 ||
            !p.getType().equals(resolve.getParametersInfo().getParameters().get(i).getType())) {
          throw new UdfResolveException("function.eval.diff.with.annotation");
        }
      }
      // A return tuple with a single field of type T matches a method returning T; a tuple of two
      // or more fields always throws.
      Type retType = resolve.getReturnType().getType();
      if (retType instanceof SimpleTupleType) {
        if (((SimpleTupleType)retType).getFieldCount() > 1) {
          throw new UdfResolveException("function.eval.diff.with.annotation");
        }
        retType = ((SimpleTupleType)retType).getFieldType(0);
      }
      if (!getReturnType().getType().equals(retType)) {
        throw new UdfResolveException("function.eval.diff.with.annotation");
      }
    }

    @Override
    protected FunctionParameterInfo createParameterInfoForArgument(TypeConversion typeConversion,
                                                                   int argIndex,
                                                                   java.lang.reflect.Type genericJavaType,
                                                                   Annotation[] annotations,
                                                                   boolean isVararg) {
      // parameterIndex is set only for the duration of the superclass call, so getParamterType
      // sees the argument index when called from it and sees -1 on any other call.
      parameterIndex = argIndex;
      FunctionParameterInfo parameterInfoForArgument =
          super.createParameterInfoForArgument(typeConversion, argIndex, genericJavaType, annotations, isVararg);
      parameterIndex = -1;
      return parameterInfoForArgument;
    }

    @Override
    protected Type getParamterType(TypeConversion typeConversion, java.lang.reflect.Type genericJavaType,
                                   Annotation[] annotations) {
      // Types without Struct keep the reflected mapping, as do all types when resolve is null.
      if (resolve != null  && hasStructType(genericJavaType)) {
        hasStruct = true;
        // An argument index past the annotation's parameter list fails, e.g. index 2 when two
        // parameters are declared; the return case (-1) never trips this.
        if (resolve.getParametersInfo().getParameters().size() <= parameterIndex) {
          throw new UdfResolveException("function.eval.diff.with.annotation", genericJavaType, "parameter" + parameterIndex);
        }
        Type paramType;
        if (parameterIndex == -1) {
          paramType = resolve.getReturnType().getType();
          // A one-field tuple return is unwrapped to its field, but a StructType is kept whole
          // even though it is also a tuple.
          if (paramType instanceof SimpleTupleType &&
              !(paramType instanceof StructType) &&
              ((SimpleTupleType) paramType).getFieldCount() == 1) {
            paramType = ((SimpleTupleType) paramType).getFieldType(0);
          }
        } else {
          paramType = resolve.getParametersInfo().getParameters().get(parameterIndex).getType();
        }
        return getParameterType(typeConversion, genericJavaType, annotations, paramType);
      }
      return super.getParamterType(typeConversion, genericJavaType, annotations);
    }


    /**
     * Recursively searches a class, or the type arguments of a parameterized type, for a Struct
     * subtype; wildcards, type variables and generic arrays yield false.
     */
    private boolean hasStructType(java.lang.reflect.Type genericJavaType) {
      if (genericJavaType instanceof Class) {
        return Struct.class.isAssignableFrom((Class)genericJavaType);
      }
      if (genericJavaType instanceof ParameterizedType) {
        java.lang.reflect.Type[] args = ((ParameterizedType) genericJavaType).getActualTypeArguments();
        for (java.lang.reflect.Type arg : args) {
          if (hasStructType(arg)) {
            return true;
          }
        }
      }
      return false;
    }
    /**
     * Checks that the Java type fits the annotated type and returns the annotated type, throwing
     * otherwise. A Struct class accepts any annotated StructType, and another class must map to an
     * equal type. An array or map must have the matching generic definition, and each of its type
     * arguments is checked recursively against the corresponding annotated argument.
     */
    private Type getParameterType(TypeConversion typeConversion, java.lang.reflect.Type genericJavaType,
                                   Annotation[] annotations, Type expectType) {
      if (genericJavaType instanceof Class) {
        if (expectType instanceof StructType &&
            Struct.class.isAssignableFrom((Class)genericJavaType)) {
          return expectType;
        }

        Type type = super.getParamterType(typeConversion, genericJavaType, annotations);
        if (typeConversion.equalsTo(expectType, type)) {
          return expectType;
        }
      } else if (genericJavaType instanceof ParameterizedType){
        ParameterizedType parameterizedType = (ParameterizedType) genericJavaType;
        java.lang.reflect.Type[] typeArgs = parameterizedType.getActualTypeArguments();
        if ((parameterizedType.getRawType() == BuiltInArrayTypeDefinition.javaType() &&
         expectType.getGenericTypeDefinition() == BuiltInArrayTypeDefinition.getInstance()) ||
            (parameterizedType.getRawType() == BuiltInMapTypeDefinition.javaType() &&
             expectType.getGenericTypeDefinition() == BuiltInMapTypeDefinition.getInstance())) {
          for (int i = 0; i < typeArgs.length; i++) {
            // The recursive result is discarded; the call only serves to throw on a mismatched
            // element, key or value type.
            getParameterType(typeConversion, typeArgs[i], annotations,
                             expectType.getTypeArguments().get(i));
          }
          return expectType;
        }
      }
      throw new UdfResolveException("function.eval.diff.with.annotation", genericJavaType, "parameter" + parameterIndex);
    }

  }

}
