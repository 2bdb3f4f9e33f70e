/*
 * Keeps a set of half-open [min, max) ranges as a sorted map from start to end, and adds new
 * ranges by merging them with the ranges they touch. putIfAbsence first asks inSegment whether an
 * existing range already covers the new one, and if not, insert merges it and returns the part not
 * yet stored. Ordering uses the given comparator or, when that is null, the keys' natural order.
 */
package com.aliyun.odps.meta2.util;

import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;

public class Segments<K> {
  private final NavigableMap<K, K> map;
  private final Comparator<? super K> comparator;

  public Segments() {
    this(new TreeMap<K, K>(), null);
  }

  /**
   * Reuses the map's own comparator, which is null for a naturally ordered TreeMap.
   */
  public Segments(NavigableMap<K, K> map) {
    this(map, map.comparator());
  }

  public Segments(Comparator<? super K> comparator) {
    this(new TreeMap<K, K>(comparator), comparator);
  }

  public Segments(NavigableMap<K, K> map, Comparator<? super K> comparator) {
    this.map = map;
    this.comparator = comparator;
  }

  private int compare(K o1, K o2) {
    if (comparator != null) {
      return comparator.compare(o1, o2);
    }
    return ((Comparable<K>) o1).compareTo(o2);
  }

  /**
   *
   * @param min, inclusive
   * @param max, exclusive
   * @return true if in segments, and entry
   */
  public Pair<Boolean, Map.Entry<K, K>> inSegment(K min, K max) {
    // Only the segment starting at or before min is checked. With {[0,10)}, [3,8) is covered
    // because 10 >= 8, while [3,12) is not.
    Map.Entry<K, K> floorMin = map.floorEntry(min);
    // [segMin, segMax) [min, max)
    if (floorMin != null && compare(floorMin.getValue(), max) >= 0) {
      return Pair.of(true, floorMin);
    } else {
      return Pair.of(false, floorMin);
    }
  }

  /**
   *
   * @param min inclusive
   * @param max exclusive
   * @return false if absence(), pair is the min max of absence. true if presence(), pair is null
   */
  public Pair<Boolean, Pair<K, K>> putIfAbsence(K min, K max) {
    if (map.isEmpty()) {
      map.put(min, max);
      return Pair.of(false, Pair.of(min, max));
    } else {
      Pair<Boolean, Map.Entry<K, K>> inSegment = inSegment(min, max);
      if (inSegment.getLeft()) {
        return Pair.of(true, null);
      } else {
        return Pair.of(false, insert(min, max, inSegment.getRight()));
      }
    }
  }

  /**
   * With {[0,10), [20,30)} and [5,25), the floor [0,10) reaches min, so the start becomes 0 and
   * the scan begins at 10. Key 20 <= 25 is absorbed and the end becomes 30, so [0,30) replaces
   * both and [10,20) is returned. The returned range is one span and can include stored segments
   * that it swallowed.
   */
  private Pair<K, K> insert(K min, K max, Map.Entry<K, K> floorEntry) {
    K newMin = min;
    K newMax = max;
    K absentMin = min;
    K absentMax = max;
    Set<K> needRemoveKey = Sets.newHashSet();
    K fromKey;
    if (floorEntry == null) {
      fromKey = min;
    } else {
      fromKey = floorEntry.getKey();
      if (compare(min, floorEntry.getValue()) <= 0) {
        // absence [floorEntry.getValue(), min)
        // [floorEntry.min, max)
        newMin = fromKey;
        fromKey = floorEntry.getValue();
        absentMin = fromKey;
      } else {
        Map.Entry<K, K> ceilingEntry = map.ceilingEntry(min);
        if (ceilingEntry == null) {
          map.put(min, max);
          return Pair.of(min, max);
        }
        fromKey = ceilingEntry.getKey();
      }
    }

    // [min, max) with segs [ea, eb) [ec) [ed)
    // return [min, max)
    for (Map.Entry<K, K> entry : map.tailMap(fromKey, true).entrySet()) {
      K key = entry.getKey();
      K value = entry.getValue();
      // max < ec
      int keyToMax = compare(key, max);
      // A segment that starts exactly at max is still merged, because only keys past max stop the
      // scan.
      if (keyToMax > 0) {
        break;
      } else {
        needRemoveKey.add(key);
        newMax = value;
        absentMax = key;
      }
    }
    // When no absorbed segment reaches past max, both the merged end and the absent end become
    // max.
    if (compare(newMax, max) < 0) {
      newMax = max;
      absentMax = max;
    }
    // Removal waits until the loop ends, because changing the map while iterating its tailMap view
    // would break the iteration.
    for (K key : needRemoveKey) {
      map.remove(key);
    }
    map.put(newMin, newMax);
    return Pair.of(absentMin, absentMax);
  }

  @Override
  public String toString() {
    return map.toString();
  }
}
