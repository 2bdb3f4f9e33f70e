/*
 * Implements a Map whose keys match by reference while iteration follows insertion order. Every
 * key is wrapped in an IdentityKey before it reaches the backing LinkedHashMap, on lookups as well
 * as puts. entrySet unwraps the keys again, so callers never see the wrapper. AbstractMap builds
 * its other views and methods, such as keySet and values, on top of entrySet.
 */
package com.aliyun.odps.compiler;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that compares keys by identity, like IdentityHashMap, and iterates in insertion order,
 * like LinkedHashMap. Syntax tree nodes with equal text are different keys here.
 */
public class IdentityLinkedHashMap<K, V> extends AbstractMap<K, V> {

  /**
   * Wraps a key so that equals and hashCode are those of identity.
   */
  private static final class IdentityKey<K> {
    /**
     * May be null: identityHashCode of null is 0, and == matches null to null.
     */
    final K key;

    IdentityKey(K key) {
      this.key = key;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof IdentityKey && ((IdentityKey<?>) o).key == key;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(key);
    }
  }

  /**
   * Its insertion order gives the iteration order; putting an existing key again keeps its
   * original position.
   */
  private final LinkedHashMap<IdentityKey<K>, V> map = new LinkedHashMap<>();

  @Override
  public V get(Object key) {
    // A fresh wrapper per call suffices because IdentityKey equality looks only at the wrapped
    // reference.
    return map.get(new IdentityKey<>(key));
  }

  @Override
  public boolean containsKey(Object key) {
    return map.containsKey(new IdentityKey<>(key));
  }

  @Override
  public V put(K key, V value) {
    return map.put(new IdentityKey<>(key), value);
  }

  @Override
  public V remove(Object key) {
    return map.remove(new IdentityKey<>(key));
  }

  @Override
  public int size() {
    return map.size();
  }

  @Override
  public void clear() {
    map.clear();
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    return new AbstractSet<Map.Entry<K, V>>() {
      @Override
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<Map.Entry<IdentityKey<K>, V>> it = map.entrySet().iterator();
        return new Iterator<Map.Entry<K, V>>() {
          @Override
          public boolean hasNext() {
            return it.hasNext();
          }

          @Override
          public Map.Entry<K, V> next() {
            // Each call wraps the current backing entry in a view whose setValue writes through to
            // the backing map.
            final Map.Entry<IdentityKey<K>, V> e = it.next();
            return new Map.Entry<K, V>() {
              @Override
              public K getKey() {
                return e.getKey().key;
              }

              @Override
              public V getValue() {
                return e.getValue();
              }

              @Override
              public V setValue(V value) {
                return e.setValue(value);
              }
            };
          }

          @Override
          public void remove() {
            // Removing through the iterator removes the entry from the backing map.
            it.remove();
          }
        };
      }

      @Override
      public int size() {
        return map.size();
      }
    };
  }
}
