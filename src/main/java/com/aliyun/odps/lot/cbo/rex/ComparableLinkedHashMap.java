/*
 * A LinkedHashMap with Comparable keys and values, ordered first by size and then entry by entry
 * in iteration order, comparing the key and then the value at each position, with null sorting
 * after non-null.
 */
package com.aliyun.odps.lot.cbo.rex;

import java.util.LinkedHashMap;
import java.util.Map;

class ComparableLinkedHashMap<K extends Comparable, V extends Comparable>
    extends LinkedHashMap<K, V>
    implements Comparable<ComparableLinkedHashMap<K, V>> {

  ComparableLinkedHashMap(Map<? extends K, ? extends V> m) {
    super(m);
  }

  ComparableLinkedHashMap() {
  }

  @Override
  public int compareTo(ComparableLinkedHashMap<K, V> o) {
    if (this == o) {
      return 0;
    }
    // A null argument sorts after this map.
    if (o == null) {
      return -1;
    }

    final int size = size();
    final int otherSize = o.size();
    if (size != otherSize) {
      // Example: a 2-entry map against a 3-entry map returns -1.
      return size - otherSize;
    }

    // Despite the name, these arrays keep insertion order and are not sorted, so maps with the
    // same entries inserted in a different order can compare as non-zero.
    Comparable[] sortedKeys = new Comparable[size];
    this.keySet().toArray(sortedKeys);
    Comparable[] otherSortedKeys = new Comparable[size];
    o.keySet().toArray(otherSortedKeys);

    for (int i = 0; i < size; i++) {
      Comparable key = sortedKeys[i];
      Comparable otherKey = otherSortedKeys[i];
      int c;
      if (key == null) {
        c = (otherKey == null) ? 0 : 1; // null last
      } else {
        c = (otherKey == null) ? -1 : key.compareTo(otherKey);
      }

      if (c != 0) {
        return c;
      }

      // Each map's value is looked up with its own key at this position.
      Comparable value = (Comparable) this.get(key);
      Comparable otherValue = o.get(otherKey);
      if (value == null) {
        c = (otherValue == null) ? 0 : 1; // null last
      } else {
        c = (otherValue == null) ? -1 : value.compareTo(otherValue);
      }

      if (c != 0) {
        return c;
      }
    }
    return 0;
  }
}
