package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the answers of the wrapped conversion for pairs of types that are asked about again
 * and again while a script is checked. Every other call goes straight to the wrapped conversion.
 */
public class CachedTypeConversion extends DecoratorTypeConversion {
  /**
   * Entries are never evicted, so the wrapped conversion must give the same answer for a pair for
   * the whole life of this object.
   */
  private final Map<Pair<Type, Type>, TypeConverter> converters = new HashMap<>();
  private final Map<Pair<Type, Type>, Boolean> equalsTo = new HashMap<>();
  private final Map<Pair<Type, Type>, Boolean> canAssignTo = new HashMap<>();
  private final Map<Pair<Type, Type>, Boolean> canCastTo = new HashMap<>();
  private final Map<Pair<Type, Type>, Boolean> canInsertTo = new HashMap<>();

  public CachedTypeConversion(TypeConversion typeConversion) {
    super(typeConversion);
  }

  @Override
  public TypeConverter getConverter(Type from, Type to) {
    Pair<Type, Type> key = new Pair<>(from, to);
    // A null converter (no conversion) is cached too, hence containsKey.
    if (converters.containsKey(key)) {
      return converters.get(key);
    }
    TypeConverter converter = super.getConverter(from, to);
    converters.put(key, converter);
    return converter;
  }

  @Override
  public boolean equalsTo(Type from, Type to) {
    // computeIfAbsent stores every answer here, because the boxed boolean from the wrapped call is
    // never null.
    return equalsTo.computeIfAbsent(new Pair<>(from, to), k -> super.equalsTo(from, to));
  }

  @Override
  public boolean canAssignTo(Type from, Type to) {
    return canAssignTo.computeIfAbsent(new Pair<>(from, to), k -> super.canAssignTo(from, to));
  }

  @Override
  public boolean canCastTo(Type from, Type to) {
    return canCastTo.computeIfAbsent(new Pair<>(from, to), k -> super.canCastTo(from, to));
  }

  @Override
  public boolean canInsertTo(Type from, Type to) {
    return canInsertTo.computeIfAbsent(new Pair<>(from, to), k -> super.canInsertTo(from, to));
  }
}
