/*
 * Connects the compiler's type system to Java reflection. The visit methods map built-in types to
 * Java classes. resolveType turns reflected classes, parameterized types, type variables,
 * wildcards and generic arrays into compiler types. getBuiltinType converts Java class types back
 * where a built-in form exists. canAssignTo and getConverter both box their inputs with
 * getBoxingType and share checkCast, which uses getSuperTypeOfClass to compare type arguments.
 * Class definitions and bound constraints are cached per instance in resolved and constraints,
 * while J2T is a shared static table. setTypeConversion must run before argument comparison,
 * annotation constraints, lambda signatures or bound tests are used.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.IsComparable;
import com.aliyun.odps.compiler.function.IsComparableConstraint;
import com.aliyun.odps.compiler.function.IsNumber;
import com.aliyun.odps.compiler.function.IsNumberConstraint;
import com.aliyun.odps.compiler.function.IsPrimitive;
import com.aliyun.odps.compiler.function.IsPrimitiveConstraint;
import com.aliyun.odps.compiler.function.JavaExecutableFunctionSignature;
import com.aliyun.odps.compiler.function.JavaMethodFunctionSignature;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Struct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.ByteWritable;
import com.aliyun.odps.io.BytesWritable;
import com.aliyun.odps.io.CharWritable;
import com.aliyun.odps.io.DateWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.FloatWritable;
import com.aliyun.odps.io.IntWritable;
import com.aliyun.odps.io.IntervalDayTimeWritable;
import com.aliyun.odps.io.IntervalYearMonthWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.ShortWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.io.TimestampWritable;
import com.aliyun.odps.io.VarcharWritable;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Each Java type (primitive type void, class/interface/enum type, covariant array type, and null type)
 * can be applied in 3 ways: tag(type itself), instantiated generic, and raw generic
 *
 * Assignment, method invocation and cast contexts are all called "cast" here.
 */

public class JavaLanguageExtension implements LanguageExtension<java.lang.reflect.Type, Class>, UdtTypeVisitor<Class<?>, Boolean> {

    /**
     * Set only by setTypeConversion and read by checkTypeArgsCastings, createConstraint,
     * getLambdaType and JavaClassBoundConstraint.test, so those paths fail until it has been set.
     */
    private TypeConversion typeConversion;

    /**
     * Implicit (assignment) check: both sides are boxed first, so a built-in INT is compared as
     * Integer wrapped in JavaClassWrapperType, and checkCast is then called with implicit=true,
     * which rules out downcasts.
     */
    @Override
    public boolean canAssignTo(com.aliyun.odps.compiler.type.Type from, com.aliyun.odps.compiler.type.Type to) {
        com.aliyun.odps.compiler.type.Type f = getBoxingType(from);
        com.aliyun.odps.compiler.type.Type t = getBoxingType(to);
        return checkCast(f, t, true);
    }

    /**
     * Shared rule set for implicit and explicit casts. Identical instances pass, non-Java class
     * types fail, anything goes to Object, and only an explicit cast may start from Object. Arrays
     * recurse on their component types. Otherwise the class hierarchy decides, followed by a
     * type-argument check.
     */
    private boolean checkCast(com.aliyun.odps.compiler.type.Type from, com.aliyun.odps.compiler.type.Type to, boolean implicit) {
        if (from.isGenericTypeDefinition() || to.isGenericTypeDefinition()) {
            assert false; // should never happen
            return false;
        }

        // Only the same instance short-circuits here; structurally equal but distinct types fall
        // through to the class checks below.
        if (from == to) {
            return true;
        }

        if (!(from instanceof JavaClassType) || !(to instanceof JavaClassType)) {
            return false;
        }

        JavaClassType toClass = (JavaClassType)to;
        JavaClassType fromClass = (JavaClassType)from;
        if (toClass.getJavaClassObject() == Object.class) {
            return true;
        }
        if (!implicit && fromClass.getJavaClassObject() == Object.class) { // allow explicit downcast casting
            return true;
        }

        Class<?> parentClass, childClass;
        JavaClassType parent, child;
        // Example: Integer[] to Number[] implicitly recurses into canAssignTo(Integer, Number). An
        // explicit cast only needs getConverter to find a converter between the components.
        if (toClass.isArrayType() && fromClass.isArrayType()) {
            if (implicit) { // implicit
                return canAssignTo(((JavaArrayType)from).getComponentType(), ((JavaArrayType)to).getComponentType());
            } else { // explicit
                return getConverter(((JavaArrayType)from).getComponentType(), ((JavaArrayType)to).getComponentType()) != null;
            }
        }
        if (toClass.isArrayType() || fromClass.isArrayType()) { // type and array are not inter-assignable
            return false;
        }

        parent = toClass;
        child = fromClass;
        parentClass = parent.getJavaClassObject();
        childClass = child.getJavaClassObject();
        // For an implicit cast the target must be a supertype of the source. An explicit cast also
        // accepts the reverse, e.g. Number to Integer: Integer.isAssignableFrom(Number) is false,
        // Number.isAssignableFrom(Integer) is true, so parent and child are swapped and parent
        // always holds the supertype for checkTypeArgsCastings.
        if (!parentClass.isAssignableFrom(childClass)) {
            if (implicit || !childClass.isAssignableFrom(parentClass)) {
                return false;
            }
            parent = fromClass;
            child = toClass;
        }
        // Two non-generic sides pass. An explicit cast from a raw type passes, and so does a raw
        // target. Otherwise the child is projected onto the parent's class and the type arguments
        // must match one for one.
        return
            (!from.isGenericType() && !to.isGenericType()) ||   // the simplest case
                (!implicit && fromClass.isRawType()) ||         // any heap pollution is allowed
                (toClass.isRawType()) ||
                checkTypeArgsCastings(parent, child);
    }

