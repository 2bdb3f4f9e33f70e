/*
 * Extends Calcite's table-reference metadata for ODPS node types: pass-through nodes return their
 * input's references, a table scan yields one OdpsRelTableRef with entity number 0, and MultiJoin
 * and Union merge their inputs' references. When an input refers to a table already seen under the
 * same qualified name, its entity numbers are shifted by the count of references for that name so
 * far, keeping each occurrence distinct. A null result from any input means the references could
 * not be inferred and is returned as null.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsRelTableRef;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdTableReferences;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rex.RexTableInputRef.RelTableRef;
import org.apache.calcite.util.BuiltInMethod;

public class OdpsRelMdTableReferences extends RelMdTableReferences {

    public static final RelMetadataProvider SOURCE =
              ReflectiveRelMetadataProvider.reflectiveSource(
                        BuiltInMethod.TABLE_REFERENCES.method, new OdpsRelMdTableReferences());

    /**
     * The sink adds no tables, so its input's references are returned as they are.
     */
    public Set<RelTableRef> getTableReferences(AdhocSink rel, RelMetadataQuery mq) {
        return mq.getTableReferences(rel.getInput());
    }

    @Override
    public Set<RelTableRef> getTableReferences(TableScan rel, RelMetadataQuery mq) {
        // Entity number 0 marks a single occurrence; MultiJoin and Union renumber repeats.
        return ImmutableSet.of(
                  OdpsRelTableRef.of((OdpsRelOptTable) rel.getTable(), 0));
    }

    public Set<RelTableRef> getTableReferences(MultiJoin rel, RelMetadataQuery mq) {
        // Gather table references, left to right
        // Leaf nodes that represent the same table are numbered
        // apart. Collect them using a map from qualified name list
        // ["catalog", "schema", "table"] to the table refs seen so far.
        final Multimap<List<String>, RelTableRef> leftQualifiedNamesToRefs =
                  HashMultimap.create();
        final Set<RelTableRef> result = new HashSet<>();
        // The first input's references are kept unchanged and seed the name map used to shift
        // later inputs.
        Set<RelTableRef> leftTableRefs = mq.getTableReferences(rel.getInput(0));
        if (leftTableRefs == null) {
            // We could not infer the table refs from left input
            return null;
        }
        for (RelTableRef leftRef : leftTableRefs) {
            assert !result.contains(leftRef);
            result.add(leftRef);
            leftQualifiedNamesToRefs.put(leftRef.getQualifiedName(), leftRef);
        }
        for (int i = 1; i < rel.getInputs().size(); i++) {
            RelNode input = rel.getInput(i);
            Set<RelTableRef> tableRefs = mq.getTableReferences(input);
            // We keep a map from original table ref to the new shifted table ref
            final Map<RelTableRef, RelTableRef> currentTablesMapping = new HashMap<>();
            if (tableRefs == null) {
                // We could not infer the lineage for this input, bail out
                return null;
            }
            for (RelTableRef tableRef : tableRefs) {
                final Collection<RelTableRef> lRefs =
                          leftQualifiedNamesToRefs.get(tableRef.getQualifiedName());
                int shift = 0;
                // E.g. if T#0 was seen before and this input has T#0 and T#1, the shift is 1,
                // giving T#1 and T#2.
                if (lRefs != null) {
                    shift = lRefs.size();
                }
                final RelTableRef shiftTableRef = OdpsRelTableRef.of(
                        (OdpsRelOptTable) tableRef.getTable(),
                        shift + tableRef.getEntityNumber());
                assert !result.contains(shiftTableRef);
                result.add(shiftTableRef);
                currentTablesMapping.put(tableRef, shiftTableRef);
            }
            // Add to existing qualified names
            for (RelTableRef newRef : currentTablesMapping.values()) {
                leftQualifiedNamesToRefs.put(newRef.getQualifiedName(), newRef);
            }
        }
        return result;
    }

    /**
     * Same renumbering as MultiJoin, applied from the first input on; the map is empty at first,
     * so that input's shift is 0.
     */
    public Set<RelTableRef> getTableReferences(Union rel, RelMetadataQuery mq) {
        final Set<RelTableRef> result = new HashSet<>();
        final Multimap<List<String>, RelTableRef> qualifiedNamesToRefs =
                  HashMultimap.create();
        for (RelNode input : rel.getInputs()) {
            final Map<RelTableRef, RelTableRef> currentTablesMapping = new HashMap<>();
            final Set<RelTableRef> inputTableRefs = mq.getTableReferences(input);
            if (inputTableRefs == null) {
                // We could not infer the lineage for this input, bail out
                return null;
            }
            for (RelTableRef tableRef : inputTableRefs) {
                int shift = 0;
                final Collection<RelTableRef> lRefs =
                        qualifiedNamesToRefs.get(tableRef.getQualifiedName());
                if (lRefs != null) {
                    shift = lRefs.size();
                }
                final RelTableRef shiftTableRef = OdpsRelTableRef.of(
                        (OdpsRelOptTable) tableRef.getTable(),
                        shift + tableRef.getEntityNumber());
                assert !result.contains(shiftTableRef);
                result.add(shiftTableRef);
                currentTablesMapping.put(tableRef, shiftTableRef);
            }
            // Add to existing qualified names
            for (RelTableRef newRef : currentTablesMapping.values()) {
                qualifiedNamesToRefs.put(newRef.getQualifiedName(), newRef);
            }
        }
        return result;
    }

    /**
     * Streamline read and write add no tables, so the input's references pass through.
     */
    public Set<RelTableRef> getTableReferences(
              OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq) {
        return mq.getTableReferences(rel.getInput());
    }

    public Set<RelTableRef> getTableReferences(
              OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
        return mq.getTableReferences(rel.getInput());
    }
}
