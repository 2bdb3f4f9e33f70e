/*
 * Records, per table and per column, which statistic kinds the cost-based optimizer is asked to
 * handle. The nested maps are created lazily on the first add and keep insertion order. The static
 * lists give default stat kinds for each column type category.
 */
package com.aliyun.odps.lot.cbo.freeride;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 列统计信息指定方式：只需要指定哪些列哪些指标需要CBO处理
 */
public class ColumnStatRef {
    public enum ColumnStatItem {
        MIN,
        MAX,
        NULLS,
        MAX_COL_LEN,
        AVG_COL_LEN,
        NDV,
        TOPK,
        HISTOGRAM,
        FREQUENCY_HISTOGRAM
    }

    public static final List<ColumnStatItem> NumericColumnStats = Lists.newArrayList(
            ColumnStatItem.MIN, ColumnStatItem.MAX, ColumnStatItem.NULLS, ColumnStatItem.NDV, ColumnStatItem.TOPK);

    /**
     * Character columns use length statistics in place of MIN and MAX. HISTOGRAM and
     * FREQUENCY_HISTOGRAM appear in none of these default lists.
     */
    public static final List<ColumnStatItem> CharColumnStats = Lists.newArrayList(
            ColumnStatItem.NULLS, ColumnStatItem.AVG_COL_LEN, ColumnStatItem.MAX_COL_LEN,
            ColumnStatItem.NDV, ColumnStatItem.TOPK);

    public static final List<ColumnStatItem> BoolColumnStats = Lists.newArrayList(
            ColumnStatItem.NULLS, ColumnStatItem.NDV, ColumnStatItem.TOPK);

    public static final List<ColumnStatItem> BinaryColumnStats = Lists.newArrayList(
            ColumnStatItem.NULLS, ColumnStatItem.NDV, ColumnStatItem.TOPK);

    public static final List<ColumnStatItem> TimeColumnStats = Lists.newArrayList(
            ColumnStatItem.MIN, ColumnStatItem.MAX, ColumnStatItem.NULLS, ColumnStatItem.NDV,
            ColumnStatItem.TOPK);

    /**
     * Null until the first addColumnStatRef call. The outer key is the full table name and the
     * inner key is the column name exactly as given, so "Col" and "col" are separate entries.
     */
    private Map<String, Map<String, Set<ColumnStatItem>>> tableColumnStatRefMap; // table->column

    /**
     * Builds any missing map or set level on demand, then adds the item. Adding the same item
     * twice for one column leaves a single entry because the set ignores duplicates.
     */
    public void addColumnStatRef(String fullTableName, String columnName, ColumnStatItem cs) {
        if (tableColumnStatRefMap == null) {
            this.tableColumnStatRefMap = Maps.newLinkedHashMap();
        }
        Map<String, Set<ColumnStatItem>> csRefMap = tableColumnStatRefMap.get(fullTableName);
        if (csRefMap == null) {
            csRefMap = Maps.newLinkedHashMap();
            tableColumnStatRefMap.put(fullTableName, csRefMap);
        }
        Set<ColumnStatItem> csItems = csRefMap.get(columnName);
        if (csItems == null) {
            csItems = Sets.newLinkedHashSet();
            csRefMap.put(columnName, csItems);
        }
        csItems.add(cs);
    }
}
