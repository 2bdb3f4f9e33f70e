/*
 * Holds derived statistics for a relational node: field names, density per set of column indexes,
 * and lower and upper bounds per single column index. The fields are package-private and are
 * filled by the builder; the getters return the live maps.
 */
package com.aliyun.odps.lot.cbo.freeride;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.calcite.util.ImmutableBitSet;

public class LogicalStatistics {
    List<String> fieldNames = Lists.newArrayList();
    Map<ImmutableBitSet, Double> density = Maps.newLinkedHashMap();
    Map<Integer, Object> lowerBound = Maps.newLinkedHashMap();
    Map<Integer, Object> upperBound = Maps.newLinkedHashMap();

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public Map<ImmutableBitSet, Double> getDensity() {
        return density;
    }

    public Map<Integer, Object> getLowerBound() {
        return lowerBound;
    }

    public Map<Integer, Object> getUpperBound() {
        return upperBound;
    }
}
