/*
 * Optimizer rule that moves dictionary decoding above a physical multi-way join. When a join input
 * is a project that decodes dictionary-encoded columns (as judged by
 * EncodeUtils.DECODE_PULLUP_PREDICATE), those columns are re-encoded with the same dictionary
 * right under the join. The join is then rebuilt on the encoded columns, and a project built by
 * EncodeUtils on top decodes them again. onMatch first finds the decode projects among the inputs,
 * then marks columns that must stay decoded: columns used by filters or non-equi conditions plus
 * their join-key equivalents, or every join key when the join is not hash or range partitioned. A
 * join key position that remains eligible must be decoded with an identical dictionary on every
 * input, or the rule gives up.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMergeJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.rules.encoding.DictionaryEncodeInfo.DecodePackage;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.hep.HepRelVertex;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableBitSet.Builder;

public class OdpsMultiJoinDecodeTransposeRule extends OdpsRelOptRule {
    /**
     * Shared instance for registering the rule; the class keeps no per-match state in fields.
     */
    public static final OdpsMultiJoinDecodeTransposeRule INSTANCE = new OdpsMultiJoinDecodeTransposeRule();

    /**
     * Matches an OdpsMultiJoin in the ODPS convention with a child, in any input position, that is
     * an OdpsPhysicalProject passing the decode-pullup predicate; that project's own children are
     * unconstrained.
     */
    public OdpsMultiJoinDecodeTransposeRule() {
        super(operandJ(OdpsMultiJoin.class, OdpsRel.CONVENTION, join -> true,
                        unordered(operandJ(OdpsPhysicalProject.class, OdpsRel.CONVENTION, EncodeUtils.DECODE_PULLUP_PREDICATE, any()))),
                "OdpsMultiJoinPullupDecodeRule");
    }


    @Override
    public void onMatch(RelOptRuleCall relOptRuleCall) {
        // rel(0) and rel(1) follow operand order. The matched project is used only to reach the
        // cluster's RexBuilder; every input is rescanned below, so a join with several decode
        // inputs handles all of them in one firing.
        OdpsMultiJoin odpsMultiJoin = (OdpsMultiJoin) relOptRuleCall.rel(0);
        final OdpsPhysicalProject project = (OdpsPhysicalProject) relOptRuleCall.rel(1);
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) relOptRuleCall.getMetadataQuery();
        final RexBuilder rexBuilder = project.getCluster().getRexBuilder();
        odpsMultiJoin.getInputs();
        // Input index to input decode project
        Map<Integer, OdpsPhysicalProject> decodePullupInputs = Maps.newHashMap();

        // Records each input that is itself a decode project, directly or wrapped in a
        // HepRelVertex, keyed by its position among the join inputs.
        for (int i = 0; i < odpsMultiJoin.getInputs().size(); ++i) {
            OdpsPhysicalProject decodeProject = getPullupDecodeProject(odpsMultiJoin.getInput(i));
            if (decodeProject != null) {
                decodePullupInputs.put(i, decodeProject);
            }
        }

        // At least the matched project should be found here, since the operand required one.
        assert decodePullupInputs.size() != 0;
        // Gathers every input reference used by the join items' left filters, right filters and
        // non-equi expressions; these indexes refer to the concatenated row of all join inputs.
        EncodeUtils.InputRefCollector inputRefCollector = new EncodeUtils.InputRefCollector();
        for (OdpsJoinItem joinItem : odpsMultiJoin.getJoinItems()) {
            joinItem.getLeftFilter().forEach(e -> e.accept(inputRefCollector));
            joinItem.getRightFilter().forEach(e -> e.accept(inputRefCollector));
            joinItem.getNonEqualExprs().forEach(e -> e.accept(inputRefCollector));
        }

        // Get columns references by non equal condition, these columns are not supposed to be pulled up
        Set<Integer> columnsRefByNonEqualCondition = inputRefCollector.getInputRefs();
        ImmutableBitSet refByNonEqualConditionBitSet = ImmutableBitSet.of(columnsRefByNonEqualCondition);

        // Stays null unless the join is hash or range partitioned and some column is referenced by
        // a filter or non-equi condition.
        Set<ImmutableBitSet> equivalenceClosure = null;

        // Get all columns that refered by non equal condition (and their equivalent join keys) or are join keys of a
        // join that is not hash or range partitioned. Those columns cannot have decode pullup.
        Set<Integer> forbiddenPullUpColumns = Sets.newHashSet();

        // Get input RefIndex of join keys of each input
        List<List<Integer>> joinKeys = getJoinKeys(odpsMultiJoin);

        // For a partitioned join, only columns referenced by filters or non-equi conditions are
        // forbidden, together with every column in the same join-key equivalence class. For
        // example, if column 2 appears in a filter and class {2, 7} links it to another input's
        // column 7, both 2 and 7 stay decoded.
        if (OdpsRelOptUtils.isHashOrRangePartitionedJoin(odpsMultiJoin)) {
            if (!refByNonEqualConditionBitSet.isEmpty()) {
                equivalenceClosure = constructEquivalenceClosure(odpsMultiJoin);
                forbiddenPullUpColumns.addAll(columnsRefByNonEqualCondition);
                equivalenceClosure.forEach(e -> {
                    if (refByNonEqualConditionBitSet.intersects(e)) {
                        forbiddenPullUpColumns.addAll(e.asSet());
                    }
                });
            }
        } else {
            // Not a hash or range partitioned join, join keys cannot have decode pullup
            joinKeys.forEach(e -> forbiddenPullUpColumns.addAll(e));
        }

        // joinKeyIndex2DecodeMap is used to map [join key index]-->[decodePackage].
        Map<Integer, DecodePackage> joinKeyIndex2DecodeMap = Maps.newHashMap();

        // One map per input, from local field index to the decode package to pull up; inputs
        // without a decode project keep an empty map.
        List<Map<Integer, DecodePackage>> inputsPullupInfo = Lists.newArrayListWithExpectedSize(odpsMultiJoin
                .getInputs().size());
        // offSet is the field count of all earlier inputs, turning a local field index into the
        // global index used by join keys and forbidden columns; with inputs of 3 and 4 fields,
        // local field 1 of input 1 is global index 4.
        int offSet = 0;
        for (int i = 0; i < odpsMultiJoin.getInputs().size(); i++) {
            inputsPullupInfo.add(Maps.newHashMap());
            OdpsPhysicalProject decodeProject = decodePullupInputs.get(i);
            if (decodeProject != null) {
                Map<Integer, DecodePackage> decodePackages = EncodeUtils.getDecodePackeges(decodeProject);
                // Remove decode packages of forbidden columns
                Iterator<Map.Entry<Integer, DecodePackage>> it = decodePackages.entrySet().iterator();
                // Drops packages whose global column is forbidden; if none remain, the input keeps
                // its empty map and is left unchanged.
                while (it.hasNext()) {
                    Map.Entry<Integer, DecodePackage> entry = it.next();
                    if (forbiddenPullUpColumns.contains(entry.getKey() + offSet)) {
                        it.remove();
                    }
                }
                if (!decodePackages.isEmpty()) {
                    inputsPullupInfo.set(i, decodePackages);
                    List<Integer> joinKeyList = joinKeys.get(i);
                    // The lambda needs an effectively final copy of the running offset.
                    int tmpOffSet = offSet;
                    decodePackages.entrySet().forEach(e -> {
                        // indexOf gives the join key position this decoded column serves, a
                        // position shared by all inputs; a later input decoding the same position
                        // overwrites the earlier package in joinKeyIndex2DecodeMap.
                        int index1 = joinKeyList.indexOf(e.getKey() + tmpOffSet);
                        if (index1 >= 0) {
                            joinKeyIndex2DecodeMap.put(index1, e.getValue());
                        }
                    });
                }
            }
            offSet += odpsMultiJoin.getInput(i).getRowType().getFieldCount();
        }

        // Apply the decode packages of join keys to the matching join keys of every input
        if (!joinKeyIndex2DecodeMap.isEmpty()) {
            for (Map.Entry<Integer, DecodePackage> entry : joinKeyIndex2DecodeMap.entrySet()) {
                // Each entry is a join key position, the same for every input; the decode package
                // is applied only if every input decodes that key position with the same
                // dictionary, so every side of an equi-join compares values in the same encoding.
                int index = entry.getKey();
                DecodePackage decodePackage = entry.getValue();
                // offSet is reset for each key position, so every input's local index is derived
                // afresh.
                offSet = 0;
                for (int i = 0; i < odpsMultiJoin.getInputs().size(); i++) {
                    // join keys are column ref
                    int joinKey = joinKeys.get(i).get(index);
                    Map<Integer, DecodePackage> info = inputsPullupInfo.get(i);
                    assert info != null;
                    // Join keys are indexes into the concatenated multi-join row, so subtracting
                    // the running offset turns them back into the field index local to input i. If
                    // an input does not decode the key position with the same dictionary, the rule
                    // does not fire.
                    DecodePackage existing = info.get(joinKey - offSet);
                    // The dictionaries are compared with Objects.equals on the Java values of
                    // their encode arrays.
                    if (existing == null || !Objects.equals(OdpsRelOptUtils.getJavaLiteral(existing.getEncodeArray()),
                            OdpsRelOptUtils.getJavaLiteral(decodePackage.getEncodeArray()))) {
                        return;
                    }
                    // Once the dictionaries match, every input holds the same package for this key
                    // position.
                    info.put(joinKey - offSet, decodePackage);
                    offSet += odpsMultiJoin.getInput(i).getRowType().getFieldCount();
                }
            }
        }

        // Maps positions in the new join's output row to the packages the top project must decode.
        Map<Integer, DecodePackage> topProjectDecodeInfo = Maps.newHashMap();
        // build new Inputs for multi join
        List<RelNode> newInputs = Lists.newArrayList();
        // outputOffset does not advance past right inputs of semi and anti joins, so it counts
        // only fields of inputs that reach the join output.
        int outputOffset = 0;
        for (int i = 0; i < odpsMultiJoin.getInputs().size(); ++i) {
            RelNode input = odpsMultiJoin.getInput(i);
            boolean isSemiJoinRightInput = false;
            // Join item i - 1 has input i as its right side, so input 0 is never a semi-join right
            // input.
            if (i > 0) {
                if (odpsMultiJoin.getJoinItems().get(i - 1).isSemiOrAnti()) {
                    isSemiJoinRightInput = true;
                }
            }

            Map<Integer, DecodePackage> decodePackageMap = inputsPullupInfo.get(i);
            if (!decodePackageMap.isEmpty()) {
                List<RexNode> fields = Lists.newArrayList();
                // Rebuilds every field of the input in order, so the project keeps the input's
                // field count and only the decoded columns change.
                for (int j = 0; j < input.getRowType().getFieldCount(); ++j) {
                    DecodePackage decodePackage = decodePackageMap.get(j);
                    RexInputRef inputRef = rexBuilder.makeInputRef(input, j);
                    if (decodePackage == null) {
                        fields.add(inputRef); // no change
                    } else {
                        // The dictionary values come from the package's encode array literal and
                        // are registered under field j. The resulting encode package takes its
                        // nullability from the input column.
                        List<Object> dict = (List<Object>) OdpsRelOptUtils.getJavaLiteral(decodePackage.getEncodeArray());
                        DictionaryEncodeInfo dictInfo = DictionaryEncodeInfo.of().addDictionary(j, dict);
                        DictionaryEncodeInfo.EncodePackage encodePackage = dictInfo.getEncodePackage(j, rexBuilder,
                                input.getRowType().getFieldList().get(j).getType().isNullable());

                        // Wraps the decoded column in the encode function with the dictionary
                        // array, so the join compares encoded values of the encode function's
                        // return type.
                        RexNode encodeCall = rexBuilder.makeCall(encodePackage.getEncodeFunctionReturnType(),
                                encodePackage.getEncodeFunction(),
                                Lists.newArrayList(inputRef, encodePackage.getEncodeArray()));
                        fields.add(encodeCall);
                        // A semi or anti join right input has no output columns, so its encoded
                        // columns need no decode above the join.
                        if (!isSemiJoinRightInput) {
                            topProjectDecodeInfo.put(j + outputOffset, decodePackage);
                        }
                    }
                }
                // The encode project keeps the input's field names.
                OdpsPhysicalProject encodeProject = OdpsPhysicalProject.create(input, fields,
                        input.getRowType().getFieldNames());
                newInputs.add(encodeProject);
            } else {
                newInputs.add(input);
            }

            if (!isSemiJoinRightInput) {
                outputOffset += input.getRowType().getFieldCount();
            }
        }

        // Start from the existing join keys and items; they are replaced only when some join key
        // position was encoded.
        List<RexNode> newLeftMostJoinKeys = odpsMultiJoin.getLeftMostParentJoinKeys();
        List<OdpsJoinItem> newJoinItems = odpsMultiJoin.getJoinItems();

        if (!joinKeyIndex2DecodeMap.isEmpty()) {
            // There is join key changes, build new join keys
            List<List<RexNode>> newJoinKeys = Lists.newArrayList();
            int fieldOffSet = 0;
            // Each rebuilt key keeps its global column index. For encoded positions, the key takes
            // the type of the new input's field at the local index; for example, global 4 with
            // fieldOffSet 3 reads field 1 of the new input.
            for (int i = 0; i < odpsMultiJoin.getInputs().size(); i++) {
                List<RexNode> newInputJoinKeys = Lists.newArrayList();
                for (int j = 0; j < newLeftMostJoinKeys.size(); j++) {
                    RexNode oldJoinKey = odpsMultiJoin.getJoinKeys().get(i).get(j);
                    assert oldJoinKey instanceof RexInputRef;
                    if (joinKeyIndex2DecodeMap.containsKey(j)) {
                        int index = ((RexInputRef) oldJoinKey).getIndex();
                        RelDataType newType = newInputs.get(i).getRowType().getFieldList().get(index - fieldOffSet).getType();
                        RexNode newJoinKey = rexBuilder.makeInputRef(newType, index);
                        newInputJoinKeys.add(newJoinKey);
                    } else {
                        newInputJoinKeys.add(oldJoinKey);
                    }
                }
                newJoinKeys.add(newInputJoinKeys);
                fieldOffSet += odpsMultiJoin.getInputs().get(i).getRowType().getFieldCount();
            }
            // Input 0's keys serve as the left-most parent join keys.
            newLeftMostJoinKeys = newJoinKeys.get(0);

            List<OdpsJoinItem> tmpJoinItems = Lists.newArrayList();
            for (int i = 0; i < newJoinItems.size(); i++) {
                OdpsJoinItem oldItem = newJoinItems.get(i);
                // Each join item needs at least one equality, because its first equality
                // identifies the left input.
                assert oldItem.getEqualExprs().size() > 0;

                // New equal conditions and join condition composed by equal conditions and other filter conditions
                int leftJoinInput = getLeftJoinInput(oldItem.getEqualExprs().get(0), joinKeys);
                // Join item i has input i + 1 on its right; its left side is the earlier input
                // that owns the first equality's left key.
                List<RexNode> leftJoinKeys = newJoinKeys.get(leftJoinInput);
                List<RexNode> rightJoinKeys = newJoinKeys.get(i + 1);

                List<OdpsJoinItem.EqualExprs> newEqualExprs = Lists.newArrayList();
                List<RexNode> joinConditionComponents = Lists.newArrayList();
                for (int j = 0; j < oldItem.getEqualExprs().size(); j++) {
                    OdpsJoinItem.EqualExprs oldExpr = oldItem.getEqualExprs().get(j);
                    // EQNS is used for null-safe equalities, so the rebuilt condition keeps each
                    // equality's null semantics.
                    SqlOperator sqlOperator = oldExpr.isComparingNulls()? OdpsSqlStdOperatorTable.EQNS : OdpsSqlStdOperatorTable.EQ;
                    // The j-th equality is treated as join key position j; when that position was
                    // encoded, its keys come from the rebuilt per-input key lists.
                    if (joinKeyIndex2DecodeMap.containsKey(j)) {
                        RexNode leftJoinKey = leftJoinKeys.get(j);
                        RexNode rightJoinKey = rightJoinKeys.get(j);
                        OdpsJoinItem.EqualExprs newExpr = OdpsJoinItem.EqualExprs.of(leftJoinKey, rightJoinKey, oldExpr.isComparingNulls());
                        newEqualExprs.add(newExpr);
                        // Build join condition
                        RexNode equalCondition = rexBuilder.makeCall(sqlOperator, leftJoinKey, rightJoinKey);
                        joinConditionComponents.add(equalCondition);
                    } else {
                        newEqualExprs.add(oldExpr);
                        // Build join condition
                        RexNode equalCondition = rexBuilder.makeCall(sqlOperator, oldExpr.getLeftReference(), oldExpr.getRightReference());
                        joinConditionComponents.add(equalCondition);
                    }
                }

                // Build join condition
                joinConditionComponents.addAll(oldItem.getLeftFilter());
                joinConditionComponents.addAll(oldItem.getRightFilter());
                joinConditionComponents.addAll(oldItem.getNonEqualExprs());
                // The new join condition is the AND of the equalities with the left filter, right
                // filter and non-equi expressions, which are copied unchanged.
                RexNode newJoinCondition = RexUtil.composeConjunction(rexBuilder, joinConditionComponents);
                // The new item carries the rebuilt equalities and the right input's new join keys,
                // and keeps the parent, join type, filters and user-defined join info.
                OdpsJoinItem newJoinItem = new OdpsJoinItem(oldItem.getParent(), oldItem.getJoinType(),
                        newJoinCondition, newEqualExprs, oldItem.getLeftFilter(), oldItem.getRightFilter(),
                        oldItem.getNonEqualExprs(), rightJoinKeys, oldItem.getUserDefineJoinInfo());
                tmpJoinItems.add(newJoinItem);
            }
            newJoinItems = tmpJoinItems;
        }

        // The output row type is derived again from the new inputs, because encoded columns have
        // new field types.
        List<RelDataType> newInputTypes = newInputs.stream().map(e -> e.getRowType()).collect(Collectors.toList());
        List<JoinRelType> joinTypes = odpsMultiJoin.getJoinItems().stream().map(e -> e.getJoinType()).collect(Collectors.toList());
        RelDataType newJoinRowType = OdpsRelOptUtils.deriveJoinRowType(newInputTypes, joinTypes,
                rexBuilder.getTypeFactory());
        // The new join has the same physical class as the matched one, carrying over merge orders
        // or, for hash and conditional map joins, the prime index.
        OdpsMultiJoin newOdpsMultiJoin = null;
        if (odpsMultiJoin instanceof OdpsPhysicalMergeJoin) {
            newOdpsMultiJoin = OdpsPhysicalMergeJoin.create(odpsMultiJoin.getTraitSet(), newLeftMostJoinKeys,
                    newJoinItems, newInputs, newJoinRowType,
                    ((OdpsPhysicalMergeJoin) odpsMultiJoin).getOrders(), odpsMultiJoin.getContext()
            );
        } else if (odpsMultiJoin instanceof OdpsPhysicalHashJoin) {
            newOdpsMultiJoin = OdpsPhysicalHashJoin.create(newLeftMostJoinKeys,
                    newJoinItems, ((OdpsPhysicalHashJoin) odpsMultiJoin).getPrimeIdx(), newInputs,
                    newJoinRowType, odpsMultiJoin.getContext());

        } else if (odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin) {
            newOdpsMultiJoin = OdpsPhysicalConditionalMapJoin.create(newLeftMostJoinKeys,
                    newJoinItems, ((OdpsPhysicalConditionalMapJoin) odpsMultiJoin).getPrimeIdx(),
                    newInputs, newJoinRowType, odpsMultiJoin.hasInsertedDf());
        }

        // The top project restores decoded values for the output columns recorded in
        // topProjectDecodeInfo.
        RelNode topProject = EncodeUtils.createTopProjectAfterDecodePullup(newOdpsMultiJoin, topProjectDecodeInfo);

        // The rebuilt plan, with the decode above the join, replaces the matched join.
        relOptRuleCall.transformTo(topProject);
    }

    /**
     * Returns the first input whose join key list contains the equality's left column index. The
     * left reference must be an input ref, and an index found in no list raises an exception.
     */
    private int getLeftJoinInput(OdpsJoinItem.EqualExprs equalExprs, List<List<Integer>> joinKeys) {
        RexNode leftKey = equalExprs.getLeftReference();
        assert leftKey instanceof RexInputRef;
        int index = ((RexInputRef) leftKey).getIndex();
        for (int i = 0; i < joinKeys.size(); i++) {
            if (joinKeys.get(i).indexOf(index) >= 0) {
                return i;
            }
        }
        throw new RuntimeException("Never reach here");
    }

    /**
     * Groups global column indexes that are linked by equality across inputs. Key position i
     * contributes the set of every input's i-th key, and sets sharing a column are merged. For
     * example, positions giving {0, 3} and {1, 3} end as one class {0, 1, 3}: the first set is
     * added as is; the second intersects it, so the old set is removed and the union is added.
     */
    private Set<ImmutableBitSet> constructEquivalenceClosure(OdpsMultiJoin odpsMultiJoin) {
        int joinKeyCount = odpsMultiJoin.getLeftMostParentJoinKeys().size();
        Set<ImmutableBitSet> closures = Sets.newHashSet();
        for (int i = 0; i < joinKeyCount; ++i) {
            Builder ib = ImmutableBitSet.builder();
            for (List<RexNode> joinKeys : odpsMultiJoin.getJoinKeys()) {
                RexNode joinKey = joinKeys.get(i);
                assert joinKey instanceof RexInputRef;
                ib.set(((RexInputRef) joinKey).getIndex());
            }
            ImmutableBitSet closure = ib.build();
            Iterator<ImmutableBitSet> it = closures.iterator();
            Builder newClosure = ImmutableBitSet.builder();
            // Removes every existing class that overlaps the new set, collecting their columns for
            // the merge.
            while (it.hasNext()) {
                ImmutableBitSet next = it.next();
                if (closure.intersects(next)) {
                    newClosure.addAll(next);
                    it.remove();
                }
            }

            if (!newClosure.isEmpty()) {
                newClosure.addAll(closure);
                closures.add(newClosure.build());
            } else {
                closures.add(closure);
            }
        }
        return closures;
    }

    /**
     * Converts each input's join key list to plain global column indexes; every key must be an
     * input reference.
     */
    private List<List<Integer>> getJoinKeys(OdpsMultiJoin odpsMultiJoin) {
        List<List<Integer>> joinKeys = Lists.newArrayList();
        odpsMultiJoin.getJoinKeys().forEach(e -> {
            List<Integer> keys = Lists.newArrayList();
            for (RexNode joinKey : e) {
                assert joinKey instanceof RexInputRef;
                keys.add(((RexInputRef) joinKey).getIndex());
            }
            joinKeys.add(keys);
        });
        return joinKeys;
    }


    /**
     * Returns the node, or the current rel of a HepRelVertex that wraps it, when it is a project
     * passing the decode-pullup predicate. Otherwise returns null, and that input gets no decode
     * pullup.
     */
    private static OdpsPhysicalProject getPullupDecodeProject(RelNode relNode) {
        OdpsPhysicalProject project = null;
        if (relNode instanceof OdpsPhysicalProject) {
            project = (OdpsPhysicalProject) relNode;
            if (EncodeUtils.DECODE_PULLUP_PREDICATE.test(project)) {
                return project;
            }
        }
        if (relNode instanceof HepRelVertex) {
            RelNode currentRel = ((HepRelVertex) relNode).getCurrentRel();
            if (currentRel instanceof OdpsPhysicalProject) {
                project = (OdpsPhysicalProject) currentRel;
                if (EncodeUtils.DECODE_PULLUP_PREDICATE.test(project)) {
                    return project;
                }
            }
        }
        return null;
    }
}
