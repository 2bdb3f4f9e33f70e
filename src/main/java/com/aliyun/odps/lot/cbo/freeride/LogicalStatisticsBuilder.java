package com.aliyun.odps.lot.cbo.freeride;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.ColumnStats;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.util.ImmutableBitSet;

public class LogicalStatisticsBuilder {
    private LogicalStatistics ls = new LogicalStatistics();

    public LogicalStatisticsBuilder(List<String> fieldNames) {
        ls.fieldNames.addAll(fieldNames);
    }

    /**
     * set the density information of the input RelNode.
     *
     * @param bits:    given columns
     * @param density: the density of the given set of columns.
     */
    public LogicalStatisticsBuilder addDensity(ImmutableBitSet bits, double density) {
        ls.density.put(bits, density);
        return this;
    }

    /**
     * set the lowerBound information of the input RelNode.
     *
     * @param bits:       given column index
     * @param lowerBound: the lowerBound of the given column.
     */
    public LogicalStatisticsBuilder addLowerBound(int bits, Object lowerBound) {
        ls.lowerBound.put(bits, lowerBound);
        return this;
    }

    /**
     * set the upperBound information of the input RelNode.
     *
     * @param bits:       given column index
     * @param upperBound: the upperBound of the given column.
     */
    public LogicalStatisticsBuilder addUpperBound(int bits, Object upperBound) {
        ls.upperBound.put(bits, upperBound);
        return this;
    }

    public LogicalStatistics build() {
        return ls;
    }

    /**
     * Emits one serialized ColumnStat per column set that has a density or a bound. Each is keyed
     * by its field names joined with commas, for example {0,2} gives "x,z".
     */
    public static Map<String, byte[]> toPb(LogicalStatistics ls) {

        // A bound-only column is added as a singleton set, so it merges with a density entry for
        // the same single column.
        Set<ImmutableBitSet> combinedColumns = new LinkedHashSet<>();
        combinedColumns.addAll(ls.density.keySet());
        for (Integer i : ls.lowerBound.keySet()) {
            combinedColumns.add(ImmutableBitSet.of(i));
        }
        for (Integer i : ls.upperBound.keySet()) {
            combinedColumns.add(ImmutableBitSet.of(i));
        }

        Map<String, byte[]> columnStatMap = new LinkedHashMap<>();
        for (ImmutableBitSet colBit : combinedColumns) {
            List<Integer> colIndexes = colBit.toList();
            // Skips empty sets and any set whose highest index is past fieldNames. The toList
            // result is ascending, so checking its last element covers every index.
            if (colIndexes.isEmpty() || colIndexes.get(colIndexes.size() - 1) >= ls.fieldNames.size()) {
                continue;
            }
            String combinedCol = String.join(",", colBit.asList().stream().map(i -> ls.fieldNames.get(i)).collect(Collectors.toList()));
            ColumnStats.ColumnStat.Builder csBuilder = ColumnStats.ColumnStat.newBuilder();
            Double density = ls.getDensity().get(colBit);
            if (density != null) {
                csBuilder.setDensity(density);
            }
            // Min and max are written only for single-column sets. Multi-column sets carry density
            // alone.
            List<Integer> indexes = colBit.asList();
            if (indexes.size() == 1) {
                Integer colIndex = indexes.get(0);
                if (ls.lowerBound.containsKey(colIndex)) {
                    // Bounds must be ExpressionProtos.Constant, otherwise this cast throws.
                    csBuilder.setMin(ColumnStats.ColumnStat.Value.newBuilder().setConstant((ExpressionProtos.Constant) ls.lowerBound.get(colIndex)).build());
                }
                if (ls.upperBound.containsKey(colIndex)) {
                    csBuilder.setMax(ColumnStats.ColumnStat.Value.newBuilder().setConstant((ExpressionProtos.Constant) ls.upperBound.get(colIndex)).build());
                }
            }
            columnStatMap.put(combinedCol, csBuilder.build().toByteArray());
        }
        return columnStatMap;
    }
}
