/*
 * Converts a UDT struct into a struct whose field types are all built-in types, and covers the
 * case where type parameters are still open. of() maps each UDT field through its language
 * extension. It then returns a plain SimpleStructType, an InstantiatedGenericStructType or a
 * GenericStructType, depending on whether the struct is generic and which parameters remain.
 * instantiate binds those parameters by position and rewrites each field type through deduce.
 */
package com.aliyun.odps.compiler.type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericStructType extends SimpleStructType {
  private Type originalType;
  private List<TypeParameter> typeParameters;

  private GenericStructType(Type def, List<TypeParameter> tp,
                            List<String> fieldNames, List<Type> fieldTypes) {
    super(fieldNames, fieldTypes);
    originalType = def;
    typeParameters = tp;
  }

  public static StructType of(UdtStructType udtStruct) {
    List<Type> builtinTypes = new ArrayList<>();
    for (Type type : udtStruct.getFieldTypes()) {
      if (!type.isUdtType()) {
        builtinTypes.add(type);
        continue;
      }
      Type builtin = ((UdtStructType)type).getLanguageExtension().getBuiltinType(type);
      if (builtin.isUdtType()) {
        // If any field's built-in mapping is still a UDT, the whole struct cannot be converted and
        // null is returned, so callers must handle null.
        return null;
      }
      builtinTypes.add(builtin);
    }
    if (!udtStruct.isGenericType()) {
      return new SimpleStructType(udtStruct.getFieldNames(), builtinTypes);
    }
    Set<TypeParameter> tp = new HashSet<>();
    // Parameters are gathered from the struct's type arguments, recursively, and not from its
    // field types; a generic struct with none left counts as fully instantiated.
    collectTypeParameter(udtStruct, tp);
    if (tp.isEmpty()) {
      return new InstantiatedGenericStructType(udtStruct.getFieldNames(), builtinTypes);
    }
    // The HashSet leaves the parameter order unspecified, and instantiate binds arguments by index
    // into this list.
    return new GenericStructType(udtStruct, new ArrayList<>(tp),
      udtStruct.getFieldNames(), builtinTypes);
  }

  private static void collectTypeParameter(Type type, Set<TypeParameter> tp) {
    if (type.isTypeParameter()) {
      tp.add((TypeParameter)type);
      return;
    }
    if (!type.isGenericType()) {
      return;
    }

    for (Type typeArg : type.getTypeArguments()) {
      collectTypeParameter(typeArg, tp);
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
  public List<TypeParameter> getTypeParameters() {
    return typeParameters;
  }

  @Override
  public List<Type> getTypeArguments() {
    return new ArrayList<>(typeParameters);
  }

  @Override
  public Type getGenericTypeDefinition() {
    return this;
  }

  @Override
  public Type instantiate(List<Type> typeArguments) {
    // if any of the typeArguments are UDT, then the instantiation
    // will get the more generic static instance type.
    List<TypeParameter> tpInArgs = new ArrayList<>();
    Map<TypeParameter, Type> tm = new HashMap<>();
    // The i-th argument binds the i-th type parameter, so there must be no more arguments than
    // parameters.
    for (int i = 0; i < typeArguments.size(); ++i) {
      Type type = typeArguments.get(i);
      if (type.isTypeParameter()) {
        tpInArgs.add((TypeParameter)type);
      }
      // A single UDT argument abandons the built-in form entirely and delegates to the original
      // UDT struct's generic definition.
      if (type.isUdtType()) {
        return originalType.getGenericTypeDefinition().instantiate(typeArguments);
      }
      tm.put(typeParameters.get(i), type);
    }

    List<Type> instantiated = new ArrayList<>(getFieldTypes().size());
    for (Type type : getFieldTypes()) {
      Type deduced = deduce(type, tm);
      instantiated.add(deduced);
    }
    // The result stays generic only over parameters passed as arguments; for example, binding
    // <T,U> to (INT, V) gives a GenericStructType over V.
    return (tpInArgs.isEmpty() ?
      new InstantiatedGenericStructType(fieldNames, instantiated) :
      new GenericStructType(originalType, tpInArgs, fieldNames, instantiated));
  }

  private Type deduce(Type type, Map<TypeParameter, Type> tm) {
    if (type.isTypeParameter()) {
      Type m = tm.get(type);
      // Every parameter reached in a field type must have been bound by instantiate.
      assert m != null;
      return m;
    }
    if (!type.isGenericType()) {
      return type;
    }

    List<Type> deducedTypeArgs = new ArrayList<>(type.getTypeArguments().size());
    boolean changed = false;
    for (Type ta : type.getTypeArguments()) {
      Type deduced = deduce(ta, tm);
      changed |= (deduced != ta);
      deducedTypeArgs.add(deduced);
    }
    // The change test compares references, so an untouched generic field is returned as the same
    // object rather than rebuilt.
    if (!changed) {
      return type;
    }
    return type.getGenericTypeDefinition().instantiate(deducedTypeArgs);
  }
}
