/*
 * Signature for a Java Method whose return info is built from the generic return type and the
 * method's own annotations, under the name _ret_. If the return type is a UDT whose builtin
 * mapping is still a UDT, it is replaced by a generic struct fallback, as long as that struct has
 * fields.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.type.GenericStructType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;

public class JavaMethodFunctionSignature extends JavaExecutableFunctionSignature {
    TypeConversion typeConversion;

    public JavaMethodFunctionSignature(
            TypeConversion typeConversion,
            Method method,
            Map<ModifierType, RequirementLevel> modifiers) {
        super(typeConversion, method, modifiers);
    }


    @Override
    protected FunctionParameterInfo getMethodReturnType(TypeConversion typeConversion, Executable method) {
        Method javaMethod = (Method) method;

        Type genericReturnType = javaMethod.getGenericReturnType();

        // Method-level annotations become traits on the return value, so @NotNull on the method
        // yields a NotNull return trait. A primitive return also gets NotNull.
        FunctionParameterInfo ret =  createParameterInfo(
                typeConversion,
                genericReturnType,
                method.getAnnotations(),
                "_ret_",
                false);

        com.aliyun.odps.compiler.type.Type retType = ret.getType();
        // Non-UDT return types are kept as they are.
        if (!retType.isUdtType()) {
            return ret;
        }

        UdtStructType udt = (UdtStructType) retType;
        // If the language extension maps the UDT to a builtin non-UDT type, the original info is
        // kept.
        if (!udt.getLanguageExtension().getBuiltinType(udt).isUdtType()) {
            return ret;
        }

        StructType fallback = GenericStructType.of(udt);
        // A missing or zero-field struct gives no useful fallback, so the UDT return is kept.
        if (fallback == null || fallback.getFieldCount() == 0) {
            return ret;
        }
        // Only the type changes; the name, counts and traits are carried over from the original
        // info.
        return new SimpleFunctionParameterInfo(ret.getName(), fallback,
                ret.getMinCount(), ret.getMaxCount(),
                ret.getValueTraits());
    }
}
