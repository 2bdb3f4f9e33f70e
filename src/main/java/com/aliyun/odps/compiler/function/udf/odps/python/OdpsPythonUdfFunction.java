/*
 * Base for Python functions that are checked against a stored signature but never executed.
 * initialize must run before resolve, because resolve reads the type conversion captured there.
 * resolve first fixes the return type, then checks the argument count, then checks each argument's
 * type, adding every problem to the caller's error collection rather than throwing.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.FunctionUtil;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.udf.UdfFunction;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class OdpsPythonUdfFunction extends UdfFunction {

  /**
   * Null until initialize; set once from the first context.
   */
  TypeConversion typeConversion;

  /** signature of the udf */
  FunctionSignature sig;

  OdpsPythonUdfFunction(Function metaFunction, FunctionSignature sig) {
    super(metaFunction);
    this.sig = sig;
  }

  @Override
  public FunctionSignature getSignature() {
    return sig;
  }

  @Override
  public String getName() {
    return sig.getName();
  }

  @Override
  public ResolvedFunctionSignature resolve(
      FunctionArgumentsInfo argumentsInfo, Collection<FunctionResolveException> matchErrors) {
    FunctionSignature sig = getSignature();
    Type returnType = sig.getReturnType().getType();

    if (getCategory() == FunctionCategory.TABLE_VALUED) {
      // UDTF return type is kept as the whole tuple
    } else {
      // UDAF and UDF: unwrap a single-field tuple return type to its field type
      if (returnType instanceof SimpleTupleType) {
        SimpleTupleType retType = (SimpleTupleType) returnType;
        // Holds only when assertions are enabled; otherwise field 0 is used whatever the field
        // count.
        assert retType.getFieldCount() == 1;
        returnType = retType.getFieldType(0);
      }
    }

    FunctionUtil.checkArgumentCount(sig.getParametersInfo(), argumentsInfo, matchErrors);
    if (!matchErrors.isEmpty()) {
      // On a count mismatch the argument types are null and the per-argument checks are skipped;
      // errors already in matchErrors on entry also take this path.
      return new SimpleResolvedFunctionSignature(this, null, returnType);
    }

    List<FunctionParameterInfo> parameters = getSignature().getParametersInfo().getParameters();
    int numOfArgs = argumentsInfo.getArguments().size();
    List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
    int numOfParams = parameters.size();

    List<Type> argumentTypes = new ArrayList<>(numOfArgs);
    for (int i = 0; i < numOfArgs; i++) {
      Type argType = arguments.get(i).getType();
      // Arguments beyond the parameter list reuse the last parameter's type, which covers a
      // trailing varargs parameter: with parameters (a, rest) and four arguments, arguments 2 and
      // 3 are checked against rest.
      Type paramType = (i >= numOfParams)
                       ? parameters.get(numOfParams - 1).getType()
                       : parameters.get(i).getType();

      if (!typeConversion.canAssignTo(argType, paramType)) {
        // A mismatch is recorded but the loop continues, so every bad argument is reported and a
        // signature is still returned.
        matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
      }
      // ANY adopts the caller's type, so an INT argument to an ANY parameter resolves as INT.
      Type targetType = paramType == PrimitiveTypes.ANY ? argType : paramType;
      argumentTypes.add(targetType);
    }

    return new SimpleResolvedFunctionSignature(this, argumentTypes, returnType);
  }

  @Override
  public boolean isBuiltIn() {
    return false;
  }

  @Override
  public String getLanguage() {
    return "PYTHON";
  }

  @Override
  public Object invoke(ResolvedFunctionSignature resolvedFunctionSignature, Object[] args) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void initialize(FunctionExecutionContext context) {
    // Repeated calls are ignored, so the first context's conversion wins and the superclass
    // initializes once.
    if (typeConversion != null) {
      return;
    }
    typeConversion = context.getTypeConversion();
    super.initialize(context);
  }
}
