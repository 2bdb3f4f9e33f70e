/*
 * Pushes predicates on the key columns of an external table into the table object of a scan
 * beneath a Filter. Key columns come from the serde parameter tablestore.columns.mapping, where a
 * mapped entry starting with ':' marks the field at the same position as a key. matches fires only
 * when such keys exist; onMatch calls predicatesPushdown, which returns null for partitioned
 * tables or when nothing new was found. Otherwise the scan is rebuilt over a table carrying the
 * per-column predicates, and the original filter is kept unchanged on top.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StoreTableScanPredicatePushDownRule extends OdpsRelOptRule {
    private static final Log LOG = LogFactory.getLog(com.aliyun.odps.lot.cbo.rules.StoreTableScanPredicatePushDownRule.class);

    public static final RelOptRule INSTANCE =
            new com.aliyun.odps.lot.cbo.rules.StoreTableScanPredicatePushDownRule();

    StoreTableScanPredicatePushDownRule() {
        super(operand(Filter.class, Convention.NONE, (Filter r) -> true,
                operand(OdpsLogicalTableScan.class, Convention.NONE, scan -> true, any())), "StoreTableScanPredicatePushDownRule");
    }

    /**
     * Returns key field names in mapping order, or null when the table is not external, has no
     * mapping, the entry count differs from the field count, or no entry is a key; e.g. ":id, :ts,
     * val" over fields [id, ts, val] gives [id, ts].
     */
    private static List<String> getTableKeys(OdpsRelOptTable table) {
        final String key_external = "EXTERNAL";
        final String key_mapping = "tablestore.columns.mapping";
        Map<String, String> properties = table.getTable().getProperties();
        // The EXTERNAL property must equal "true", ignoring case.
        if (properties != null && properties.containsKey(key_external) &&
                properties.get(key_external).equalsIgnoreCase("true")) {
            Map<String, String> params =
                    table.getTable().getStorageDescriptor().getSerDeInfo().getParameters();

            if (params.containsKey(key_mapping)) {
                final String mapping = params.get(key_mapping);
                String[] list = mapping.split(",");

                // key columns are the mapped entries starting with ':'
                {
                    List<String> names = table.getTable().getFieldNames();
                    // Entries are paired with field names by position, so the counts must agree.
                    if (names.size() != list.length){
                        LOG.warn(String.format("Col size not match %d != %d",
                                names.size(),
                                list.length));
                        return null;
                    }
                    List<String> keys = new ArrayList<>();
                    for (int i = 0; i<list.length; i++) {
                        String col = list[i].trim();
                        // Entries that are empty after trimming are skipped and never count as
                        // keys.
                        if (col.length() > 0) {
                            if (col.substring(0, 1).equals(":")) {
                                keys.add(names.get(i));
                            }
                        }
                    }
                    if (keys.size() >0) {
                        return keys;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean matches(RelOptRuleCall call) {
        TableScan tableScan = (TableScan) call.rel(1);
        OdpsRelOptTable table = (OdpsRelOptTable) tableScan.getTable();
        return getTableKeys(table) != null;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        final Filter filter = call.rel(0);
        final TableScan scan = call.rel(1);
        assert scan.getTable() instanceof OdpsRelOptTable;

        final OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
        final OdpsRelOptTable newTable = predicatesPushdown(scan.getCluster(), table, filter.getCondition());
        if (newTable == null)
            return;

        final RelNode newScan = OdpsLogicalTableScan.create(scan.getCluster(), newTable);
        // The full original condition stays above the new scan, so row results do not depend on
        // how much was pushed.
        final Filter newFilter = filter.copy(filter.getTraitSet(), newScan, filter.getCondition());
        call.transformTo(newFilter);
    }

    OdpsRelOptTable predicatesPushdown(RelOptCluster cluster, OdpsRelOptTable table, RexNode filter) {
        List<String> keys = getTableKeys(table);
        if (table.getTable().isPartitioned())
            return null;

        Map<String, Integer> nameMap = new HashMap<>();
        for (int i = 0; i < table.getTable().numColumns(); ++i) {
            nameMap.put(table.getTable().getFieldName(i), i);
        }
        // Pushed predicates are kept per column index; new ones are ANDed with any existing entry.
        Map<Integer, RexNode> predicates = table.getTableSortedColumnPred();
        if (predicates == null) {
            predicates = new LinkedHashMap<>();
        }

        RexNode next = filter;
        boolean isChanged = false;
        // Keys are tried in mapping order; each successful extraction narrows next to the
        // remainder, and the loop ends once nothing is left.
        for (String cname : keys) {
            if (next == null) break;
            if (!nameMap.containsKey(cname))
                continue;

            int index = nameMap.get(cname);
            // The checker admits only predicates that reference this single column; the returned
            // pair's key is used as that predicate and its value as the remaining condition.
            Pair<RexNode, RexNode> extract = OdpsRelOptUtils.extractInterestedPred(
                    cluster, next,
                    new TableScanRules.OdpsTableScanPPRRule.DeterministicRexNodeChecker(ImmutableBitSet.of(index)));

            RexNode pred = extract.getKey();
            if (pred != null){
                RexNode old = predicates.get(index);
                if (old != null) {
                    pred = RexUtil.composeConjunction(
                            cluster.getRexBuilder(),
                            ImmutableList.of(pred, old), true);
                    // If ANDing the new predicate with the stored one still equals the stored one,
                    // nothing is added, and the remainder is not advanced.
                    if (RexUtil.eq(old, pred)) {
                        continue;
                    }
                }
                isChanged = true;
                predicates.put(index, pred);
                next = extract.getValue();
            }
        }
        // Null tells onMatch to leave the plan unchanged.
        if (!isChanged) return null;
        return OdpsRelOptTable.create(table, table.getQualifiedPartitions(), predicates);
    }
}
