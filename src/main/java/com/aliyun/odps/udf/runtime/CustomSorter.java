package com.aliyun.odps.udf.runtime;

import java.util.Arrays;

/**
 * Sorts serialized key records with a user RecordComparator (see CustomRecordComparator for the
 * "class#key schema" argument and the record layout).
 */
public class CustomSorter {

  private final CustomRecordComparator comparator;

  public CustomSorter(String comparatorClassName) throws Exception {
    this.comparator = new CustomRecordComparator(comparatorClassName);
  }

  /**
   * Key i is the lengths[i] bytes of buffer from offsets[i]. Returns the key indices in ascending
   * key order; equal keys keep their input order.
   */
  public int[] sort(byte[] buffer, int[] offsets, int[] lengths) {
    // Indices are boxed because only the object form of Arrays.sort takes a comparator, and that
    // sort is stable, which keeps equal keys in input order.
    Integer[] order = new Integer[offsets.length];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    // offsets and lengths must be the same length, and every key must lie inside buffer.
    Arrays.sort(order, (a, b) -> comparator.compare(buffer, offsets[a], lengths[a],
        buffer, offsets[b], lengths[b]));
    int[] result = new int[order.length];
    for (int i = 0; i < order.length; i++) {
      result[i] = order[i];
    }
    return result;
  }
}
