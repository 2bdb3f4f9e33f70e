/*
 * Derives every predicate known to hold over a MultiJoin's output by merging each input's
 * predicates with the join filter, rewritten into table-level column expressions. Table references
 * from later inputs are renumbered so that repeated scans of the same table stay distinct. The
 * same renumbering is reused when rewriting the lineage of columns the filter reads. Any outer
 * join, or any input whose predicates or column lineage cannot be derived, makes the whole result
 * null, meaning unknown.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.rel.OdpsRelTableRef;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMdAllPredicates;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexTableInputRef.RelTableRef;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.util.BuiltInMethod;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Registered through SOURCE so the reflective provider sends ALL_PREDICATES requests on MultiJoin
 * nodes to the overload below.
 */
public class OdpsRelMdAllPredicates extends RelMdAllPredicates {
    public static final RelMetadataProvider SOURCE =
            ReflectiveRelMetadataProvider.reflectiveSource(BuiltInMethod.ALL_PREDICATES.method, new OdpsRelMdAllPredicates());

    @SuppressWarnings("unused")
    public RelOptPredicateList getAllPredicates(MultiJoin join,
                                                RelMetadataQuery mq) {
        // Retrieve input pulled up predicates
        // Derive join predicates
        if (join.hasOuterJoin()) {
            // Outer joins can null-extend rows, so input predicates need not hold on the output;
            // the method returns unknown rather than unsound predicates.
            return null;
        }

        final RexBuilder rexBuilder = join.getCluster().getRexBuilder();
        // Maps each qualified table name to every reference already placed in the output, earlier
        // inputs first; the size of a name's bucket is the shift for the next occurrence of that
        // table.
        final Multimap<List<String>, RelTableRef> qualifiedNamesToRefs = HashMultimap.create();
        // Maps an input index to the old-to-new reference mapping applied to that input; input 0
        // has no entry because its references keep their numbers.
        final Map<Integer, Map<RelTableRef, RelTableRef>> rightShiftedTableRefs = Maps.newHashMap();
        RelOptPredicateList newPreds = RelOptPredicateList.EMPTY;
        for (int index = 0; index < join.getInputs().size(); index++) {
            final RelNode input = join.getInput(index);
            final RelOptPredicateList inputPreds = mq.getAllPredicates(input);
            if (inputPreds == null) {
                return null;
            }
            final Set<RelTableRef> tableRefs = mq.getTableReferences(input);
            if (index == 0) {
                for (RelTableRef leftRef : tableRefs) {
                    qualifiedNamesToRefs.put(leftRef.getQualifiedName(), leftRef);
                }
                newPreds = newPreds.union(rexBuilder, inputPreds);
            } else {
                Map<RelTableRef, RelTableRef> currentTablesMapping = new HashMap<>();
                for (RelTableRef rightRef : tableRefs) {
                    // Example: if input 0 scans table T as entity 0 and input 1 also scans T as
                    // entity 0, one T reference is already registered, so shift is 1 and input 1's
                    // T becomes entity 1; a third input scanning T would get shift 2.
                    int shift = 0;
                    Collection<RelTableRef> lRefs =
                            qualifiedNamesToRefs.get(rightRef.getQualifiedName());
                    if (lRefs != null) {
                        shift = lRefs.size();
                    }
                    currentTablesMapping.put(
                            rightRef,
                            OdpsRelTableRef.of((OdpsRelOptTable) rightRef.getTable(), shift + rightRef.getEntityNumber()));
                }
                // Input predicates are rewritten with the new numbering before merging, so
                // matching predicates from different scans of one table stay apart after union.
                List<RexNode> updatedPreds = Lists.newArrayList(
                        Iterables.transform(
                                inputPreds.pulledUpPredicates,
                                e -> RexUtil.swapTableReferences(rexBuilder, e, currentTablesMapping)));
                newPreds = newPreds.union(rexBuilder, RelOptPredicateList.of(rexBuilder, updatedPreds));

                // References are registered only after the whole input is mapped, so references
                // inside one input never shift each other.
                for (RelTableRef newRef : currentTablesMapping.values()) {
                    qualifiedNamesToRefs.put(newRef.getQualifiedName(), newRef);
                }
                rightShiftedTableRefs.put(index, Maps.newHashMap(currentTablesMapping));
            }
        }

        // Extract input fields referenced by expression
        final ImmutableBitSet inputFieldsUsed;
        {
            final Set<RelDataTypeField> inputExtraFields = new LinkedHashSet<>();
            final RelOptUtil.InputFinder inputFinder =
                    new RelOptUtil.InputFinder(inputExtraFields);
            // Collects the positions, in the concatenated row of all inputs, of every field the
            // join filter reads.
            join.getJoinFilter().accept(inputFinder);
            inputFieldsUsed = inputFinder.inputBitSet.build();
        }

        // Infer column origin expressions for given references
        final Map<RexInputRef, Set<RexNode>> mapping = new LinkedHashMap<>();
        // The concatenated row type gives each filter position its field type, so the refs built
        // below match the filter's indexing.
        RelDataType fullRowType =
                OdpsRelOptUtils.createJoinType(
                        rexBuilder.getTypeFactory(),
                        join.getInputs().stream()
                                .map(RelNode::getRowType)
                                .collect(Collectors.toList()),
                        null,
                        ImmutableList.of());
        // Maps each input's exclusive end offset in the concatenated row to that input's index;
        // inputs with no fields are skipped so they never claim an offset, while inputRowCount
        // holds the end offset for every input. For inputs of 3 and 2 fields, indexOfInput is
        // {3→0, 5→1} and inputRowCount is {0→3, 1→5}.
        final TreeMap<Integer, Integer> indexOfInput = Maps.newTreeMap();
        final Map<Integer, Integer> inputRowCount = Maps.newHashMap();
        int nLeftColumns = 0;
        for (int i = 0; i < join.getInputs().size(); i++) {
            int n = join.getInput(i).getRowType().getFieldCount();
            if (n > 0) {
                indexOfInput.put(nLeftColumns + n, i);
            }
            inputRowCount.put(i, nLeftColumns + n);
            nLeftColumns += n;
        }

        for (int idx : inputFieldsUsed) {
            // Infer column origin expressions for given references
            int inputIdx = indexOfInput.higherEntry(idx).getValue();
            final RelNode input = join.getInput(inputIdx);
            final RexInputRef inputRef = RexInputRef.of(
                    idx - inputRowCount.getOrDefault(inputIdx - 1, 0),
                    input.getRowType().getFieldList());
            Set<RexNode> originalExprs = mq.getExpressionLineage(input, inputRef);
            if (originalExprs == null) {
                return null;
            }
            // Lineage from a later input still carries that input's own entity numbers, so it is
            // rewritten with the same mapping as its predicates to stay consistent.
            if (rightShiftedTableRefs.containsKey(inputIdx)) {
                originalExprs =
                        Sets.newHashSet(Iterables.transform(
                                originalExprs,
                                e -> RexUtil.swapTableReferences(rexBuilder, e, rightShiftedTableRefs.get(inputIdx))));
            }
            RexInputRef ref = RexInputRef.of(idx, fullRowType.getFieldList());
            mapping.put(ref, originalExprs);
        }
        // Return result
        final Set<RexNode> allExprs = OdpsRelMdExpressionLineage.createAllPossibleExpressions(
                rexBuilder, join.getJoinFilter(), mapping);
        // The filter's fields are replaced by their origin expressions; null means the filter
        // could not be expanded, so the whole result is unknown.
        if (allExprs == null) {
            return null;
        }

        return newPreds.union(
                rexBuilder, RelOptPredicateList.of(rexBuilder, allExprs));
    }
}
