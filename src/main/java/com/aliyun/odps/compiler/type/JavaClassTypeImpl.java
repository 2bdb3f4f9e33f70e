/*
 * Represents a concrete Java class type, either an instance view or the static view whose members
 * are only static. Fields, constructors and methods are read by reflection lazily, on the first
 * call to any field accessor, getMethods, getConstructors or getAllMethods, and are held in the
 * inherited field lists and the maps here. Field types declared by generic classes are rewritten
 * through a TypeEraser built from this type's arguments. The first non-null execution context then
 * initializes every method and constructor, and any that fail to initialize are dropped. Equality
 * and hashing use the class, the static flag and the type arguments.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.JavaConstructor;
import com.aliyun.odps.compiler.function.JavaUdtMethod;
import com.aliyun.odps.compiler.function.UdtExecutable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class JavaClassTypeImpl extends CaseSensitiveStructType implements JavaClassType {
  protected JavaClassTypeDefinition def;
  /**
   * Overloads grouped by method name. After a successful initMethods, a name lists only overloads
   * whose initialize did not throw.
   */
  private Map<String, List<JavaUdtMethod>> methods = new HashMap<>();
  private List<JavaConstructor> constructors = new ArrayList<>();
  private boolean isStaticCtx;
  /**
   * Null for a non-generic instance and for the static context until its definition's init calls
   * setTypeArgs.
   */
  private List<Type> typeArgs;
  private FunctionExecutionContext context;
  /**
   * Maps this class's type variables to typeArgs. It stays null whenever typeArgs is null, so
   * fields are then kept as resolved.
   */
  private TypeEraser typeEraser;
  /**
   * Set only by getInstanceType when called on the static view.
   */
  private boolean isRawType;

  JavaClassTypeImpl(JavaClassTypeDefinition def, List<Type> typeArgs, boolean isStaticCtx) {
    super(new ArrayList<String>(), new ArrayList<Type>());
    this.def = def;
    this.typeArgs = typeArgs;
    this.isStaticCtx = isStaticCtx;

    if (typeArgs != null) {
      typeEraser = new TypeEraser(def.getLanguageExtension(), typeArgs, def.getJavaClassObject().getTypeParameters());
    }
  }

  /**
   * Only the static context may receive arguments after construction. The eraser is rebuilt here
   * because the constructor received null and created none.
   */
  void setTypeArgs(List<Type> typeArgs){
    if (!this.isStaticCtx) {
      throw new UnsupportedOperationException("cannot set type args");
    }
    this.typeArgs = typeArgs;
    this.typeEraser = new TypeEraser(this.def.getLanguageExtension(),
        typeArgs, this.def.getJavaClassObject().getTypeParameters());
  }

  // load java code
  private boolean loaded = false;

  /**
   * Returns true only on the call that actually loads. The flag is set before loading, so any call
   * that reaches load again while it runs returns false at once.
   */
  boolean load() {
    if (loaded) {
      return false;
    }
    loaded = true;

    // load fields
    Map<Class<?>, TypeEraser> erasers = new IdentityHashMap<>();
    for (Field field : this.def.getJavaClassObject().getFields()) {
      // The static view exposes only static public fields, while an instance view exposes all
      // public fields, static ones included.
      if (this.isStaticCtx && !Modifier.isStatic(field.getModifiers())) {
        continue;
      }

      Type type = this.def.getLanguageExtension().resolveType(field.getGenericType());
      if (type == null) {
        // field type not supported
        continue;
      }

      Class<?> declaringClass = field.getDeclaringClass();
      TypeEraser eraser = null;
      // Only generic declaring classes need erasure. Fields of this class use this type's own
      // eraser, and inherited fields use the eraser of the matching supertype, looked up once per
      // declaring class.
      if (declaringClass.getTypeParameters().length > 0) {
        if (declaringClass == this.def.getJavaClassObject()) {
          eraser = this.typeEraser;
        } else {
          // resolve super type
          eraser = erasers.get(declaringClass);
          if (eraser == null) {
            eraser = ((JavaLanguageExtension) getLanguageExtension()).getSuperTypeOfClass(this, declaringClass).getTypeEraser();
            erasers.put(declaringClass, eraser);
          }
        }
      }

      if (eraser != null) {
        type = eraser.erase(type, field.getGenericType());
      }
      fieldNames.add(field.getName());
      fieldTypes.add(type);
    }

    // The static view gains a synthetic field named "class" whose type is Class instantiated with
    // this class's instance type.
    if (this.isStaticCtx) {
      fieldNames.add("class");
      fieldTypes.add(this.def.getLanguageExtension().resolveType(Class.class).instantiate(Collections.singletonList(getInstanceType())));
    }

    // load constructors
    for (Constructor constructor : this.def.getJavaClassObject().getConstructors()) {
      constructors.add(new JavaConstructor(this, constructor));
    }

    // load methods
    for (Method method : this.def.getJavaClassObject().getMethods()) {
      Class<?> retClz = method.getReturnType();
      // Void methods are skipped, and so are methods whose raw return class cannot be resolved, so
      // neither is callable through this type.
      if (retClz == null || retClz == Void.TYPE) {
        continue;
      }
      Type type = this.def.getLanguageExtension().resolveType(retClz);
      if (type == null) {
        // method return type not supported
        continue;
      }

      boolean isStatic = Modifier.isStatic(method.getModifiers());
      // The static view registers only static methods, while an instance view registers every
      // public method, static ones included.
      if (this.isStaticCtx) {
        if (isStatic) {
          addMethod(this.def.getLanguageExtension(), method);
        }
      } else {
        addMethod(this.def.getLanguageExtension(), method);
      }
    }

    return true;
  }

  private void addMethod(LanguageExtension<java.lang.reflect.Type, Class> extension, Method method) {
    String name = method.getName();
    List<JavaUdtMethod> argumentsList = this.methods.computeIfAbsent(name, k -> new ArrayList<>());

    TypeVariable<Method>[] typeVariables = method.getTypeParameters();
    TypeParameter[] typeParameters = null;
    // Generic methods get their type variables resolved into TypeParameters; a non-generic method
    // passes null.
    if (typeVariables.length > 0) {
      typeParameters = new TypeParameter[typeVariables.length];
      for (int i = 0; i < typeParameters.length; i++) {
        typeParameters[i] = (TypeParameter) extension.resolveType(typeVariables[i]);
      }
    }
    argumentsList.add(new JavaUdtMethod(this, method, typeParameters));
  }

  /**
   * Returns null for an unknown name. With explicit type arguments it returns new method objects
   * bound to those arguments on every call and leaves the stored overloads unbound.
   */
  public List<? extends UdtExecutable> getMethods(FunctionExecutionContext context, String name, List<Type> typeArgs) {
    load();
    initMethods(context);
    List<JavaUdtMethod> javaUdtMethods = methods.get(name);
    if (javaUdtMethods != null && typeArgs != null && !typeArgs.isEmpty()) {
      // bind explicit type arguments
      List<JavaUdtMethod> methods = new ArrayList<>(javaUdtMethods.size());
      for (JavaUdtMethod method : javaUdtMethods) {
        methods.add(new JavaUdtMethod(this, method.getJavaMethod(), method.getTypeParameters(), typeArgs));
      }
      return methods;
    }
    return javaUdtMethods;
  }

  @Override
  public List<Type> getFieldTypes() {
    load();
    return super.getFieldTypes();
  }

  @Override
  public List<String> getFieldNames() {
    load();
    return super.getFieldNames();
  }

  @Override
  public Type getFieldType(int index) {
    load();
    return super.getFieldType(index);
  }

  @Override
  public int getFieldCount() {
    load();
    return super.getFieldCount();
  }

  @Override
  public String getFieldName(int index) {
    load();
    return super.getFieldName(index);
  }

  @Override
  public Type getFieldType(String fieldName) {
    load();
    return super.getFieldType(fieldName);
  }

  public List<? extends UdtExecutable> getConstructors(FunctionExecutionContext context) {
    load();
    initMethods(context);
    return constructors;
  }

  @Override
  public String getLanguage() {
    return "JAVA";
  }

  @Override
  public UdtStructType getArrayType() {
    return JavaArrayType.create(this.def.getLanguageExtension(), this);
  }

  /**
   * On the static view this instantiates the definition with the static context's default
   * arguments and marks that instance as raw; since instantiate caches instances, the flag lands
   * on the shared instance. An instance view returns itself.
   */
  @Override
  public JavaClassType getInstanceType() {
    if (this.isStaticCtx) {
      JavaClassType instantiate = this.def.instantiate(getTypeArguments());
      if (instantiate instanceof JavaClassTypeImpl) {
        ((JavaClassTypeImpl) instantiate).isRawType = true;
      }
      return instantiate;
    }
    return this;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    return this.def.instantiate(typeArguments);
  }

  @Override
  public boolean isArrayType() {
    return false;
  }

  /**
   * Runs at most once per non-null context: the first non-null context is kept and later ones are
   * ignored. A null context leaves the field unset, so a later call can still initialize.
   */
  private void initMethods(FunctionExecutionContext context) {
    if (this.context != null) {
      return;
    }
    this.context = context;

    if (context != null) {
      // Iterates over a copy of the keys because the loop replaces map entries.
      ArrayList<String> keys = new ArrayList<>(methods.keySet());
      for (String key : keys) {
        List<JavaUdtMethod> javaUdtMethods = methods.get(key);
        boolean exceptions = false;
        List<JavaUdtMethod> ms = new ArrayList<>();
        for (JavaUdtMethod javaUdtMethod : javaUdtMethods) {
          try {
            javaUdtMethod.initialize(context);
            ms.add(javaUdtMethod);
          } catch (Exception ex) {
            exceptions = true;
          }
        }

        // A name's list is replaced only if at least one overload failed, and the replacement
        // holds just the overloads that initialized.
        if (exceptions) {
          methods.put(key, ms);
        }
      }

      List<JavaConstructor> constructors = new ArrayList<>();
      // The loop runs over the original list. The first failure swaps in the list of survivors,
      // and later successes are added to that same list, so afterwards only initialized
      // constructors remain; with no failure the original list stays.
      for (JavaConstructor constructor : this.constructors) {
        try {
          constructor.initialize(context);
          constructors.add(constructor);
        } catch (Exception ex) {
          this.constructors = constructors;
        }
      }
    }
  }

  @Override
  public boolean isUdtType() {
    return true;
  }

  @Override
  public String getName() {
    return getJavaClassObject().getCanonicalName();
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this.def;
  }

  @Override
  public Class<?> getJavaClassObject() {
    return this.def.getJavaClassObject();
  }

  @Override
  public boolean isGenericType() {
    return this.def.isGenericTypeDefinition();
  }

  @Override
  public List<Type> getTypeArguments() {
    return typeArgs;
  }

  @Override
  public boolean isComparable() {
    return Comparable.class.isAssignableFrom(getJavaClassObject());
  }

  @Override
  public String toString() {
    List<Type> typeArgs = getTypeArguments();
    if (typeArgs == null || typeArgs.isEmpty()) {
      return getJavaClassObject().getCanonicalName();
    }

    StringBuilder sb = new StringBuilder(getJavaClassObject().getCanonicalName()).append("<");
    for (int i = 0; i < typeArgs.size(); i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(typeArgs.get(i));
    }
    return sb.append(">").toString();
  }

  @Override
  public boolean equals(Object o) {
    // Requires the exact same runtime class, so a JavaClassWrapperType never equals the type it
    // wraps.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    JavaClassTypeImpl o1 = (JavaClassTypeImpl) o;
    if (getJavaClassObject() != o1.getJavaClassObject()) {
      return false;
    }

    if (isStaticCtx != o1.isStaticCtx) {
      return false;
    }

    // A null argument list equals only another null list, which keeps the static view and
    // non-generic instances distinct from an empty list.
    if (getTypeArguments() == null) {
      return o1.getTypeArguments() == null;
    }else if (o1.getTypeArguments() == null) {
      return false;
    }

    return getTypeArguments().equals(o1.getTypeArguments());
  }

  @Override
  public int hashCode() {
    int result = getClass().hashCode();
    result = 31 * result + this.def.getJavaClassObject().hashCode();
    result = 31 * result + Boolean.hashCode(isStaticCtx);
    result = 31 * result + (getTypeArguments() != null ? getTypeArguments().hashCode() : 0);
    return result;
  }

  @Override
  public StructType getAllFields() {
    List<String> names = new ArrayList<>();
    List<Type> types = new ArrayList<>();
    // Reads declared fields of any visibility, but only from this class itself, and erases them
    // with this type's eraser alone. It builds a new struct on every call and does not trigger
    // load.
    for (Field field : this.def.getJavaClassObject().getDeclaredFields()) {
      Type type = this.def.getLanguageExtension().resolveType(field.getGenericType());
      if (type == null) {
        continue;
      }
      if (this.typeEraser != null) {
        type = this.typeEraser.erase(type, field.getGenericType());
      }
      names.add(field.getName());
      types.add(type);
    }

    return new CaseSensitiveStructType(names, types);
  }

  @Override
  public <R, P> R accept(TypeVisitor<R, P> v, P p) {
    // Visitors that handle user-defined types get the JavaClassType overload; all others get the
    // general visit.
    if (v instanceof UdtTypeVisitor) {
      return ((UdtTypeVisitor<R, P>) v).visit((JavaClassType) this, p);
    }
    return v.visit(this, p);
  }

  public TypeEraser getTypeEraser() {
    return typeEraser;
  }

  @Override
  public LanguageExtension<java.lang.reflect.Type, Class> getLanguageExtension() {
    return this.def.getLanguageExtension();
  }

  @Override
  public boolean isRawType() {
    return isRawType;
  }

  @Override
  public boolean isStatic() {
    return isStaticCtx;
  }

  @Override
  public Map<String, List<JavaUdtMethod>> getAllMethods(FunctionExecutionContext ctx) {
    load();
    initMethods(ctx);
    return this.methods;
  }
}
