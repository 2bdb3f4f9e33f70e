/*
 * Records which statistics are wanted for groups of columns taken together, per table; NDV is the
 * only kind. Each group is reduced to one normalized key string, so groups that differ only in
 * order or case share an entry.
 */
package com.aliyun.odps.lot.cbo.freeride;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CorrelativeColumnStatRef {

    public enum ColumnStatItem {
        NDV
    }

    private Map<String, Map<String, Set<ColumnStatItem>>> tableColumnStatRefMap; // table->column

    /**
     * Builds an order- and case-independent key. For example, ["B","a"] is lowercased to
     * ["b","a"], sorted to ["a","b"], and joined as "a,b," with a trailing comma. A null or empty
     * list gives "".
     */
    private static String combineColumn(List<String> columns) {
        if (columns == null || columns.isEmpty()) {
            return "";
        }
        // The stream builds a new list, so the sort below leaves the caller's list unchanged.
        columns = columns.stream().map(c -> c.toLowerCase()).collect(Collectors.toList());
        Collections.sort(columns);

        StringBuilder sb = new StringBuilder();
        for (String c : columns) {
            sb.append(c).append(",");
        }
        return sb.toString();
    }

    /**
     * The column group is reduced to its combined key before lookup, so ["x","Y"] and ["y","X"]
     * add to the same set.
     */
    public void addCorrelativeColumnStatRef(String fullTableName, List<String> columnName, ColumnStatItem cs) {
        if (tableColumnStatRefMap == null) {
            this.tableColumnStatRefMap = Maps.newLinkedHashMap();
        }
        Map<String, Set<ColumnStatItem>> csRefMap = tableColumnStatRefMap.get(fullTableName);
        if (csRefMap == null) {
            csRefMap = Maps.newLinkedHashMap();
            tableColumnStatRefMap.put(fullTableName, csRefMap);
        }
        String combinedColumnName = combineColumn(columnName);
        Set<ColumnStatItem> csItems = csRefMap.get(combinedColumnName);
        if (csItems == null) {
            csItems = Sets.newLinkedHashSet();
            csRefMap.put(combinedColumnName, csItems);
        }
        csItems.add(cs);
    }
}
