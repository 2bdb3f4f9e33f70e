/*
 * Represents a Java array type as an instance of one shared single-parameter definition,
 * GenericJavaArrayType, whose only type argument is the component type. create reflects the
 * component into a Java class, looks up the static context of the matching array class and reuses
 * its definition. It stores the boxed component type. After the superclass loads, a "length" INT
 * field is appended. Constructors are offered only in array construction contexts, as a new
 * JavaArrayConstructor bound to that context.
 */
package com.aliyun.odps.compiler.type;

import com.aliyun.odps.compiler.function.ArrayConstructionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionTypeArgumentSizeException;
import com.aliyun.odps.compiler.function.UdtExecutable;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;

public class JavaArrayType extends JavaClassTypeImpl implements UdtArrayType {
  private Type componentType;

  // Should not be called directly, please use JavaArrayType.create
  private JavaArrayType(JavaClassTypeDefinition def, Type componentType) {
    super(def, null, false);
    this.componentType = componentType;
  }

  public static JavaArrayType create(
      LanguageExtension<java.lang.reflect.Type, Class> extension, Type componentType) {
    return create(extension, extension.reflectType(componentType, false));
  }

  public static JavaArrayType create(LanguageExtension<java.lang.reflect.Type, Class> extension,
                                     Class<?> componentType) {
    // The array class comes from a zero-length instance; for example, String.class gives
    // String[].class.
    Class arrayType = getArrayType(componentType);
    JavaClassTypeImpl staticContext =
        (JavaClassTypeImpl)extension.getStaticContext(arrayType);
    // The static context must be a JavaClassTypeImpl, because its definition is reused for this
    // array type.
    return new JavaArrayType(staticContext.def,
      extension.getBoxingType(extension.resolveType(componentType)));
  }

  private static <T> Class<T[]> getArrayType(Class<T> componentType) {
    return (Class<T[]>) Array.newInstance(componentType, 0).getClass();
  }

  @Override
  public boolean isArrayType() {
    return true;
  }

  public Type getComponentType() {
    return componentType;
  }

  Class<?> getComponentClass() {
    return getJavaClassObject().getComponentType();
  }

  @Override
  boolean load() {
    // "length" is appended, after the members the superclass loaded, only when super.load()
    // returns true.
    if (super.load()) {
      fieldNames.add("length");
      fieldTypes.add(PrimitiveTypes.INT);
      return true;
    }
    return false;
  }

  @Override
  public String getName() {
    // The name is the boxed component type's string form followed by "[]".
    return def.getLanguageExtension().getBoxingType(componentType).toString() + "[]";
  }

  @Override
  public String toString() {
    return getName();
  }

  @Override
  public boolean isGenericType() {
    return true;
  }

  @Override
  public Type getGenericTypeDefinition() {
    // Every array type reports the same cached definition, so instantiate here builds a fresh
    // array type for the given component.
    return GenericJavaArrayType.getInstance(getLanguageExtension());
  }

  @Override
  public List<TypeParameter> getTypeParameters() {
    return GenericJavaArrayType.getInstance(getLanguageExtension()).getTypeParameters();
  }

  @Override
  public List<Type> getTypeArguments() {
    return Collections.singletonList(getComponentType());
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    return getGenericTypeDefinition().instantiate(typeArguments);
  }

  @Override
  public List<? extends UdtExecutable> getConstructors(FunctionExecutionContext context) {
    // Only array construction contexts get a constructor.
    if (!(context instanceof ArrayConstructionContext)) {
      return Collections.emptyList();
    }
    JavaArrayConstructor javaArrayConstructor =
      new JavaArrayConstructor(this, ((ArrayConstructionContext)context).getArrayLensInArgs());
    javaArrayConstructor.initialize(context);
    return Collections.singletonList(javaArrayConstructor);
  }

  @Override
  public boolean isGenericTypeDefinition() {
    return false;
  }

  static class GenericJavaArrayType extends JavaClassTypeDefinition {
    /**
     * The single type parameter is named "T" and is shared by all array types.
     */
    private static List<TypeParameter> typeParameters =
        Collections.singletonList(new SimpleTypeParameter("T"));

    private static GenericJavaArrayType defaultInstance;

    private GenericJavaArrayType(LanguageExtension<java.lang.reflect.Type, Class> extension) {
      super(extension, Object[].class);
    }

    /**
     * The instance is cached on the first call, so later calls get that instance even when they
     * pass a different extension.
     */
    static GenericJavaArrayType getInstance(LanguageExtension<java.lang.reflect.Type, Class> extension) {
      if (defaultInstance == null) {
        defaultInstance = new GenericJavaArrayType(extension);
      }
      return defaultInstance;
    }

    @Override
    public JavaArrayType instantiate(List<Type> typeArguments) {
      // Exactly one type argument is required; any other count throws
      // FunctionTypeArgumentSizeException.
      if (typeArguments.size() != 1) {
        throw new FunctionTypeArgumentSizeException(typeArguments.size(), 1);
      }

      LanguageExtension<java.lang.reflect.Type, Class> extension = getLanguageExtension();
      Class type = extension.reflectType(typeArguments.get(0), false);
      // If the argument maps to a Java class, the array goes through create and reuses the real
      // array class's definition; otherwise it wraps this generic definition directly.
      if (type != null) {
        return JavaArrayType.create(extension, typeArguments.get(0));
      } else {
        return new JavaArrayType(this, typeArguments.get(0));
      }
    }

    @Override
    public boolean isGenericType() {
      return true;
    }

    @Override
    public boolean isGenericTypeDefinition() {
      return true;
    }

    @Override
    public Type getGenericTypeDefinition() {
      return this;
    }

    @Override
    public List<TypeParameter> getTypeParameters() {
      return typeParameters;
    }
  }
}
