/*
 * Exposes a method of a user-defined Java class type as a scalar function that is never builtin
 * and always deterministic. The signature is built lazily in getSignature, using the type
 * conversion from ctx, by an inner signature class. That class erases type variables first through
 * the class type's eraser and then through this method's own eraser. When no type parameters were
 * given, parameters and the return whose generic types have only type-parameter arguments are
 * replaced by the class's instance type. invoke stores a non-null call context as the receiver
 * before delegating.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeEraser;
import com.aliyun.odps.compiler.type.TypeParameter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaUdtMethod extends JavaMethodFunction implements UdtMethod {
    private JavaClassType classType;
    private TypeParameter[] typeParameters;
    /**
     * Built only when both typeParameters and typeArgs are non-empty; otherwise it stays null and
     * the method-level erasure step is skipped.
     */
    private TypeEraser eraser;

    public JavaUdtMethod(
            JavaClassType classType,
            Method method,
            TypeParameter[] typeParameters) {
        this(classType, method, typeParameters, null);
    }

    public JavaUdtMethod(
            JavaClassType classType,
            Method method,
            TypeParameter[] typeParameters,
            List<Type> typeArgs
    ) {
        // Passes isBuiltIn false and deterministic true for every UDT method.
        super(classType.getJavaClassObject(), method, false, true);
        this.classType = classType;
        this.typeParameters = typeParameters;
        if (typeParameters != null && typeParameters.length > 0
                && typeArgs != null && typeArgs.size() > 0) {
            // Binds the method's own Java type variables to the supplied typeArgs in declaration
            // order.
            eraser = new TypeEraser(
                    typeConversion.getLanguageExtension(TypeConversion.Language.JAVA),
                    typeArgs,
                    method.getTypeParameters());
        }
    }

    public Method getJavaMethod() {
        return (Method)method;
    }

    public TypeParameter[] getTypeParameters() {
        return typeParameters;
    }

    protected boolean hasTypeParameters() {
        return typeParameters != null && typeParameters.length > 0;
    }

    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.SCALAR;
    }

    @Override
    public Object invoke(InstanceMethodResolvedFunctionSignature resolvedSig, Object context, Object[] args) {
        // With no context, the resolved signature's receiver is left unchanged; for a static
        // method that is the expected case.
        if (context == null) {
            return super.invoke(resolvedSig, args);
        }
        // The receiver is written into the resolved signature itself, so it stays there for later
        // calls made through the same signature.
        resolvedSig.setInstance(context);
        return super.invoke(resolvedSig, args);
    }

    @Override
    public JavaExecutableFunctionSignature getSignature() {
        // The first call loads typeConversion and extension from ctx before building, because the
        // inner signature's constructor reads typeConversion and processParameterInfo reads
        // extension. Later calls return the cached signature.
        if (sig == null) {
            typeConversion = ctx.getTypeConversion();
            extension = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA);
            sig = createSignature();
        }
        return sig;
    }

    @Override
    public boolean isStatic() {
        return (method.getModifiers() & Modifier.STATIC) == Modifier.STATIC;
    }

    /**
     * Adds no properties to the map.
     */
    @Override
    public void getProperties(Map<String, String> props) {

    }

    @Override
    public String getLanguage() {
        return "JAVA";
    }

    @Override
    public String getClassName() {
        // Reports the class type's name.
        return this.classType.getName();
    }

    @Override
    protected JavaExecutableFunctionSignature createSignature() {
        // Creating the inner signature runs the whole base construction with the overridden type
        // and return hooks; the fallback replacement is applied afterward.
        JavaUdtMethodFunctionSignature sig = new JavaUdtMethodFunctionSignature();

        processUnresolvedTypeParameter(sig);

        return sig;
    }

    /**
     * Returns a replacement only for a generic JavaClassType whose type arguments are all type
     * parameters. For example, JObject<T> becomes the instance type of JObject's static context.
     * Mixed arguments such as JObject<T, String>, and non-generic types, yield null, which means
     * keep the original.
     */
    private FunctionParameterInfo processParameterInfo(FunctionParameterInfo parameter) {
        Type type = parameter.getType();
        if (type.isGenericType() && type instanceof JavaClassType) {
            if (type.getTypeArguments().stream().allMatch(a -> a.isTypeParameter())) {
                return new SimpleFunctionParameterInfo(parameter.getName(),
                        extension.getStaticContext(((JavaClassType)type).getJavaClassObject()).getInstanceType(),
                        parameter.getMinCount(), parameter.getMaxCount(), parameter.getValueTraits());
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private void processUnresolvedTypeParameter(JavaExecutableFunctionSignature sig) {
        // When type parameters were supplied, erasure already happened in getParamterType, so no
        // replacement is needed.
        if (hasTypeParameters()) {
            return;
        }

        // The case of a generic type JObject<T extends String>
        FunctionParametersInfo parametersInfo = sig.getParametersInfo();
        List<FunctionParameterInfo> newParametersInfo = new ArrayList<>(parametersInfo.getParameters().size());
        boolean needReplace = false;
        for(FunctionParameterInfo parameter : parametersInfo.getParameters()) {
            FunctionParameterInfo newParameter = processParameterInfo(parameter);
            if (newParameter != null) {
                newParametersInfo.add(newParameter);
                needReplace = true;
            } else {
                newParametersInfo.add(parameter);
            }
        }
        // The parameters info is rebuilt only if at least one parameter changed, and it keeps the
        // original modifier requirements.
        if (needReplace) {
            sig.setParametersInfo(new SimpleFunctionParametersInfo(
                    newParametersInfo, parametersInfo.getModifierRequirements()));
        }

        FunctionParameterInfo returnType = sig.getReturnType();
        // The return info is checked with the same rule as the parameters.
        FunctionParameterInfo newParameter = processParameterInfo(returnType);
        if (newParameter != null) {
            sig.setReturnParam(newParameter);
        }
    }

    /**
     * An inner class that reads the outer method, modifiers, type conversion and erasers, so it
     * must be created only after getSignature has set typeConversion.
     */
    private class JavaUdtMethodFunctionSignature extends JavaMethodFunctionSignature {
        JavaUdtMethodFunctionSignature() {
            super(JavaUdtMethod.this.typeConversion,
                    (Method)JavaUdtMethod.this.method,
                    JavaUdtMethod.this.modifiers);
        }

        @Override
        protected Type getParamterType(TypeConversion typeConversion, java.lang.reflect.Type genericJavaType, Annotation[] annotations) {
            Type type = super.getParamterType(typeConversion, genericJavaType, annotations);
            // Only a bare type variable (T) or a generic type (JObject<T>) is erased. The
            // class-level eraser runs first and the method-level eraser then works on its result.
            if (type.isTypeParameter() || type.isGenericType()) {
                // T or JObject<T>
                if (JavaUdtMethod.this.classType.getTypeEraser() != null) {
                    type = JavaUdtMethod.this.classType.getTypeEraser().erase(type, genericJavaType);
                }
                if (JavaUdtMethod.this.eraser != null) {
                    type = JavaUdtMethod.this.eraser.erase(type, genericJavaType);
                }
            }
            return type;
        }

        @Override
        protected FunctionParameterInfo getMethodReturnType(TypeConversion typeConversion, Executable method) {
            Method javaMethod = (Method) method;

            java.lang.reflect.Type genericReturnType = javaMethod.getGenericReturnType();

            // Null annotations are passed, so method annotations add no traits to the return here;
            // a primitive return still gets NotNull. The UDT struct fallback of the superclass is
            // not applied.
            FunctionParameterInfo ret = createParameterInfo(
                    typeConversion,
                    genericReturnType,
                    null,
                    "_ret_",
                    false);
            // An ANY return is replaced by the boxing type from the class type's language
            // extension, keeping the name and traits.
            if (ret.getType() == AnyType.ANY) {
                return new SimpleFunctionParameterInfo(ret.getName(),
                        JavaUdtMethod.this.classType.getLanguageExtension().getBoxingType(ret.getType()),
                        ret.getValueTraits());
            } else {
                return ret;
            }
        }
    }
}
