/*
 * Base for ODPS Java user functions. At construction it copies the UdfProperty and
 * ColumnForwarding annotations declared on the user class into a hint map. When a subclass enables
 * it, initInternal parses a single @Resolve signature into sig. Otherwise getSignatureFromUserCode
 * resolves the return type by running the user class in a sandbox chosen by function name. In
 * public mode that user-code path is refused unless the name matches the mr2sql pattern.
 * Annotation parse failures become UdfResolveException carrying the class and function names.
 */
package com.aliyun.odps.compiler.function.udf.odps.java;

import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionHint;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.UdfResolveException;
import com.aliyun.odps.compiler.function.udf.JavaUdfFunction;
import com.aliyun.odps.compiler.function.udf.JavaUdfResolveSandbox;
import com.aliyun.odps.compiler.function.udf.SimpleFunctionHint;
import com.aliyun.odps.compiler.function.udf.odps.ColumnForwardingFunctionHint;
import com.aliyun.odps.compiler.function.udf.odps.ResolveAnnotationFunctionSignature;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.udf.annotation.ColumnForwarding;
import com.aliyun.odps.udf.annotation.Resolve;
import com.aliyun.odps.udf.annotation.UdfProperty;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class OdpsJavaUdfFunction extends JavaUdfFunction {
    /**
     * Keyed by hint name and filled only during construction; getHints hands out this same map,
     * not a copy.
     */
    private Map<String, FunctionHint> hints = new HashMap<>();
    /**
     * Set only by initInternal and only when allowResolveAnnotation is true; it stays null when
     * the class has no Resolve annotation.
     */
    protected FunctionSignature sig;

    public OdpsJavaUdfFunction(
            com.aliyun.odps.compiler.meta.Function metaFunction,

            Class udfClass) {
        super(metaFunction, udfClass);

        // Reads the inherited udfClass and functionName, so it has to run after super(...).
        extractFunctionHintsFromAnno();
    }

    /**
     * Only annotations declared directly on udfClass are seen, not inherited ones. An
     * IllegalArgumentException from hint parsing is rethrown as UdfResolveException, so a bad
     * ColumnForwarding spec fails construction.
     */
    private void extractFunctionHintsFromAnno() {
        try {
            UdfProperty propertyAnno =
                    getDeclaredAnnotation(udfClass, UdfProperty.class);

            if (propertyAnno != null) {
                hints.put(
                        "odps.udf.hint.IsDeterministic",
                        new SimpleFunctionHint(
                                "odps.udf.hint.IsDeterministic",
                                propertyAnno.isDeterministic()));
            }

            ColumnForwarding passThroughAnno =
                    getDeclaredAnnotation(udfClass, ColumnForwarding.class);
            if (passThroughAnno != null) {
                // parse combines the listed forwarded columns with the allColumns flag and throws
                // IllegalArgumentException on an invalid spec, which the catch below converts.
                ColumnForwardingFunctionHint hint =
                        ColumnForwardingFunctionHint.parse(
                                passThroughAnno.forwardedColumns(), passThroughAnno.allColumns()
                        );
                hints.put("odps.udf.hint.ColumnForwarding", hint);
            }
        } catch (IllegalArgumentException iae) {
            throw new UdfResolveException("function.udf.invalid.anno", udfClass.getName(),
                functionName, iae.getMessage());
        }
    }

    /**
     * Returns null when there is no Resolve annotation. The annotation must hold exactly one
     * signature string, so a value of two strings or of none raises the count error. Parse errors
     * are wrapped like annotation-hint errors.
     */
    ResolveAnnotationFunctionSignature getSigFromResolveAnno(
            boolean allowVarSizeRetType,
            TypeConversion typeConversion) {
        Resolve resolveAnno =
                getDeclaredAnnotation(udfClass, Resolve.class);
        if (resolveAnno == null) {
            return null;
        }

        String[] signatureStrs = resolveAnno.value();
        if (signatureStrs.length != 1) {
            throw new UdfResolveException("function.udf.anno.count.error",
                udfClass.getName(), functionName);
        }

        try {
            ResolveAnnotationFunctionSignature sig = ResolveAnnotationFunctionSignature.parse(
                functionName, signatureStrs[0], allowVarSizeRetType, typeConversion);

            return sig;
        } catch (IllegalArgumentException iae) {
            throw new UdfResolveException("function.udf.invalid.anno", udfClass.getName(),
                functionName, iae.getMessage());
        }
    }

    /**
     * Linear scan of the declared annotations that returns the first one whose annotationType
     * equals annotationClass, or null. The unchecked cast holds because the types were just
     * compared equal.
     */
    public static <T extends Annotation> T getDeclaredAnnotation(
            Class clazz,
            Class<T> annotationClass) {
        Annotation[] annos = clazz.getDeclaredAnnotations();

        for (Annotation anno : annos) {
            if (anno.annotationType().equals(annotationClass)) {
                return (T) anno;
            }
        }

        return null;
    }

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public String getLanguage() {
        return "JAVA";
    }

    @Override
    protected ResolvedFunctionSignature getSignatureFromUserCode(
        com.aliyun.odps.compiler.function.Function function,
        List<Resource> resources,
        FunctionArgumentsInfo argumentsInfo) throws Exception {
        // invoke user code makes no isolation, we must forbid this kind of operation
        if (settings.getProperty("alsario.odps.mode.public", "false").equals("true")
                && (getName() == null || !mr2sqlFuncPattern.matcher(getName()).matches())) {
            // Raised only when the public-mode property is exactly "true" and the name is null or
            // does not match mr2sqlFuncPattern; @Resolve signatures avoid this path.
            throw new UnsupportedOperationException(
                    "invoking user code without isolation is not supported, "
                    + "please use @Resolve annotation");
        }

        List<FunctionArgumentInfo> argInfos = argumentsInfo.getArguments();
        List<Type> argumentType = new ArrayList<>(argInfos.size());
        for (FunctionArgumentInfo argInfo : argInfos) {
            Type argType = argInfo.getType();
            // An argument that already failed type checking aborts resolution with null before any
            // sandbox is created or user code runs.
            if (argType == ErrorType.Err) {
                return null;
            }

            argumentType.add(argType);
        }

        // getResolveSandbox builds a new sandbox on each call, and it is initialized with the
        // context before invoke.
        JavaUdfResolveSandbox resolveSandbox = getResolveSandbox();
        resolveSandbox.initialize(context);

        Type returnType = resolveSandbox.invoke(
            udfClass,
            resources,
            argumentsInfo,
            settings
        );

        // Argument types come from the call site as collected above; only the return type comes
        // from user code.
        return new SimpleResolvedFunctionSignature(function, argumentType, returnType);
    }

    /**
     * Case-insensitive full match; for example "MR2SQL_Mapper_" followed by 21 digits and any
     * suffix matches, while the same prefix with 20 digits does not.
     */
    private static Pattern mr2sqlFuncPattern = Pattern.compile(
        "mr2sql_(mapper|reducer)_\\d{21}.*", Pattern.CASE_INSENSITIVE);
    @Override
    protected JavaUdfResolveSandbox getResolveSandbox() {
        // A null name skips the pattern test and gets the default sandbox.
        if (getName() != null) {
            if (mr2sqlFuncPattern.matcher(getName()).matches()) {
                return new OdpsJavaUdfResolveSandbox4Mr(getName());
            }
        }
        return new OdpsJavaUdfResolveSandbox();
    }

    @Override
    public Map<String, FunctionHint> getHints() {
        return hints;
    }

    @Override
    public void initInternal(FunctionExecutionContext context) {
        // Subclasses opt in by overriding allowResolveAnnotation; with the default false, sig
        // stays null.
        if (allowResolveAnnotation()) {
            sig = getSigFromResolveAnno(allowVarSizeRetType(), context.getTypeConversion());
        }
    }

    protected boolean allowResolveAnnotation() {
        return false;
    }

    /**
     * Passed to ResolveAnnotationFunctionSignature.parse as allowVarSizeRetType; subclasses
     * override it to accept variable-size return types.
     */
    protected boolean allowVarSizeRetType() {
        return false;
    }
}
