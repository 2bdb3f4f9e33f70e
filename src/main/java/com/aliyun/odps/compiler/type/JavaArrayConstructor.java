/*
 * Builds Java arrays at run time as a static constructor executable for an array type. One
 * instance is made per array construction context, together with the count of leading length
 * arguments. initialize must run before resolve, because resolve reads the context's type
 * conversion. resolve checks the length arguments against INT and the remaining value arguments
 * against the component type, recording their types. invoke then allocates the array through
 * reflection and stores the values in order.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.InstanceMethodResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionParametersInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.UdtConstructor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JavaArrayConstructor represents an UdtConstructor specializes for creating a java array instance.
 */
public class JavaArrayConstructor implements UdtConstructor {
  private JavaArrayType arrayType;
  private FunctionExecutionContext context;
  /**
   * Holds the number of leading arguments that are dimension lengths; 0 means the array is as long
   * as the number of values. getProperties exports it as ARRAY_LENGTH_COUNT.
   */
  private int arrayLenCnt;

  /**
   * Create a JavaArrayConstructor.
   * @param arrayType array type
   * @param arrayLenCnt array length counts for a multi-dim array
   */
  public JavaArrayConstructor(JavaArrayType arrayType, Integer arrayLenCnt) {
    this.arrayType = arrayType;
    // The Integer is unboxed here, so a null count throws NullPointerException.
    this.arrayLenCnt = arrayLenCnt;
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
  }

  @Override
  public Object invoke(InstanceMethodResolvedFunctionSignature resolvedSig,
                       Object context, Object[] args) {
    // The instance-call form ignores the receiver object and runs the same static path.
    return invoke(resolvedSig, args);
  }


  @Override
  public String getLanguage() {
    return "JAVA";
  }

  @Override
  public String getClassName() {
    return arrayType.getName();
  }

  @Override
  public boolean isStatic() {
    return true;
  }

  @Override
  public void getProperties(Map<String, String> props) {
    props.put("ARRAY_LENGTH_COUNT", String.valueOf(arrayLenCnt));
  }

  @Override
  public String getName() {
    return getClassName();
  }

  /**
   * The declared signature always shows one INT length followed by 0 to Integer.MAX_VALUE values
   * of the component type, whatever arrayLenCnt is.
   */
  @Override
  public FunctionSignature getSignature() {
    // (length, values...)
    return new SimpleFunctionSignature("new []",
      new SimpleFunctionParametersInfo(Arrays.<FunctionParameterInfo>asList(
        new SimpleFunctionParameterInfo("length", PrimitiveTypes.INT),
        new SimpleFunctionParameterInfo("values",
          arrayType.getComponentType(), 0, Integer.MAX_VALUE))),
        new SimpleFunctionParameterInfo("ret", arrayType));
  }

  @Override
  public ResolvedFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                           Collection<FunctionResolveException> resolveErrors) {
    List<FunctionArgumentInfo> args = arguments.getArguments();
    List<Type> argTypes = new ArrayList<>();

    // check the array lengths
    for (int i = 0; i < arrayLenCnt; ++i) {
      // Each length argument is checked against INT; the first arrayLenCnt argument types are
      // recorded as INT.
      Type lt = args.get(i).getType();
      // The identity test skips the conversion lookup when the argument is already INT. Failures
      // are added to resolveErrors instead of thrown, so a signature is still returned and callers
      // must check the collection. There must be at least arrayLenCnt arguments, or get(i) throws.
      if (lt != PrimitiveTypes.INT && !context.getTypeConversion().canAssignTo(
        lt, PrimitiveTypes.INT)) {
        resolveErrors.add(new FunctionArgumentTypeException(i, PrimitiveTypes.INT, lt));
      }
      argTypes.add(PrimitiveTypes.INT);
    }
    Type componentType = arrayType.getComponentType();

    // check the array values.
    for (int i = arrayLenCnt; i < args.size(); ++i) {
      Type t = args.get(i).getType();
      if (!context.getTypeConversion().canAssignTo(t, componentType)) {
        resolveErrors.add(new FunctionArgumentTypeException(i, componentType, t));
      }
      // Value arguments keep their own types in the signature, not the component type.
      argTypes.add(t);
    }

    return new SimpleResolvedFunctionSignature(this, argTypes, arrayType);
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    JavaArrayType retType = (JavaArrayType) resolvedSig.getReturnType();

    // The first arrayLenCnt arguments size that many dimensions; with none, the array is as long
    // as the values, which follow the lengths and fill the first dimension from slot 0.
    Class<?> componentClass = retType.getJavaClassObject();
    int[] lens = new int[arrayLenCnt];
    for (int i = 0; i < arrayLenCnt; ++i) {
      // Each length must be an Integer at run time, and each one peels one array level off the
      // class; for a return type String[][] with lengths 2 and 3, this leaves String and creates a
      // String[2][3].
      lens[i] = (int)args[i];
      componentClass = componentClass.getComponentType();
    }
    // With no lengths, the new array has one slot per argument, since every argument is then a
    // value.
    Object obj = arrayLenCnt == 0
        ? Array.newInstance(retType.getComponentClass(), args.length)
        : Array.newInstance(componentClass, lens);
    for (int i = arrayLenCnt; i < args.length; ++i) {
      // Values fill the first dimension from slot 0. For example, length 3 with values a and b
      // gives [a, b, null], while more values than that length throw
      // ArrayIndexOutOfBoundsException.
      Array.set(obj, i - arrayLenCnt, args[i]);
    }
    return obj;
  }

  @Override
  public boolean isBuiltIn() {
    return false;
  }

  @Override
  public FunctionCategory getCategory() {
    return FunctionCategory.SCALAR;
  }

  @Override
  public boolean isDeterministic() {
    return true;
  }
}
