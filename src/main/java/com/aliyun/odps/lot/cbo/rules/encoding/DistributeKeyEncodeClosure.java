/*
 * Collects the streamline reads whose distribute keys must stay consistently dictionary-encoded,
 * and keeps one shared map from key position to the dictionary values that every accepted read
 * agrees on. Each addItem call with dictionaries narrows that map to the positions whose
 * dictionaries equal those already recorded. transitiveValidateEncoding then also drops positions
 * tied to a dropped one by a repeated key column in any recorded read. Once no position survives,
 * the closure switches to a disabled state in which later reads are recorded with no key closure.
 * getValidEncodeInfo translates the surviving positions back into each read's own column ids.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.util.ImmutableBitSet;

public class DistributeKeyEncodeClosure {

  /**
   * Once set it is never cleared, and every later addItem only records the read without a key
   * closure.
   */
  private boolean                              allSrDisableEncode = false;

  /**
   * Recorded reads. A null value marks a read added while encoding was disabled, and
   * getValidEncodeInfo returns null for it.
   */
  Map<OdpsPhysicalStreamlineRead, DistributeKeyClosure> closure = Maps.newHashMap();

  /**
   * Maps key position to the dictionary values shared by all accepted reads. It is null until the
   * first read with a non-empty dictionary info arrives, and it is emptied when encoding is
   * disabled.
   */
  Map<Integer, List<Object>>                   index2DictionaryMap = null;

  private DistributeKeyEncodeClosure() {
  }

  public static DistributeKeyEncodeClosure of() {
    return new DistributeKeyEncodeClosure();
  }

  public void addItem(OdpsPhysicalStreamlineRead sr, List<Integer> columns,
                      DictionaryEncodeInfo dictInfo) {
    if (allSrDisableEncode) {
      addItem(sr);
      return;
    }
    // An empty dictionary info disables encoding for every read, not just this one.
    if (dictInfo.isEmpty()) {
      setAllSrDisableEncode();
      addItem(sr);
      return;
    }
    // Keys are positions in columns, not column ids, so reads with different column ids are
    // compared position by position. Positions with no dictionary, or an empty one, are left out.
    Map<Integer, List<Object>> currentIndex2DictMap = Maps.newHashMap();
    for (int i = 0; i < columns.size(); ++i) {
      List<Object> values = dictInfo.getDictionary(columns.get(i));
      if (values == null || values.isEmpty()) {
        continue;
      }
      currentIndex2DictMap.put(i, values);
    }

    // The first read sets the shared map as is, with nothing to compare against.
    if (index2DictionaryMap == null) {
      index2DictionaryMap = currentIndex2DictMap;
      DistributeKeyClosure keyClosure = DistributeKeyClosure.of(columns);
      closure.put(sr, keyClosure);
    } else {
      // A position stays only if both sides have a dictionary there and the two lists are equal.
      // For example, shared {0:A,1:B} and current {0:A,1:C} leave {0:A}.
      ImmutableBitSet encodeIndexes = ImmutableBitSet.of(index2DictionaryMap.keySet());
      ImmutableBitSet currentIndexes = ImmutableBitSet.of(currentIndex2DictMap.keySet());
      ImmutableBitSet intersectIndexes = encodeIndexes.intersect(currentIndexes);
      if (intersectIndexes.isEmpty()) {
        setAllSrDisableEncode();
        addItem(sr);
      } else {
        Map<Integer, List<Object>> newIndex2DictionaryMap = Maps.newHashMap();
        for (int index : intersectIndexes) {
          List<Object> oldValues = index2DictionaryMap.get(index);
          List<Object> currentValues = currentIndex2DictMap.get(index);
          if (oldValues.equals(currentValues)) {
            newIndex2DictionaryMap.put(index, currentValues);
          }
        }
        index2DictionaryMap = newIndex2DictionaryMap;
        if (index2DictionaryMap.isEmpty()) {
          setAllSrDisableEncode();
          addItem(sr);
        } else {
          DistributeKeyClosure keyClosure = DistributeKeyClosure.of(columns);
          closure.put(sr, keyClosure);
          // Positions of this read outside the surviving set ({1} in the example above) are
          // propagated, so that repeated key columns lose encoding together.
          ImmutableBitSet disableEncodeIndexes =
              ImmutableBitSet.range(0, columns.size()).except(ImmutableBitSet.of(newIndex2DictionaryMap.keySet()));
          transitiveValidateEncoding(disableEncodeIndexes);
          // Propagation can empty the map, in which case encoding is disabled for all reads.
          if (index2DictionaryMap.isEmpty()) {
            setAllSrDisableEncode();
          }
        }
      }
    }
  }

  /**
   * Requires index2DictionaryMap to be non-null and every recorded key closure to have a key at
   * each disabled position.
   */
  public void transitiveValidateEncoding(ImmutableBitSet disableEncodeIndexes) {
    if (disableEncodeIndexes == null || disableEncodeIndexes.isEmpty()) {
      return;
    }

    // Removing the disabled positions first makes currentEncodeIndexes hold only positions that
    // are still encoded.
    disableEncodeIndexes.forEach(e -> { List list = index2DictionaryMap.remove(e); });

    ImmutableBitSet currentEncodeIndexes = ImmutableBitSet.of(index2DictionaryMap.keySet());

    ImmutableBitSet.Builder ib = ImmutableBitSet.builder();
    // If a disabled position's column also occurs at other positions in some read, those positions
    // must be disabled too. For example, keys [4,4,9] with position 0 disabled give {0,1}.
    for (DistributeKeyClosure keyClosure : closure.values()) {
      Map<Integer, Set<Integer>> equivalentKey2IndexMap = keyClosure.equivalentKey2IndexMap;
      for (int i : disableEncodeIndexes) {
        Set<Integer> indexes = equivalentKey2IndexMap.get(keyClosure.distributeKeys.get(i));
        if (indexes.size() > 1) {
          ib.addAll(indexes);
        }
      }
    }
    // Only newly found positions that are still encoded recurse, so each level removes at least
    // one entry and the recursion ends when nothing new is found.
    ImmutableBitSet extraDisableEncodeIndexes =
        ib.build().except(disableEncodeIndexes).intersect(currentEncodeIndexes);
    transitiveValidateEncoding(extraDisableEncodeIndexes);
  }

  /**
   * Records the read with no key closure, so it counts for contains but gets no encode info.
   */
  public void addItem(OdpsPhysicalStreamlineRead sr) {
    closure.put(sr, null);
  }

  public boolean contains(OdpsPhysicalStreamlineRead sr) {
    return closure.containsKey(sr);
  }

  public DictionaryEncodeInfo getValidEncodeInfo(OdpsPhysicalStreamlineRead sr) {
    if (sr == null) {
      return null;
    }

    DistributeKeyClosure keyClosure = closure.get(sr);
    if (keyClosure == null) {
      return null;
    }

    if (index2DictionaryMap == null) {
      return null;
    }

    // Each surviving position is mapped to this read's column at that position, so reads with
    // different column ids receive the same dictionaries.
    DictionaryEncodeInfo info = DictionaryEncodeInfo.of();
    for (Map.Entry<Integer, List<Object>> entry : index2DictionaryMap.entrySet()) {
      info.addDictionary(keyClosure.distributeKeys.get(entry.getKey()), entry.getValue());
    }
    return info;
  }

  public boolean isAllSrDisableEncode() {
    return allSrDisableEncode;
  }

  /**
   * Using an empty map rather than null keeps getValidEncodeInfo returning an empty info for reads
   * that already have a key closure.
   */
  public void setAllSrDisableEncode() {
    allSrDisableEncode = true;
    index2DictionaryMap = Maps.newHashMap();
  }

  /**
   * Holds the distribute key column ids of one read in position order, plus a map from each column
   * id to the positions where it occurs.
   */
  public static class DistributeKeyClosure {

    private List<Integer> distributeKeys = Lists.newArrayList();

    private Map<Integer, Set<Integer>> equivalentKey2IndexMap = Maps.newHashMap();

    private DistributeKeyClosure(List<Integer> distributeKeys, Map<Integer, Set<Integer>> equivalentKey2IndexMap)
    {
      this.distributeKeys = distributeKeys;
      this.equivalentKey2IndexMap = equivalentKey2IndexMap;
    }

    /**
     * For keys [4,4,9] the map becomes {4:{0,1}, 9:{2}}.
     */
    public static DistributeKeyClosure of(List<Integer> distributeKeys) {
      Map<Integer, Set<Integer>> key2IndexMap = Maps.newHashMap();
      for (int i = 0; i < distributeKeys.size(); ++i) {
        Set<Integer> indexSet =
            key2IndexMap.computeIfAbsent(distributeKeys.get(i), c -> Sets.newHashSet());
        indexSet.add(i);
      }
      return new DistributeKeyClosure(distributeKeys, key2IndexMap);
    }

    /**
     * Adds the new positions into the existing map without clearing it, so positions from earlier
     * key lists remain.
     */
    public DistributeKeyClosure setDistributeKeys(List<Integer> distributeKeys) {
      this.distributeKeys = distributeKeys;
      for (int i = 0; i < distributeKeys.size(); ++i) {
        Set<Integer> indexSet =
            equivalentKey2IndexMap.computeIfAbsent(distributeKeys.get(i), c -> Sets.newHashSet());
        indexSet.add(i);
      }
      return this;
    }

    public List<Integer> getDistributeKeys() {
      return distributeKeys;
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("keys : ").append(distributeKeys.toString())
          .append(" equivalence: ").append(equivalentKey2IndexMap.toString());
      return sb.toString();
    }
  }
}
