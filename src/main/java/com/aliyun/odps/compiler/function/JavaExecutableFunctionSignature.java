/*
 * Builds a function signature from a reflected Java method or constructor. The constructor derives
 * one parameter info per Java parameter, asks the subclass for the return info, and then runs
 * validate. Each parameter passes through createParameterInfoForArgument and then
 * createParameterInfo. That step maps the generic Java type to a compiler type, sets the
 * occurrence counts for a vararg, and turns recognized annotations into traits. A leading
 * parameter whose class is a compiler Type gets no parameter info and sets hasReturnTypeParam
 * instead. Equal NotAllNull annotations on several parameters are merged into one shared group
 * constraint.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.TypeConversion;

import java.lang.annotation.Annotation;
import java.lang.reflect.Executable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * commons signature bits of JavaExecutableFunction
 */
public abstract class JavaExecutableFunctionSignature extends SimpleFunctionSignature {
    /**
     * Assigned only at the end of the constructor, so it is still null while the parameter, return
     * and validate steps run. Those steps use the typeConversion argument passed to them instead.
     */
    TypeConversion typeConversion;

    // Methods with a Type (instead of a real Java-type) as the first argument.
    boolean hasReturnTypeParam;

    protected JavaExecutableFunctionSignature(
            TypeConversion typeConversion,
            Executable method,
            Map<ModifierType, RequirementLevel> modifiers) {
        // The name comes from the reflected executable; for a Constructor this is the declaring
        // class's binary name.
        super(method.getName());
        // Parameters are built before the return info, and validate runs last, so an override of
        // validate sees both.
        setParametersInfo(getParametersInfo(typeConversion, method, modifiers));
        setReturnParam(getMethodReturnType(typeConversion, method));
        validate();
        this.typeConversion = typeConversion;
    }

    protected void validate() {
        // No checks by default; subclasses may override.
    }

    public boolean isHasReturnTypeParam() {
        return hasReturnTypeParam;
    }

    /**
     * Only createParameterInfo's vararg branch sets maxCount above 1 (to Integer.MAX_VALUE), so
     * only the last parameter decides this. An empty parameter list gives false.
     */
    public boolean isVarargs() {
        List<FunctionParameterInfo> params = getParametersInfo().getParameters();
        return !params.isEmpty() && params.get(params.size() - 1).getMaxCount() > 1;
    }

    FunctionParametersInfo getParametersInfo(
            TypeConversion typeConversion,
            Executable method,
            Map<ModifierType, RequirementLevel> modifiers) {

        return new SimpleFunctionParametersInfo(getMethodParameters(typeConversion, method),
                modifiers);
    }

    protected FunctionParameterInfo createParameterInfoForArgument(
            TypeConversion typeConversion,
            int argIndex,
            Type genericJavaType,
            Annotation[] annotations,
            boolean isVararg) {

        // argIndex is the Java position, so when a leading Type parameter is skipped, the first
        // exposed parameter is named arg1 rather than arg0.
        return createParameterInfo(
                typeConversion,
                genericJavaType,
                annotations,
                "arg" + argIndex,
                isVararg);
    }

    protected FunctionParameterInfo createParameterInfo(
            TypeConversion typeConversion,
            Type genericJavaType,
            Annotation[] annotations,
            String name,
            boolean isVararg) {

        int minCount;
        int maxCount;

        // For a vararg the element type is described, not the array: String[] becomes String and
        // List<T>[] becomes List<T>. The element may occur from minCount up to Integer.MAX_VALUE
        // times.
        if (isVararg) {
            if (genericJavaType instanceof GenericArrayType) {
                genericJavaType = ((GenericArrayType) genericJavaType).getGenericComponentType();
            } else if (genericJavaType instanceof Class
                    && ((Class<?>) genericJavaType).isArray()) {
                genericJavaType = ((Class<?>) genericJavaType).getComponentType();
            } else {
                assert false;
            }

            minCount = 0;
            // minCount stays 0 unless a @VarArgs annotation is present; the first one found
            // supplies its minCount.
            if (annotations != null) {
                for (int i = 0; i < annotations.length; i++) {
                    if (annotations[i] instanceof VarArgs) {
                        minCount = ((VarArgs) annotations[i]).minCount();
                        break;
                    }
                }
            }
            maxCount = Integer.MAX_VALUE;
        } else {
            // A non-vararg parameter must occur exactly once.
            maxCount = 1;
            minCount = 1;
        }

        // Resolution goes through the overridable getParamterType, which subclasses may replace
        // with one that erases type parameters. A null result means the Java type has no compiler
        // type, and loading the function fails.
        com.aliyun.odps.compiler.type.Type type = getParamterType(typeConversion, genericJavaType, annotations);
        if (type == null) {
            throw new UdfResolveException("function.udf.load.type", genericJavaType);
        }

        // A parameter with any annotations carries a list here even if none of them maps to a
        // trait. A parameter with no annotations and a non-primitive type keeps null traits.
        List<FunctionParameterTrait> constraints = null;
        if (annotations != null && annotations.length > 0) {
            constraints = new ArrayList<>();
            for (int i = 0; i < annotations.length; i++) {
                FunctionParameterTrait constraint = createParameterTrait(annotations[i]);
                if (constraint != null) {
                    constraints.add(constraint);
                }
            }
        }

        // Java primitives cannot hold null, so int or double parameters get NotNull, and so do the
        // elements of an int... vararg after unwrapping. Boxed Integer is not a primitive Class
        // and gets no NotNull.
        if (genericJavaType instanceof Class && ((Class) genericJavaType).isPrimitive()) {
            if (constraints == null) {
                constraints = new ArrayList<>();
            }
            constraints.add(new NotNullConstraint());
        }

        FunctionParameterInfo paramInfo = new SimpleFunctionParameterInfo(
                name,
                type,
                minCount,
                maxCount,
                constraints);

        return paramInfo;
    }