    /**
     * construct the superclass of 'childClass' where super class has same actual type for given formal parameters of childClass
     * e.g.
     * class B<T> { }
     * class C<T> extends B<T> { }
     * given C<String>, B is constructed as B<String>
     * class D extends C<String> { }
     * given D, B is constructed as B<String> based on D : C<String> : B<T>; T=String
     */
    public JavaClassType getSuperTypeOfClass(Type type, Class<?> clz) {
        // Boxing lets built-in types such as array<INT> be handled as their Java class. A result
        // of null means the type has no Java class form or clz is not one of its supertypes.
        com.aliyun.odps.compiler.type.Type boxingType = getBoxingType(type);
        if (!(boxingType instanceof JavaClassType)) {
            return null;
        }

        JavaClassType classType = (JavaClassType)boxingType;
        Class<?> childClass = classType.getJavaClassObject();
        if (!clz.isAssignableFrom(childClass)) {
            return null;
        }

        // Each path entry is -1 for the superclass or an index into the interface list;
        // getInterfaces and getGenericInterfaces list interfaces in the same declaration order, so
        // the indices line up.
        List<Integer> path = getInheritantPath(clz, childClass, new ArrayList<>());
        if (path == null) {
            assert false;
            return null;
        }
        JavaClassType child = classType;
        for (int superClassIndex : path) {
            java.lang.reflect.Type superClass;
            if (superClassIndex < 0) {
                superClass = childClass.getGenericSuperclass();
            } else {
                superClass = childClass.getGenericInterfaces()[superClassIndex];
            }
            if (superClass instanceof ParameterizedType) {
                // convert each formal type arguments to actual arguments, the remained are formal arguments
                java.lang.reflect.Type[] typeArgs = ((ParameterizedType) superClass).getActualTypeArguments();
                // The type arguments of the current child are positional, matching the type
                // parameters of the current childClass. childClass therefore advances together
                // with child on every step.
                TypeVariable<? extends Class<?>>[] typeParameters = childClass.getTypeParameters();
                List<com.aliyun.odps.compiler.type.Type> compilerTypeArgs = new ArrayList<>();
                for (java.lang.reflect.Type typeArg : typeArgs) {
                    com.aliyun.odps.compiler.type.Type compilerTypeArg = null;
                    // Type variables are matched by identity against the current class's own
                    // parameters. Example: for C<T> extends B<T> with child C<STRING>, T is
                    // parameter 0, so B is instantiated with STRING.
                    if (typeArg instanceof TypeVariable) {
                        for (int i = 0; i < typeParameters.length; i++) {
                            if (typeParameters[i] == typeArg) {
                                compilerTypeArg = child.getTypeArguments().get(i);
                                break;
                            }
                        }
                    }
                    if (compilerTypeArg == null) {
                        // Concrete arguments, and variables not declared by the current class, are
                        // resolved on their own. In D extends C<String>, String.class resolves
                        // through J2T to STRING.
                        compilerTypeArg = resolveType(typeArg);
                    }
                    compilerTypeArgs.add(compilerTypeArg);
                }
                // The raw supertype is resolved to its cached definition, instantiated with the
                // collected arguments and boxed again, so the next step always works on a
                // JavaClassType.
                child = (JavaClassType) getBoxingType(resolveType(((ParameterizedType) superClass).getRawType()).instantiate(compilerTypeArgs));
            }
            // the path indices are relative to each successive super type
            childClass = (Class<?>) (superClass instanceof ParameterizedType ? ((ParameterizedType) superClass).getRawType() : superClass);
        }

        return child;
    }

    /**
     * Type arguments are treated as invariant: after both sides are converted with getBuiltinType,
     * each argument of the projected child must be equal under typeConversion.equalsTo to the
     * argument in the same position of the parent.
     */
    private boolean checkTypeArgsCastings(JavaClassType parent, JavaClassType child) {
        if (!parent.isGenericType()) {
            return true;
        }
        child = getSuperTypeOfClass(child, parent.getJavaClassObject());
        List<Type> args1 = child.getTypeArguments();
        List<com.aliyun.odps.compiler.type.Type> args2 = parent.getTypeArguments();
        // Both argument lists must be present with the same size; if only one side has arguments,
        // the cast is rejected.
        if (args1 != null && args2 != null) {
            if (args1.size() != args2.size()) {
                return false;
            }
            for (int i = 0; i < args1.size(); i++) {
                if (!typeConversion.equalsTo(getBuiltinType(args1.get(i)), getBuiltinType(args2.get(i)))) {
                    return false;
                }
            }
        } else if (args1 != null || args2 != null) {
            return false;
        }
        return true;
    }

