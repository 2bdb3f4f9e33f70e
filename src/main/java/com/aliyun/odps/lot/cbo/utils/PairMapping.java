/*
 * Pairs keys.get(i) with values.get(i) and translates key lists into value lists by position,
 * matching duplicate keys to successive positions rather than always to the first.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Ord;

public class PairMapping<T> {
    private final List<T> keys;
    private final List<T> values;

    private PairMapping(List<T> keys, List<T> values) {
        this.keys = keys;
        this.values = values;
        assert (keys.size() == values.size());
    }

    public static <T> PairMapping create(List<T> keys, List<T> values) {
        return new PairMapping<T>(keys, values);
    }

    /**
     * True when each element of list claims a distinct equal key position, i.e. list is a
     * permutation of keys; it runs only when assertions are enabled, through the assert in
     * mapping.
     */
    private boolean check(List<T> list) {
        assert (list.size() == keys.size());
        List<Integer> added = Lists.newArrayList();
        for (T k : list) {
            for (Ord<T> ord : Ord.zip(keys)) {
                if (!added.contains(ord.getKey()) && ord.getValue().equals(k)) {
                    added.add(ord.getKey());
                    break;
                }
            }
        }
        return list.size() == added.size();
    }

    public List<T> mapping(List<T> list) {
        assert (check(list));
        List<T> retList = Lists.newArrayList();
        List<Integer> added = Lists.newArrayList();
        // For each element, takes the first unused position whose key equals it and emits the
        // value there; e.g. keys [a,b,a], values [x,y,z] and list [a,a,b] pick positions 0, 2, 1
        // and give [x,z,y].
        for (T k : list) {
            for (Ord<T> ord : Ord.zip(keys)) {
                Integer nth = ord.getKey();
                if (!added.contains(nth) && ord.getValue().equals(k)) {
                    added.add(nth);
                    retList.add(values.get(nth));
                    break;
                }
            }
        }

        for (Ord<T> ord : Ord.zip(keys)) {
            if (!added.contains(ord.getKey())) {
                added.add(ord.getKey());
                retList.add(ord.getValue());
                break;
            }
        }
        assert (retList.size() == values.size());
        return retList;
    }

    /**
     * The first position of a duplicated key wins, unless its value is null, in which case a later
     * position can replace it.
     */
    public Map<T, T> mapping() {
        Map<T, T> map = new HashMap<T, T>();
        for (Ord<T> ord : Ord.zip(keys)) {
            T key = ord.getValue();
            T val = map.get(key);
            if (val != null) {
                continue;
            }
            map.put(key, values.get(ord.getKey()));
        }
        return map;
    }

}
