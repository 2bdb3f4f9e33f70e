/*
 * Exposes a Java class constructor as a static scalar function named after its user-defined type,
 * so that constructing an instance resolves like a function call. Its signature is built from the
 * constructor's parameters and reports the class's instance type as the return type. Parameter
 * types that are generic or type parameters are erased through the class's type eraser when one is
 * present.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.JavaClassType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class JavaConstructor extends JavaExecutableFunction implements UdtConstructor {
    private Constructor javaConstructor;
    private JavaClassType classType;

    public JavaConstructor(JavaClassType classType, Constructor constructor) {
        super(classType.getJavaClassObject(), constructor, false, false);
        this.javaConstructor = constructor;
        this.classType = classType;
    }

    @Override
    public Object invoke(InstanceMethodResolvedFunctionSignature resolvedSig, Object context, Object[] args) {
        // The instance-method form stores the supplied context as the signature's instance, then
        // goes through the ordinary invoke path.
        resolvedSig.setInstance(context);
        return invoke(resolvedSig, args);
    }

    @Override
    public String getName() {
        return getClassName();
    }

    @Override
    public String getLanguage() {
        return "JAVA";
    }

    @Override
    public String getClassName() {
        return classType.getName();
    }

    @Override
    public boolean isStatic() {
        // A constructor needs no receiver, so it resolves as a static call.
        return true;
    }

    @Override
    public void getProperties(Map<String, String> props) {

    }

    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.SCALAR;
    }

    @Override
    protected JavaExecutableFunctionSignature createSignature() {
        // Uses the inner signature class below, with no modifier map.
        return new JavaConstructorFunctionSignature(typeConversion, javaConstructor, null);
    }

    @Override
    protected Object invokeExecutable(Object instance, Object[] args)
            throws InvocationTargetException, IllegalAccessException {
        return null;
    }

    private class JavaConstructorFunctionSignature extends JavaExecutableFunctionSignature {
        JavaConstructorFunctionSignature(TypeConversion typeConversion, Executable exec,
                Map<ModifierType, RequirementLevel> modifiers) {
            super(typeConversion, exec, modifiers);
        }

        // The return type is the instance type of the constructed class
        @Override
        protected FunctionParameterInfo getMethodReturnType(TypeConversion typeConversion, Executable method) {
            // The return slot is named _ret_ and typed as the built-in type that the class's
            // language extension maps its instance type to.
            return new SimpleFunctionParameterInfo("_ret_",
                    classType.getLanguageExtension().getBuiltinType(classType.getInstanceType()));
        }

        @Override
        protected Type getParamterType(TypeConversion typeConversion, java.lang.reflect.Type genericJavaType,
                Annotation[] annotations) {

            Type type = super.getParamterType(typeConversion, genericJavaType, annotations);
            // Only type parameters and generic types are erased, and only when the class supplies
            // an eraser; all other types pass through unchanged.
            if ((type.isTypeParameter() || type.isGenericType()) && classType.getTypeEraser() != null) {
                return classType.getTypeEraser().erase(type, genericJavaType);
            }
            return type;
        }
    }
}