    private List<Integer> getInheritantPath(Class<?> parent, Class<?> child, List<Integer> list) {
        if (child == parent) {
            return list;
        }

        Class<?>[] interfaces = child.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            list.add(i);
            if (getInheritantPath(parent, interfaces[i], list) != null) {
                return list;
            }
            // Backtrack: the index of a failed branch is removed, so the returned list holds only
            // the successful route.
            list.remove(list.size() - 1);
        }

        Class<?> superclass = child.getSuperclass();
        if (superclass != null) {
            list.add(-1);
            if (getInheritantPath(parent, superclass, list) != null) {
                return list;
            }
            list.remove(list.size() - 1);
        }

        return null;
    }

    /**
     * Explicit-cast check on boxed types. The converter receives the original source and the
     * built-in form of the target, so a target such as an Integer class type converts to INT. A
     * result of null means no conversion exists.
     */
    @Override
    public TypeConverter getConverter(com.aliyun.odps.compiler.type.Type from, com.aliyun.odps.compiler.type.Type to) {
        com.aliyun.odps.compiler.type.Type f = getBoxingType(from);
        com.aliyun.odps.compiler.type.Type t = getBoxingType(to);
        if (checkCast(f, t, false)) {
            return new JavaUDTConverter(from, getBuiltinType(to));
        }
        return null;
    }

    /**
     * Inverse of getBuiltinType. Types that are already Java class types pass through, and types
     * the visitor maps to null (type parameters) are returned unchanged. Example: INT visits to
     * Integer.class (primitive=false), gets the instance type of Integer's cached definition, and
     * is wrapped together with INT.
     */
    @Override
    public com.aliyun.odps.compiler.type.Type getBoxingType(com.aliyun.odps.compiler.type.Type builtinType) {
        if (builtinType instanceof JavaClassType) {
            return builtinType;
        }

        Class<?> clz = builtinType.accept(this, false);
        if (clz == null) {
            return builtinType;
        }
        JavaClassType typeDefinition = getStaticContext(clz);
        JavaClassType res;
        List<com.aliyun.odps.compiler.type.Type> typeArguments = builtinType.getTypeArguments();
        // Instantiated generics such as array<INT> visit to the class of their definition, and
        // their arguments are reapplied here, giving that class instantiated with INT.
        if (typeArguments != null && !typeArguments.isEmpty()) {
            res = (JavaClassType)typeDefinition.instantiate(typeArguments);
        } else {
            res = typeDefinition.getInstanceType();
        }
        // ANY is the only type left unwrapped, so it becomes the plain Object class type, which
        // checkCast accepts as a universal target.
        return builtinType == AnyType.ANY ? res : new JavaClassWrapperType(res, builtinType);
    }

    @Override
    public com.aliyun.odps.compiler.type.Type getBuiltinType(com.aliyun.odps.compiler.type.Type type) {
        // Wrappers made by getBoxingType hold the native type they came from, so a boxing round
        // trip returns the original built-in type.
        if (type instanceof WrapperType) {
            return ((WrapperType)type).toNativeType();
        }
        if (!type.isUdtType() && type instanceof StructType) {
            StructType struct = (StructType)type;
            List<Type> fieldTypes = struct.getFieldTypes();
            List<Type> newTypes = getBuiltinTypes(fieldTypes);
            // Comparing by reference works because getBuiltinTypes returns the same list instance
            // when no field changed, which keeps the struct instance unchanged as well.
            if (newTypes == fieldTypes) {
                return type;
            }
            return new SimpleStructType(struct.getFieldNames(), newTypes);
        }

        if (!type.isUdtType()) {
            return type;
        }

        Class<?> clz = null;
        if (type.isUdtType()) {
            assert type instanceof UdtStructType;
            // UDT types of another language are left as they are; only JAVA UDTs can be mapped
            // here.
            if (!((UdtStructType)type).getLanguage().equals("JAVA")) {
                return type;
            }
            assert type instanceof JavaClassType;
            clz = ((JavaClassType)type).getJavaClassObject();
            if (!type.isGenericType()) {
                // Non-generic Java classes map through J2T, e.g. Integer.class or
                // IntWritable.class to INT. Object.class maps to ANY in J2T but is excluded, so it
                // stays a Java class type.
                AbstractPrimitiveType bt = J2T.get(clz);
                if (bt != null && bt != AnyType.ANY) {
                    return bt;
                }
                return type;
            }
            // Among generic Java classes, only the classes behind the built-in array and map, and
            // Struct, are converted; every other generic class is returned unchanged.
            if (clz != BuiltInArrayTypeDefinition.javaType() &&
                clz != BuiltInMapTypeDefinition.javaType() &&
                clz != Struct.class) {
                return type;
            }
        }

        assert type.isGenericType();

        boolean modified = false;
        List<Type> oldArgs = type.getTypeArguments();
        List<com.aliyun.odps.compiler.type.Type> typeArgs = new ArrayList<>(oldArgs.size());
        for (com.aliyun.odps.compiler.type.Type typeArgument : oldArgs) {
            com.aliyun.odps.compiler.type.Type builtinType = getBuiltinType(typeArgument);
            // If any argument still has no built-in form, the whole type is returned unchanged, so
            // a built-in array or map is produced only when every argument converts.
            if (builtinType.isUdtType()) {
                return type;
            }
            typeArgs.add(builtinType);
            if (builtinType != typeArgument) {
                modified = true;
            }
        }

        if (BuiltInArrayTypeDefinition.javaType() == clz) {
            // The array uses the first argument as its element type; the map uses the first two as
            // key and value.
            return BuiltInArrayTypeDefinition.getInstance().instantiate(typeArgs.get(0));
        } else if (BuiltInMapTypeDefinition.javaType() == clz) {
            return BuiltInMapTypeDefinition.getInstance().instantiate(typeArgs.get(0), typeArgs.get(1));
        }

        // The Struct case reaches here and is re-instantiated from its generic definition only
        // when at least one argument actually changed.
        if (!modified) {
            return type;
        }

        assert type instanceof InstantiatedGenericType;
        return type.getGenericTypeDefinition().instantiate(typeArgs);
    }

    /**
     * Returns the input list itself when every element converted to the same instance, so callers
     * can detect a change by comparing references.
     */
    private List<Type> getBuiltinTypes(List<Type> fieldTypes) {
        boolean modified = false;
        List<com.aliyun.odps.compiler.type.Type> newTypes = new ArrayList<>(fieldTypes.size());
        for (Type fieldType : fieldTypes) {
            Type newType = getBuiltinType(fieldType);
            newTypes.add(newType);
            if (newType != fieldType) {
                modified = true;
            }
        }
        return modified ? newTypes : fieldTypes;
    }

    /**
     * get lambda function type definition of java class type
     * java type can be lambda type (interface with single abstract method)
     */
    @Override
    public com.aliyun.odps.compiler.type.Type getLambdaType(com.aliyun.odps.compiler.type.Type type) {
        if (!(type instanceof JavaClassType)) {
            return null;
        }

        // A lambda type must be an interface with exactly one abstract method among getMethods,
        // which covers public methods including inherited ones. Non-Java types, classes,
        // interfaces with no abstract method and interfaces with several all give null.
        Class<?> clz = ((JavaClassType)type).getJavaClassObject();
        if (!clz.isInterface()) {
            return null;
        }

        Method[] methods = clz.getMethods();
        Method lambdaMethod = null;
        for (Method m : methods) {
            if (Modifier.isAbstract(m.getModifiers())) {
                if (lambdaMethod != null) {
                    return null;
                }
                lambdaMethod = m;
            }
        }
        if (lambdaMethod == null) {
            return null;
        }

        // The method's parameter and return types become a function type definition with the
        // interface's own type parameters, which is then instantiated with the interface's actual
        // type arguments converted to built-in form.
        JavaExecutableFunctionSignature lambdaSig = new JavaMethodFunctionSignature(typeConversion, lambdaMethod, null);
        List<com.aliyun.odps.compiler.type.Type> newParams = lambdaSig.getParametersInfo().getParameters().stream().map(FunctionParameterInfo::getType).collect(Collectors.toList());
        return new FunctionTypeDefinition(newParams, lambdaSig.getReturnType().getType(), type.getGenericTypeDefinition().getTypeParameters())
            .instantiate(getBuiltinTypes(type.getTypeArguments()));
    }

    /**
     * One definition per Class, so repeated lookups return the same static context instance.
     */
    private Map<Class, JavaClassTypeDefinition> resolved = new HashMap<>();

    @Override
    public JavaClassType getStaticContext(Class clz) {
        JavaClassTypeDefinition def = resolved.get(clz);
        if (def != null) {
            return def.getStaticContext();
        }
        // The definition is cached before init runs, so a lookup of the same class made while it
        // initializes gets this entry instead of building a second one.
        def = new JavaClassTypeDefinition(this, clz);
        resolved.put(clz, def);
        TypeParameterConstraint[] constraints = null;
        // Non-generic classes leave constraints null. Each type parameter gets an EXACT bound
        // constraint keyed by its TypeVariable, which init does not narrow, so it accepts any Java
        // class type.
        TypeVariable[] typeParameters = clz.getTypeParameters();
        if (typeParameters != null && typeParameters.length > 0) {
            constraints = new TypeParameterConstraint[typeParameters.length];
            for (int i = 0; i < typeParameters.length; i++) {
                constraints[i] = createBoundConstraint(typeParameters[i]);
            }
        }
        def.init(constraints);
        return def.getStaticContext();
    }

    /**
     * Static, one-directional table from Java classes (boxed, primitive and Writable forms) to
     * built-in types; the reverse direction is handled by the visit methods. Char and Varchar map
     * to their maximum-length types.
     */
    private static final Map<Class, AbstractPrimitiveType> J2T = new HashMap<>();

    /**
     * Dispatches on the reflected kind. Unknown kinds, and parameterized types whose raw type is
     * not a Class, return null.
     */
    @Override
    public com.aliyun.odps.compiler.type.Type resolveType(java.lang.reflect.Type javaType) {
        com.aliyun.odps.compiler.type.Type type = null;
        if (javaType instanceof Class) {
            Class clazz = (Class) javaType;
            if (clazz.isArray()) {
                Class componentType = clazz.getComponentType();
                return JavaArrayType.create(this, componentType);
            } else {
                // A J2T hit such as int.class to INT falls through to the final return.
                type = J2T.get(clazz);
                if (type == null) {
                    TypeVariable[] typeParameters = clazz.getTypeParameters();
                    if (typeParameters == null || typeParameters.length == 0) {
                        // Non-generic classes become the instance type of their cached definition.
                        return getStaticContext(clazz).getInstanceType();
                    }
                    // A raw generic class is instantiated with its own type variables, so
                    // List.class becomes List<E> with E a type parameter.
                    List<com.aliyun.odps.compiler.type.Type> typeArgs = new ArrayList<>(typeParameters.length);
                    for (TypeVariable typeParameter : typeParameters) {
                        typeArgs.add(resolveType(typeParameter));
                    }
                    return getStaticContext(clazz).instantiate(typeArgs);
                }
            }
        } else if (javaType instanceof ParameterizedType) {
            ParameterizedType genericJavaType = (ParameterizedType) javaType;
            java.lang.reflect.Type[] javaTypeArgs = genericJavaType.getActualTypeArguments();
            com.aliyun.odps.compiler.type.Type[] resolvedTypes = new com.aliyun.odps.compiler.type.Type[javaTypeArgs.length];
            for (int i = 0; i < javaTypeArgs.length; i++) {
                resolvedTypes[i] = resolveType(javaTypeArgs[i]);
            }
            java.lang.reflect.Type rawJavaType = genericJavaType.getRawType();
            if (rawJavaType instanceof Class) {
                Class javaClass = (Class) rawJavaType;
                JavaClassType staticContext = getStaticContext(javaClass);
                type = staticContext.instantiate(Arrays.asList(resolvedTypes));
                // Arguments are resolved recursively, and getBuiltinType then turns the result
                // into a built-in type when it is the array, map or Struct class with convertible
                // arguments. Other classes are returned as instantiated.
                return getBuiltinType(type);
            }
        } else if (javaType instanceof TypeVariable) {
            TypeVariable javaTypeVar = (TypeVariable) javaType;
            // Constraints come from both declared and inherited annotations on the variable.
            // Annotations not recognized by createConstraint are ignored.
            Set<TypeParameterConstraint> constraints = new HashSet<>();
            Annotation[] annotations = javaTypeVar.getDeclaredAnnotations();
            if (annotations != null && annotations.length > 0) {
                for (Annotation annotation : annotations) {
                    TypeParameterConstraint constraint = createConstraint(annotation);
                    if (constraint != null) {
                        constraints.add(constraint);
                    }
                }
            }
            annotations = javaTypeVar.getAnnotations();
            if (annotations != null && annotations.length > 0) {
                for (Annotation annotation : annotations) {
                    TypeParameterConstraint constraint = createConstraint(annotation);
                    if (constraint != null) {
                        constraints.add(constraint);
                    }
                }
            }

            // Class bounds are used only when no annotation produced a constraint, and Object is
            // skipped. Example: <T extends Number> gives one UPPER constraint on Number, while
            // plain <T> gives an empty set.
            if (constraints.isEmpty()) {
                java.lang.reflect.Type[] bounds = javaTypeVar.getBounds();
                if (bounds != null && bounds.length > 0) {
                    for (java.lang.reflect.Type bound : bounds) {
                        if (bound != Object.class) {
                            constraints.add(createBoundConstraint(BoundType.UPPER, bound));
                        }
                    }
                }
            }
            type = new SimpleTypeParameter(javaTypeVar.getName(), constraints);
        } else if (javaType instanceof WildcardType) {
            // The wildcard's own lower and upper bounds are recorded when the constraint
            // initializes.
            type = new SimpleWildcardType(createBoundConstraint(javaType));
        } else if (javaType instanceof GenericArrayType) {
            java.lang.reflect.Type componentType = ((GenericArrayType) javaType).getGenericComponentType();
            // A class component such as String in a generic array type gives an ordinary Java
            // array type. A variable component such as T gives the generic array type instantiated
            // with T resolved.
            if (componentType instanceof Class) {
                return JavaArrayType.create(this, (Class)componentType);
            }
            return JavaArrayType.GenericJavaArrayType.getInstance(this).instantiate(Collections.singletonList(resolveType(componentType)));
        }
        return type;
    }

    /**
     * Maps the three recognized annotations to constraints, passing IsNumber's allowString
     * through; any other annotation yields null.
     */
    private TypeParameterConstraint createConstraint(Annotation annotation) {
        if (annotation instanceof IsPrimitive) {
            return new IsPrimitiveConstraint();
        }
        if (annotation instanceof IsNumber) {
            return new IsNumberConstraint(typeConversion, ((IsNumber)annotation).allowString());
        }
        if (annotation instanceof IsComparable) {
            return new IsComparableConstraint(typeConversion);
        }
        return null;
    }

    /**
     * The primitive flag chooses between primitive and boxed classes where both exist, e.g. INT
     * gives int.class or Integer.class. Types with no primitive form ignore the flag.
     */
    @Override
    public Class<?> reflectType(com.aliyun.odps.compiler.type.Type type, boolean primitive) {
        return type.accept(this, primitive);
    }

    @Override
    public void setTypeConversion(TypeConversion typeConversion) {
        this.typeConversion = typeConversion;
    }

    /**
     * The ordinal indexes the three-slot cache arrays in createBoundConstraint, so adding a
     * constant requires enlarging those arrays.
     */
    private enum BoundType {
        EXACT,
        LOWER,
        UPPER
    }

    private JavaClassBoundConstraint createBoundConstraint(java.lang.reflect.Type bound) {
        return createBoundConstraint(BoundType.EXACT, bound);
    }

    /**
     * Per reflected type, one cached constraint for each BoundType slot.
     */
    private Map<java.lang.reflect.Type, JavaClassBoundConstraint[]> constraints = new HashMap<>();
    static {
        J2T.put(Byte.class, IntegerType.TINYINT);
        J2T.put(ByteWritable.class, IntegerType.TINYINT);

        J2T.put(Short.class, IntegerType.SMALLINT);
        J2T.put(ShortWritable.class, IntegerType.SMALLINT);

        J2T.put(Integer.class, IntegerType.INT);
        J2T.put(IntWritable.class, IntegerType.INT);

        J2T.put(Long.class, IntegerType.BIGINT);
        J2T.put(LongWritable.class, IntegerType.BIGINT);

        J2T.put(Float.class, FloatingPointType.FLOAT);
        J2T.put(FloatWritable.class, FloatingPointType.FLOAT);

        J2T.put(Double.class, FloatingPointType.DOUBLE);
        J2T.put(DoubleWritable.class, FloatingPointType.DOUBLE);

        J2T.put(BigDecimal.class, DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE);
        J2T.put(BigDecimalWritable.class, DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE);

        J2T.put(Date.class, DateType.DATE);
        J2T.put(DateWritable.class, DateType.DATE);
        J2T.put(java.util.Date.class, DateTimeType.DATETIME);
        J2T.put(DatetimeWritable.class, DateTimeType.DATETIME);
        J2T.put(Timestamp.class, TimestampType.TIMESTAMP);
        J2T.put(TimestampWritable.class, TimestampType.TIMESTAMP);
        J2T.put(IntervalYearMonth.class, IntervalYearMonthType.INTERVAL_YEAR_MONTH);
        J2T.put(IntervalYearMonthWritable.class, IntervalYearMonthType.INTERVAL_YEAR_MONTH);
        J2T.put(IntervalDayTime.class, IntervalDayTimeType.INTERVAL_DAY_TIME);
        J2T.put(IntervalDayTimeWritable.class, IntervalDayTimeType.INTERVAL_DAY_TIME);

        J2T.put(String.class, StringType.STRING);
        J2T.put(Text.class, StringType.STRING);

        J2T.put(Char.class, new CharType(CharType.MAX_LENGTH));
        J2T.put(CharWritable.class, new CharType(CharType.MAX_LENGTH));

        J2T.put(Varchar.class, new VarCharType(VarCharType.MAX_LENGTH));
        J2T.put(VarcharWritable.class, new VarCharType(VarCharType.MAX_LENGTH));

        J2T.put(Boolean.class, BooleanType.BOOLEAN);
        J2T.put(BooleanWritable.class, BooleanType.BOOLEAN);

        J2T.put(Binary.class, BinaryType.BINARY);
        J2T.put(BytesWritable.class, BinaryType.BINARY);

        J2T.put(Void.class, VoidType.VOID);
        J2T.put(Object.class, AnyType.ANY);

        J2T.put(byte.class, IntegerType.TINYINT);
        J2T.put(short.class, IntegerType.SMALLINT);
        J2T.put(int.class, IntegerType.INT);
        J2T.put(long.class, IntegerType.BIGINT);
        J2T.put(float.class, FloatingPointType.FLOAT);
        J2T.put(double.class, FloatingPointType.DOUBLE);
        J2T.put(boolean.class, BooleanType.BOOLEAN);
        J2T.put(void.class, VoidType.VOID);
    } 

    /**
     * Creates a constraint lazily and stores it before init. For <T extends Comparable<T>>,
     * initializing Comparable<T> reaches T, whose bound is Comparable<T> again; the stored
     * half-built entry is returned, which ends the recursion.
     */
    private JavaClassBoundConstraint createBoundConstraint(BoundType boundType, java.lang.reflect.Type bound) {
        JavaClassBoundConstraint[] boundConstraints = constraints.get(bound);
        if (boundConstraints == null) {
            boundConstraints = new JavaClassBoundConstraint[3];
            constraints.put(bound, boundConstraints);
        }
        int index = boundType.ordinal();
        if (boundConstraints[index] == null) {
            boundConstraints[index] = new JavaClassBoundConstraint(bound);
            boundConstraints[index].init(boundType, bound);
        }
        return boundConstraints[index];
    }

    /**
     * Checks a candidate type against one reflected bound. A class or raw class sets boundClass; a
     * wildcard fills lowerBound and upperBound; parameterized arguments fill typeArgBounds. test
     * applies every part that is set.
     */
    private class JavaClassBoundConstraint extends AbstractTypeParameterConstraint {

        private BoundType boundType;
        private Class<?> boundClass;
        private List<JavaClassBoundConstraint> upperBound;
        private List<JavaClassBoundConstraint> lowerBound;
        private List<List<JavaClassBoundConstraint>> typeArgBounds;

        private JavaClassBoundConstraint(java.lang.reflect.Type bound) {
            super(" type argument in bound " + bound.getTypeName());
        }

        /**
         * A TypeVariable bound sets none of the fields, so its test accepts any Java class type.
         */
        private void init(JavaLanguageExtension.BoundType boundType, java.lang.reflect.Type bound) {
            this.boundType = boundType;
            if (bound instanceof Class) {
                boundClass = (Class)bound;
            } else if (bound instanceof WildcardType) {
                java.lang.reflect.Type[] lowerBounds = ((WildcardType) bound).getLowerBounds();
                if (lowerBounds != null && lowerBounds.length > 0) {
                    lowerBound = new ArrayList<>(lowerBounds.length);
                    for (java.lang.reflect.Type lower : lowerBounds) {
                        lowerBound.add(createBoundConstraint(BoundType.LOWER, lower));
                    }
                }
                java.lang.reflect.Type[] upperBounds = ((WildcardType) bound).getUpperBounds();
                if (upperBounds != null && upperBounds.length > 0) {
                    upperBound = new ArrayList<>(upperBounds.length);
                    for (java.lang.reflect.Type upper : upperBounds) {
                        upperBound.add(createBoundConstraint(BoundType.UPPER, upper));
                    }
                }
            } else if (bound instanceof ParameterizedType) {
                java.lang.reflect.Type rawType = ((ParameterizedType)bound).getRawType();
                if (rawType instanceof Class) {
                    boundClass = (Class)rawType;
                }
                java.lang.reflect.Type[] typeArgs = ((ParameterizedType) bound).getActualTypeArguments();
                if (typeArgs != null && typeArgs.length > 0) {
                    typeArgBounds = new ArrayList<>(typeArgs.length);
                    for (java.lang.reflect.Type typeArg : typeArgs) {
                        // Variable arguments are replaced by EXACT constraints on their own
                        // bounds. A variable bounded by Number therefore requires the argument to
                        // be exactly Number; an INT argument boxes to Integer and fails.
                        if (typeArg instanceof TypeVariable) {
                            java.lang.reflect.Type[] bounds = ((TypeVariable) typeArg).getBounds();
                            if (bounds != null && bounds.length > 0) {
                                List<JavaClassBoundConstraint> typeArgBound = new ArrayList<>(bounds.length);
                                for (java.lang.reflect.Type b : bounds) {
                                    typeArgBound.add(createBoundConstraint(BoundType.EXACT, b));
                                }
                                typeArgBounds.add(typeArgBound);
                            } else {
                                // java generic type parameter can have no bound
                                typeArgBounds.add(Collections.emptyList());
                            }
                        } else {
                            // Concrete arguments must match exactly, which keeps type arguments
                            // invariant.
                            typeArgBounds.add(Collections.singletonList(createBoundConstraint(BoundType.EXACT, typeArg)));
                        }
                    }
                }
            }
        }

        @Override
        public boolean test(com.aliyun.odps.compiler.type.Type t) {
            if (!(t instanceof JavaClassType)) {
                // Built-in types are boxed through the Java extension first. A type that remains
                // non-Java is assumed to be a type parameter that gets bound at runtime, and it is
                // accepted.
                t = typeConversion.getLanguageExtension(TypeConversion.Language.JAVA).getBoxingType(t);
                if (!(t instanceof JavaClassType)) {
                    // type parameter can bind types at runtime
                    assert t instanceof TypeParameter;
                    return true;
                }
            }

            Class<?> javaClass = ((JavaClassType)t).getJavaClassObject();
            if (boundClass != null) {
                // EXACT needs the same class, LOWER needs the candidate to be a supertype of the
                // bound, and UPPER needs it to be a subtype. Example: UPPER Number accepts Integer
                // and rejects String.
                if (boundType == BoundType.EXACT && boundClass != javaClass) {
                    return false;
                }
                if (boundType == BoundType.LOWER && !javaClass.isAssignableFrom(boundClass)) {
                    return false;
                }
                if (boundType == BoundType.UPPER && !boundClass.isAssignableFrom(javaClass)) {
                    return false;
                }
            }
            if (lowerBound != null) {
                for (JavaClassBoundConstraint lb : lowerBound) {
                    if (!lb.test(t)) {
                        return false;
                    }
                }
            }
            if (upperBound != null) {
                for (JavaClassBoundConstraint ub : upperBound) {
                    if (!ub.test(t)) {
                        return false;
                    }
                }
            }

            if (typeArgBounds != null) {
                // A bound with type arguments rejects a non-generic candidate and any candidate
                // whose argument count differs.
                if (!t.isGenericType()) {
                    return false;
                }
                List<com.aliyun.odps.compiler.type.Type> typeArguments = t.getTypeArguments();
                if (typeArguments.size() != typeArgBounds.size()) {
                    return false;
                }
                for (int i = 0; i < typeArgBounds.size(); i++) {
                    List<JavaClassBoundConstraint> typeArgBound = typeArgBounds.get(i);
                    // An empty list means an unbounded variable, so any argument in that position
                    // passes.
                    if (typeArgBound.size() > 0) {
                        for (JavaClassBoundConstraint bound : typeArgBound) {
                            if (!bound.test(typeArguments.get(i))) {
                                return false;
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    @Override
    public Class<?> visit(IntegerType t, Boolean primitive) {
        // The class is chosen by bit count: 8, 16, 32 and 64 map to byte, short, int and long or
        // their boxes. Any other count trips the assertion and returns null.
        switch (t.getBitCount()) {
            case 8: return primitive ? byte.class : Byte.class;
            case 16: return primitive ? short.class : Short.class;
            case 32: return primitive ? int.class : Integer.class;
            case 64: return primitive ? long.class : Long.class;
        }
        assert false;
        return null;
    }

    @Override
    public Class<?> visit(FloatingPointType t, Boolean primitive) {
        // Only the FLOAT and DOUBLE instances are matched by identity; any other instance returns
        // null.
        if (t == FloatingPointType.FLOAT) {
            return primitive ? float.class : Float.class;
        }
        if (t == FloatingPointType.DOUBLE) {
            return primitive ? double.class : Double.class;
        }
        assert false;
        return null;
    }

    @Override
    public Class<?> visit(DecimalType t, Boolean primitive) {
        // Precision, scale and the primitive flag are ignored; every decimal maps to BigDecimal.
        return BigDecimal.class;
    }

    @Override
    public Class<?> visit(StringType t, Boolean primitive) {
        return String.class;
    }

    @Override
    public Class<?> visit(CharType t, Boolean primitive) {
        return Char.class;
    }

    @Override
    public Class<?> visit(VarCharType t, Boolean primitive) {
        return Varchar.class;
    }

    @Override
    public Class<?> visit(BooleanType t, Boolean primitive) {
        return primitive ? boolean.class : Boolean.class;
    }

    @Override
    public Class<?> visit(BinaryType t, Boolean primitive) {
        return Binary.class;
    }

    @Override
    public Class<?> visit(VoidType t, Boolean primitive) {
        return primitive ? void.class : Void.class;
    }

    @Override
    public Class<?> visit(AnyType t, Boolean primitive) {
        return Object.class;
    }

    @Override
    public Class<?> visit(SimpleStructType t, Boolean primitive) {
        // Field types are not part of the class, so every built-in struct maps to SimpleStruct.
        return SimpleStruct.class;
    }

    @Override
    public Class<?> visit(DateType t, Boolean primitive) {
        return Date.class;
    }

    @Override
    public Class<?> visit(DateTimeType t, Boolean primitive) {
        return java.util.Date.class;
    }

    @Override
    public Class<?> visit(TimestampType t, Boolean primitive) {
        return Timestamp.class;
    }

    @Override
    public Class<?> visit(IntervalYearMonthType t, Boolean primitive) {
        return IntervalYearMonth.class;
    }

    @Override
    public Class<?> visit(IntervalDayTimeType t, Boolean primitive) {
        return IntervalDayTime.class;
    }

    @Override
    public Class<?> visit(TypeParameter t, Boolean primitive) {
        // Returning null makes getBoxingType leave type parameters unchanged.
        return null;
    }

    @Override
    public Class<?> visit(BuiltInArrayTypeDefinition t, Boolean primitive) {
        return BuiltInArrayTypeDefinition.JAVA_TYPE;
    }

    @Override
    public Class<?> visit(BuiltInMapTypeDefinition t, Boolean primitive) {
        return BuiltInMapTypeDefinition.javaType();
    }

    @Override
    public Class<?> visit(InstantiatedGenericType t, Boolean primitive) {
        // All instantiations share their definition's class, e.g. array<INT> and array<STRING>;
        // getBoxingType reapplies the arguments afterwards.
        return t.getGenericTypeDefinition().accept(this, primitive);
    }

    @Override
    public Class<?> visit(ErrorType t, Boolean primitive) {
        // Error types map to the compiler's own ErrorType class, so boxing one yields a Java class
        // type for that class.
        return ErrorType.class;
    }

    @Override
    public Class<?> visit(JavaClassType t, Boolean primitive) {
        // Java class types report their own class, which serves reflectType, since getBoxingType
        // returns such types before visiting.
        return t.getJavaClassObject();
    }
}
