/*
 * Presents one TypeConverter as a resolved one-argument function signature, so a type conversion
 * can stand where a function call is expected. The signature is named TO_ plus the upper-cased
 * target type. It takes one parameter, from, of the source type and returns the target type. Its
 * inner function resolves to this same object for any arguments and converts the first argument
 * when invoked.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConverter;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 内部使用
 * 将类型转换器包装为函数签名
 */
public class ConverterResolvedFunctionSignature implements ResolvedFunctionSignature {
  private final TypeConverter converter;
  private final ConverterFunctionSignature sig;
  private final ConverterFunction function;

  public ConverterResolvedFunctionSignature(TypeConverter converter) {
    this.converter = converter;
    // converter is assigned first because the field initializers of ConverterFunctionSignature
    // read it when that object is created.
    this.sig = new ConverterFunctionSignature();
    this.function = new ConverterFunction();
  }

  public TypeConverter getConverter() {
    return converter;
  }

  @Override
  public ConverterFunction getTarget() {
    return function;
  }

  @Override
  public List<Type> getExpectedArgumentTypes() {
    // One expected argument, the converter's source type.
    return Collections.singletonList(converter.getFrom());
  }

  @Override
  public Type getReturnType() {
    return converter.getTo();
  }

  /**
   * Calls are ignored; the return type always comes from the converter's target type.
   */
  @Override
  public void setReturnType(Type returnType) {

  }

  private class ConverterFunctionSignature implements FunctionSignature {
    /**
     * If the target type prints as bigint, the name is TO_BIGINT.
     */
    String name = "TO_" + converter.getTo().toString().toUpperCase();
    FunctionParametersInfo args = new SimpleFunctionParametersInfo(
        Collections
            .<FunctionParameterInfo>singletonList(
                new SimpleFunctionParameterInfo("from",
                    converter.getFrom(),
                    Collections.singletonList(
                        new NullablePropagationTrait(
                            NotNullInferenceStrategy.ANY,
                            NotNullInferenceStrategy.NONE)))));
    FunctionParameterInfo ret = new SimpleFunctionParameterInfo("to", converter.getTo());

    @Override
    public String getName() {
      return name;
    }

    @Override
    public FunctionParametersInfo getParametersInfo() {
      return args;
    }

    @Override
    public FunctionParameterInfo getReturnType() {
      return ret;
    }
  }

  public class ConverterFunction implements Function {

    @Override
    public String getName() {
      return sig.getName();
    }

    @Override
    public FunctionSignature getSignature() {
      return sig;
    }

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo arguments,
                                             Collection<FunctionResolveException> resolveErrors) {
      // The arguments are not checked, because the converter fixes the only signature.
      return ConverterResolvedFunctionSignature.this;
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
      // Only the first argument is read.
      return converter.convert(args[0]);
    }

    @Override
    public boolean isBuiltIn() {
      return true;
    }

    @Override
    public FunctionCategory getCategory() {
      return FunctionCategory.SCALAR;
    }

    @Override
    public boolean isDeterministic() {
      return true;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {

    }
  }
}