    /**
     * The default ignores the annotations and asks the JAVA language extension to resolve the
     * generic type.
     */
    protected com.aliyun.odps.compiler.type.Type getParamterType(TypeConversion typeConversion, Type genericJavaType,
            Annotation[] annotations) {
        return typeConversion.getLanguageExtension(TypeConversion.Language.JAVA).resolveType(genericJavaType);
    }

    /**
     * Maps six annotation types to traits; anything else, including VarArgs and NotAllNull,
     * returns null and is skipped by the caller.
     */
    private FunctionParameterTrait createParameterTrait(Annotation annotation) {
        if (annotation instanceof IsRange) {
            IsRange isRangeAnno = (IsRange) annotation;
            return new IsRangeConstraint(
                    isRangeAnno.minValue(),
                    isRangeAnno.maxValue(),
                    isRangeAnno.minIncluded(),
                    isRangeAnno.maxIncluded());
        } else if (annotation instanceof NoConversion) {
            return new NoConversionConstraint();
        } else if (annotation instanceof NotNull) {
            return new NotNullConstraint();
        } else if (annotation instanceof NotVoid) {
            return new NotVoidConstraint();
        } else if (annotation instanceof IsPrimitive) {
            return new IsPrimitiveConstraint();
        } else if (annotation instanceof NullPropagation) {
            NullPropagation prop = (NullPropagation) annotation;
            return new NullablePropagationTrait(prop.nulls(), prop.notNulls());
        } else {
            return null;
        }
    }

    List<FunctionParameterInfo> getMethodParameters(TypeConversion typeConversion, Executable method) {

        // Erased classes are used for the leading-Type and String[] checks, while the generic
        // types are what get resolved.
        Class<?>[] paramTypes = method.getParameterTypes();
        Type[] genericParamTypes = method.getGenericParameterTypes();
        int paramCount = paramTypes.length;
        Annotation[][] paramAnnotations = method.getParameterAnnotations();

        // Keyed by annotation value, since Java annotations compare by their member values. Equal
        // NotAllNull annotations on different parameters therefore map to one constraint.
        Map<Annotation, FunctionParameterGroupConstraint> constraints = new HashMap<>();

        int i = 0;
        // Example: for a method (Type t, String s), the flag becomes true and the loop starts at
        // index 1, so only s becomes a parameter.
        if (paramCount >= 1 && com.aliyun.odps.compiler.type.Type.class
                .isAssignableFrom(paramTypes[0])) {
            hasReturnTypeParam = true;
            i += 1;
        }

        List<FunctionParameterInfo> parameters = new ArrayList<>(paramCount - i);
        for (; i < paramCount; i++) {

            Class<?> paramClass = paramTypes[i];
            Type genericParamType = genericParamTypes[i];
            Annotation[] annotations = paramAnnotations[i];

            // Only the last parameter can be a vararg. It is one if the method is declared with
            // ... or its erased class is String[]. For example, (String a, String[] rest) is
            // treated as varargs even without ....
            boolean isVarArgs = (i == (paramCount -
                    1)) && (method.isVarArgs() ||
                    (paramClass.isArray() && paramClass.getComponentType() == String.class));

            FunctionParameterInfo paramInfo = createParameterInfoForArgument(
                    typeConversion,
                    i,
                    genericParamType,
                    annotations,
                    isVarArgs);

            parameters.add(paramInfo);

            // Runs after the parameter info exists so the shared group constraint can be appended
            // to its traits.
            buildGroupConstraint(constraints, paramInfo, annotations);
        }

        return parameters;
    }

    private static void buildGroupConstraint(
            Map<Annotation, FunctionParameterGroupConstraint> constraints,
            FunctionParameterInfo paramInfo,
            Annotation[] annotations) {

        // The map lookup comes first, so a later parameter with an equal NotAllNull reuses the
        // earlier constraint. Only NotAllNull annotations are ever stored, so other annotations
        // never hit.
        for (Annotation annotation : annotations) {
            // Arguments typically share the same NotAllNull instance
            // Multiple instance of NotAllNull is useless, dedup them
            FunctionParameterGroupConstraint group = constraints.get(annotation);
            if (group != null) {
                paramInfo.getValueTraits().add(group);
            } else if (annotation instanceof NotAllNull) {
                NotAllNullConstraint constraint = new NotAllNullConstraint();
                constraints.put(annotation, constraint);
                paramInfo.getValueTraits().add(constraint);
            }
        }
    }

    /**
     * Called from the base constructor, before any field of the subclass has been initialized.
     */
    protected abstract FunctionParameterInfo getMethodReturnType(TypeConversion typeConversion, Executable method);
}
