/*
 * Replaces type parameters inside a compiler type with concrete type arguments, walking the type
 * alongside its Java reflection counterpart. The constructor indexes the Java type variables by
 * name, so a reflected TypeVariable can be mapped to the compiler type at the same position in
 * typeArgs. erase starts the visit. Primitive and definition types come back unchanged. Generic
 * structs, Java classes and instantiated generics recurse into their arguments, pairing each with
 * its reflected counterpart, and rebuild the type from its generic definition.
 */
package com.aliyun.odps.compiler.type;

import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeEraser implements UdtTypeVisitor<Type, java.lang.reflect.Type> {
    /**
     * Maps a type variable name to its position, and the same position indexes typeArgs, so the
     * two must line up; a repeated name keeps the last position.
     */
    private Map<String, Integer> index = new HashMap<>();
    private List<Type> typeArgs;
    private TypeVariable[] typeVariables;
    private LanguageExtension<java.lang.reflect.Type, java.lang.Class> java;

    public TypeEraser(LanguageExtension<java.lang.reflect.Type, java.lang.Class> extension, List<Type> typeArgs, TypeVariable[] typeVariables) {
        this.typeArgs = typeArgs;
        this.typeVariables = typeVariables;
        this.java = extension;
        for (int i = 0; i < typeVariables.length; i++) {
            index.put(typeVariables[i].getName(), i);
        }
    }

    public Type erase(Type type, java.lang.reflect.Type javaType) {
        return type.accept(this, javaType);
    }

    /**
     * Leaf types hold no type parameters, so this visit and each one down to AnyType return t
     * untouched and ignore the reflected type.
     */
    @Override
    public Type visit(IntegerType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(FloatingPointType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(DecimalType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(DateType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(DateTimeType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(TimestampType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(IntervalYearMonthType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(IntervalDayTimeType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(StringType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(CharType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(VarCharType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(BooleanType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(BinaryType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(VoidType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(AnyType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(SimpleStructType t, java.lang.reflect.Type type) {
        if (!t.isGenericType()) {
            return t;
        }

        // Each reflected argument is first turned into a compiler type by resolveType and then
        // erased against itself. An array contributes its component type as the single argument,
        // and any other reflected type leaves the struct as it is.
        java.lang.reflect.Type[] javaTypeArgs;
        List<Type> typeArgs = new ArrayList<>();
        if (type instanceof java.lang.reflect.ParameterizedType) {
            javaTypeArgs = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments();

            for (java.lang.reflect.Type javaTypeArg1 : javaTypeArgs) {
                typeArgs.add(java.resolveType(javaTypeArg1).accept(this, javaTypeArg1));
            }
        } else if (type instanceof java.lang.reflect.GenericArrayType) {
            java.lang.reflect.Type javaCompType = ((java.lang.reflect.GenericArrayType) type).getGenericComponentType();
            typeArgs.add(java.resolveType(javaCompType).accept(this, javaCompType));
        } else
        if (type instanceof java.lang.Class && ((Class) type).isArray()) {
            java.lang.reflect.Type javaCompType = ((java.lang.Class) type).getComponentType();
            typeArgs.add(java.resolveType(javaCompType).accept(this, javaCompType));
        } else {
            return t;
        }

        // Unlike the instantiated-generic case, the struct is rebuilt even when no argument
        // changed, and the result is then passed through getBuiltinType.
        return java.getBuiltinType(t.getGenericTypeDefinition().instantiate(typeArgs));
    }

    @Override
    public Type visit(TypeParameter t, java.lang.reflect.Type type) {
        if (type instanceof java.lang.reflect.TypeVariable) {
            Integer i = index.get(((java.lang.reflect.TypeVariable) type).getName());
            // The identity check rejects a variable from another declaration that shares the name.
            // For example, with variables [K, V] and arguments [INT, STRING], the reflected V maps
            // to index 1 and yields STRING through getBuiltinType.
            if (i != null && typeVariables[i] == type) {
                return java.getBuiltinType(typeArgs.get(i));
            }
        }

        return t;
    }

    @Override
    public Type visit(BuiltInArrayTypeDefinition t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(BuiltInMapTypeDefinition t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(InstantiatedGenericType t, java.lang.reflect.Type type) {
        if (!(type instanceof java.lang.reflect.ParameterizedType)) {
            // Only a parameterized reflected type can supply arguments; otherwise null is
            // returned, after the assertion fails if assertions are enabled.
            assert false;
            return null;
        }

        boolean modified = false;
        java.lang.reflect.Type[] actualTypeArguments = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments();
        List<Type> typeArguments = t.getTypeArguments();
        List<Type> actualArguments = new ArrayList<>(typeArguments.size());

        // Taken from the last changed argument that is a UDT, and used to box the rebuilt type.
        LanguageExtension extension = null;
        // Arguments are paired by position, so actualTypeArguments needs at least as many entries
        // as typeArguments.
        for (int i = 0; i < typeArguments.size(); i++) {
            Type erased = typeArguments.get(i).accept(this, actualTypeArguments[i]);
            actualArguments.add(erased);
            // Identity, not equals, decides whether anything changed; if nothing did, t itself is
            // returned.
            if (erased != typeArguments.get(i)) {
                modified = true;

                if (erased.isUdtType()) {
                    extension = ((UdtStructType) erased).getLanguageExtension();
                }
            }
        }

        Type res = t;
        if (modified) {
            res = t.getGenericTypeDefinition().instantiate(actualArguments);
            if (extension != null) {
                res = extension.getBoxingType(res);
            }
        }

        return res;
    }

    @Override
    public Type visit(ErrorType t, java.lang.reflect.Type type) {
        return t;
    }

    @Override
    public Type visit(JavaClassType t, java.lang.reflect.Type type) {
        // JavaClassType is cast to SimpleStructType and gets exactly the struct handling above.
        return this.visit((SimpleStructType) t, type);
    }
}
