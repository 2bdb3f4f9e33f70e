/*
 * Base for Java UDFs whose behaviour comes from a user class. It stores the compiler's type
 * conversion, settings and context once, then resolves calls either against the declared signature
 * or by running the user code in a resolve sandbox. initialize must run before resolve or
 * getSignatureFromUserCode, since both read the fields it fills. Subclasses supply the sandbox
 * through getResolveSandbox and may add setup in initInternal.
 */
package com.aliyun.odps.compiler.function.udf;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.FunctionUtil;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.util.TypeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public abstract class JavaUdfFunction extends UdfFunction {
    protected String functionName;
    protected Class udfClass;
    protected Properties settings;
    protected TypeConversion typeConversion;

    protected FunctionExecutionContext context;

    public JavaUdfFunction(Function metaFunction, Class udfClass) {
        super(metaFunction);
        this.functionName = metaFunction.getName();
        this.udfClass = udfClass;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        // A non-null type conversion marks the function as already initialized, so repeated calls
        // keep the first context.
        if (this.typeConversion != null) {
            return;
        }

        this.typeConversion = context.getTypeConversion();
        this.settings = context.getProperties();
        this.context = context;

        // The fields are set before either hook runs, so initInternal and the base class
        // validation can read them.
        initInternal(context);
        super.initialize(context);
    }

    protected void initInternal(FunctionExecutionContext context){
    }

    @Override
    public String getName() {
        return functionName;
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public String getLanguage() {
        return "JAVA";
    }

    protected ResolvedFunctionSignature getSignatureFromUserCode(com.aliyun.odps.compiler.function.Function function, List<Resource> resources, FunctionArgumentsInfo argumentsInfo) throws Exception {
        List<Type> argumentType = new ArrayList<>();
        for (int argIndex = 0; argIndex < argumentsInfo.getArguments().size(); ++argIndex) {
            argumentType.add(argumentsInfo.getArguments().get(argIndex).getType());
        }

        // 通过沙箱Resolve，获取返回的类型
        JavaUdfResolveSandbox resolveSandbox = getResolveSandbox();
        // The sandbox takes its logger from the stored context, and the stored settings pick the
        // child JVM's timeout, heap size and isolation.
        resolveSandbox.initialize(context);
        Type returnType = resolveSandbox.invoke(udfClass, resources, argumentsInfo, settings);
        // Argument types are passed through unchanged; only the return type comes from the user
        // code.
        return new SimpleResolvedFunctionSignature(function, argumentType, returnType);
    }

    @Override
    public ResolvedFunctionSignature resolve(
            FunctionArgumentsInfo argumentsInfo,
            Collection<FunctionResolveException> matchErrors
    ) {
        FunctionSignature sig = getSignature();

        Type returnType = sig.getReturnType().getType();

        // 处理下decimal未定义， 也有可能不是decimal
        returnType = resolveDecimalType(returnType);

        FunctionUtil.checkArgumentCount(sig.getParametersInfo(), argumentsInfo, matchErrors);

        // With a wrong argument count the per-argument checks are skipped, and the signature
        // carries no argument types.
        if (!matchErrors.isEmpty()) {
            return new SimpleResolvedFunctionSignature(this, null, returnType);
        }

        // Check type
        List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
        int numOfArgs = arguments.size();
        List<FunctionParameterInfo> parameters = getSignature().getParametersInfo().getParameters();
        int numOfParams = parameters.size();
        List<Type> argumentTypes = new ArrayList<>(numOfArgs);
        for (int i = 0; i < numOfArgs; ++i) {
            Type argType = arguments.get(i).getType();
            // Arguments past the last parameter are checked against the last one. For example,
            // with 2 parameters and 4 arguments, arguments 2 and 3 both use parameter 1.
            Type paramType = parameters.get(i > numOfParams - 1 ? numOfParams - 1 : i).getType();
            // A mismatch is recorded but the loop goes on, so every failing argument gets its own
            // error and a signature is still returned.
            if (!typeConversion.canAssignTo(argType, paramType)) {
                matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
            }

            // An ANY parameter takes on the argument's actual type.
            Type targetType = (paramType == PrimitiveTypes.ANY ? argType : paramType);

            // 处理下decimal未定义， 也有可能不是decimal
            targetType = resolveDecimalType(targetType);

            argumentTypes.add(targetType);
        }

        return new SimpleResolvedFunctionSignature(this, argumentTypes, returnType);
    }

    private Type resolveDecimalType(Type type) {
        Type fixed = TypeUtil.fixDecimalType(type, this.typeConversion.getDefaultDecimalType());
        // A null result from fixDecimalType keeps the original type.
        return (fixed == null ? type : fixed);
    }

    protected abstract JavaUdfResolveSandbox getResolveSandbox();

    @Override
    public String toString() {
        FunctionSignature signature = getSignature();
        if (signature == null) {
            // Before a signature exists, the function name is shown with the user class name in
            // brackets.
            return functionName + "[" + udfClass.getName() + "]";
        }
        return signature.toString();
    }
}
