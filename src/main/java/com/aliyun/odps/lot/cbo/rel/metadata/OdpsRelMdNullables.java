/*
 * Computes, for each relational operator in a Calcite plan, the set of output field positions that
 * can never hold NULL, exposed as the notNullableFields metadata. The reflective provider in
 * SOURCE picks the overload whose parameter type best matches the node's class, and falls back to
 * the declared row type for any other node. Most overloads start from their inputs' sets, fetched
 * by calling back into OdpsRelMetadataQuery (so the query passed in must be of that type). They
 * then add fields proven non-null by filter or join conditions, by function nullability traits, or
 * by COUNT-like aggregates, and drop or remap fields where joins, unions or expansions can bring
 * in NULLs. Condition analysis (inferFromCondition and setNotNull) and expression analysis
 * (isNotNull) both read NullablePropagationTrait from the function signatures.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import static com.aliyun.odps.compiler.function.NotNullInferenceStrategy.ALL;
import static com.aliyun.odps.compiler.function.NotNullInferenceStrategy.ANY;
import static com.aliyun.odps.compiler.function.NotNullInferenceStrategy.NONE;
import static com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall.Stage.Deduplicate;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.NotNullConstraint;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullablePropagationTrait;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.OdpsSemiJoinType;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalBufferOperator;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalGroupedTopNFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalMaterialize;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUniquenessValidator;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.SingleRel;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.ImmutableBitSet.Builder;
import org.apache.calcite.util.Pair;

/**
 * Metadata handler whose public notNullableFields overloads are dispatched by node class; every
 * returned bit index is a position in the node's own output row type.
 */
public class OdpsRelMdNullables
    implements MetadataHandler<OdpsMetadata.Nullables> {
    /**
     * Registers this handler so that the Nullables metadata method is resolved by reflection
     * against the overloads below.
     */
    public static final RelMetadataProvider SOURCE =
        ReflectiveRelMetadataProvider.reflectiveSource(
            Types.lookupMethod(OdpsMetadata.Nullables.class, "notNullableFields"), new OdpsRelMdNullables());

    @Override
    public MetadataDef<OdpsMetadata.Nullables> getDef() {
        return OdpsMetadata.Nullables.DEF;
    }

    /**
     * Fallback for nodes without a dedicated overload: a field counts as non-null only when its
     * declared type is not nullable, so nothing is inferred from the node's semantics.
     */
    public ImmutableBitSet notNullableFields(RelNode r, RelMetadataQuery mq) {
        ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        List<RelDataTypeField> fieldList = r.getRowType().getFieldList();

        for (int i = 0; i < fieldList.size(); i++) {
            if (!fieldList.get(i).getType().isNullable()) {
                builder.set(i);
            }
        }

        return builder.build();
    }

    /**
     * Operators that keep their input row layout and values report exactly their input's set
     * through inherit.
     */
    public ImmutableBitSet notNullableFields(TableSink r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(AdhocSink r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalStreamlineRead r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalStreamlineWrite r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalSort r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalBufferOperator r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalMaterialize r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalGroupedTopNFilter r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    public ImmutableBitSet notNullableFields(OdpsPhysicalUniquenessValidator r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    /**
     * Rows that pass the filter satisfy the condition, so any field the condition forces to be
     * non-null is added to the input's set.
     */
    public ImmutableBitSet notNullableFields(Filter r, RelMetadataQuery mq) {
        ImmutableBitSet.Builder builder = inherit(r, mq).rebuild();

        RexNode condition = r.getCondition();
        inferFromCondition(condition, builder);

        return builder.build();
    }

    /**
     * Each projected expression is judged on its own against the input's set, so output bit i
     * refers to projection i.
     */
    public ImmutableBitSet notNullableFields(Project r, RelMetadataQuery mq) {
        r.getCluster().getTypeFactory();
        ImmutableBitSet input = inherit(r, mq);
        return isNotNulls(r.getProjects(), input, r.getCluster());
    }

    /**
     * Each row of the input is emitted once per projection list, so a field is non-null only if it
     * is non-null in every list; projects.get(0) assumes at least one list exists.
     */
    public ImmutableBitSet notNullableFields(OdpsExpand r, RelMetadataQuery mq) {
        ImmutableBitSet input = inherit(r, mq);

        r.getCluster().getTypeFactory();
        List<List<RexNode>> projects = r.getProjects();

        Builder builder = isNotNulls(projects.get(0), input, r.getCluster()).rebuild();
        for (int i = 1; i < projects.size(); i++) {
            builder.intersect(isNotNulls(projects.get(i), input, r.getCluster()));
        }

        return builder.build();
    }

    /**
     * A union output field is non-null only when it is non-null in every branch, hence the
     * intersection; with a single input that input's set is returned as is.
     */
    public ImmutableBitSet notNullableFields(Union r, RelMetadataQuery mq) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        List<RelNode> inputs = r.getInputs();

        Builder builder = omq.notNullableFields(inputs.get(0)).rebuild();
        for (int i = 1; i < inputs.size(); i++) {
            ImmutableBitSet input = omq.notNullableFields(inputs.get(i));
            builder.intersect(input);
        }

        return builder.build();
    }

    public ImmutableBitSet notNullableFields(Spool r, RelMetadataQuery mq) {
        return inherit(r, mq);
    }

    /**
     * Non-builtin Odps table functions are treated as opaque and report no non-null fields.
     */
    public ImmutableBitSet notNullableFields(TableFunctionScan r, RelMetadataQuery mq) {
        if (r.getCall() instanceof RexCall) {
            SqlOperator op = ((RexCall) r.getCall()).getOperator();
            if (op instanceof OdpsSqlFunction) {
                if (!((OdpsSqlFunction) op).isBuiltin()) {
                    return ImmutableBitSet.of();
                }
            }
        }

        // Without column mappings there is no way to tie output columns to input columns, so
        // nothing is inferred.
        if (r.getColumnMappings() == null) {
            return ImmutableBitSet.of();
        }

        Builder builder = ImmutableBitSet.builder();
        List<ImmutableBitSet> inputs = r.getInputs().stream()
            .map(((OdpsRelMetadataQuery) mq)::notNullableFields)
            .collect(Collectors.toList());

        // An output column is marked when the input column it maps from is non-null in that input;
        // for example a mapping (input 0, column 2 to output 5) sets bit 5 if bit 2 is in input
        // 0's set.
        for (RelColumnMapping columnMapping : r.getColumnMappings()) {
            if (inputs.get(columnMapping.iInputRel).get(columnMapping.iInputColumn)) {
                builder.set(columnMapping.iOutputColumn);
            }
        }

        return builder.build();
    }

    /**
     * Window functions, matched by upper-cased name on builtin aggregates, that never return NULL.
     */
    private static final Set<String> NOT_NULL_WINDOWS =
        ImmutableSet.of("COUNT", "ROW_NUMBER", "RANK", "DENSE_RANK");

    /**
     * Window output keeps all input fields first and appends one field per window call, in group
     * order and then call order.
     */
    public ImmutableBitSet notNullableFields(Window r, RelMetadataQuery mq) {
        ImmutableBitSet input = inherit(r, mq);
        Builder builder = null;

        // offset starts right after the input fields; with 4 input fields, the first call's output
        // is field 4 and the next is field 5.
        int offset = r.getInput().getRowType().getFieldCount();
        for (Window.Group group : r.groups) {
            for (Window.RexWinAggCall call : group.aggCalls) {
                SqlOperator agg = call.getOperator();
                if (agg instanceof OdpsSqlAggFunction &&
                    ((OdpsSqlAggFunction) agg).isBuiltin() &&
                    NOT_NULL_WINDOWS.contains(agg.getName().toUpperCase())) {
                    if (builder == null) {
                        // The builder is created only when a call qualifies, so the input's set is
                        // returned unchanged in the common case.
                        builder = input.rebuild();
                    }

                    builder.set(offset);
                }
                ++offset;
            }
        }

        return builder != null ? builder.build() : input;
    }

    /**
     * Builds the set from scratch because aggregate output reorders fields: group keys first, then
     * one field per aggregate output.
     */
    public ImmutableBitSet notNullableFields(AbstractAggregate r, RelMetadataQuery mq) {
        ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        ImmutableBitSet input = inherit(r, mq);

        // Group key i comes from input field groups.get(i); for example group set {3, 7} maps
        // input bit 7 to output bit 1.
        List<Integer> groups = r.getGroupSet().asList();
        for (int i = 0; i < groups.size(); i++) {
            if (input.get(groups.get(i))) {
                builder.set(i);
            }
        }

        // Pattern "select count(c1), count(distinct c1) from t1 ..."
        // should not report COUNT() as non-nullable.
        if (!r.isLastStage() &&
            r.getAggCallList().stream().filter(AggregateCall::isDistinct).count() > 1) {
            // $inner = SELECT COUNT(c1) FROM t; COUNT(c1) should not deemed as nullable; but
            // the $outer = SELECT $inner.$f0, COUNT(DISTINCT $inner.$f0) ... should deem COUNT() as nullable.
            return builder.build();
        }

        // Aggregate outputs start at getGroupCount(); lineageOf maps each output position back to
        // the call that produced it.
        List<OdpsAggregateCall> calls = r.getAggCallList();
        for (int i = r.getGroupCount(); i < r.getRowType().getFieldCount(); ++ i) {
            AbstractAggregate.Lineage lineage = r.lineageOf(i);
            assert lineage.callIndex != null;

            OdpsAggregateCall call = calls.get(lineage.callIndex);
            // Ignore count(distinct) since it would be unnecessary as it has already in group keys.
            if (call.getStage() == Deduplicate)
                continue;

            // Builtin COUNT returns zero rather than NULL for empty or all-NULL input, so its
            // output is non-null; the cast assumes every aggregation here is an
            // OdpsSqlAggFunction.
            SqlAggFunction aggregation = call.getAggregation();
            if (((OdpsSqlAggFunction) aggregation).isBuiltin() &&
                aggregation.getName().equalsIgnoreCase("COUNT")) {
                builder.set(i);
            }
        }

        return builder.build();
    }

    /**
     * Walks the join items in order while keeping a single builder over the concatenated fields of
     * all inputs, including semi-joined ones, which are removed from the layout at the end.
     */
    public ImmutableBitSet notNullableFields(OdpsMultiJoin r, RelMetadataQuery mq) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        Builder builder = omq.notNullableFields(r.getInput(0)).rebuild();
        boolean hasSemiJoin = false;
        OffsetMapper mapper = null;

        // offset is the position of the current item's first field in the concatenated layout; it
        // advances even past semi-join inputs.
        int offset = r.getInput(0).getRowType().getFieldCount();
        List<OdpsJoinItem> joinItems = r.getJoinItems();
        for (OdpsJoinItem joinItem : joinItems) {
            OdpsSemiJoinType semiJoinType = joinItem.getSemiJoinType();
            // Once a semi-join item has been seen and a later item contributes fields, positions
            // must be shifted left at the end to drop the semi-join columns.
            if (hasSemiJoin && semiJoinType == null) {
                mapper = new OffsetMapper(r);
            }

            switch (joinItem.getJoinType()) {
                case INNER:
                case SEMI:
                    // Inner and semi joins only emit rows where these conditions hold, so fields
                    // they force to be non-null stay non-null in the output.
                    inferFromConditions(joinItem.getLeftFilter(), builder);
                    inferFromConditions(joinItem.getNonEqualExprs(), builder);
                    // A regular inner join adds the right input's own non-null fields, shifted to
                    // their position after offset.
                    if (semiJoinType == null) {
                        for (Integer f : omq.notNullableFields(r.getInput(joinItem.getParent()))) {
                            builder.set(offset + f);
                        }
                        inferFromConditions(joinItem.getRightFilter(), builder);
                    } else {
                        // For semi-join items, bits at or past offset would refer to columns that
                        // are not emitted, so the set is cut back to fields before this input.
                        if (joinItem.getNonEqualExprs() != null) {
                            builder.intersect(ImmutableBitSet.range(offset));
                        }
                    }
                    // A matched equality (not null-safe) cannot hold when either side is NULL, so
                    // its left side is non-null; the right side is marked only for regular joins.
                    for (OdpsJoinItem.EqualExprs equalExpr : joinItem.getEqualExprs()) {
                        if (equalExpr.isComparingNulls()) {
                            continue;
                        }
                        setNotNull(equalExpr.getLeftReference(), builder);
                        if (semiJoinType == null) {
                            setNotNull(equalExpr.getRightReference(), builder);
                        }
                    }
                    break;
                // Left and anti joins keep earlier bits unchanged and add nothing from the right
                // input, whose fields may be NULL.
                case ANTI:  // consider as LEFT JOIN
                case LEFT:
                    break;
                case RIGHT:
                    // Reset all inherited bits; the fields before this input may become NULL.
                    builder = omq.notNullableFields(r.getInput(joinItem.getParent()))
                        .shift(offset).rebuild();
                    break;
                // Any other join type, such as a full outer join, can null out every side, so all
                // bits are cleared.
                default:
                    builder = ImmutableBitSet.builder();
                    break;
            }

            // With 3 fields in input 0 and a 2-field semi input at item 1, item 2's fields start
            // at offset 5.
            offset += r.getInput(joinItem.getParent()).getRowType().getFieldCount();
            if (semiJoinType != null) {
                hasSemiJoin = true;
            }
        }

        ImmutableBitSet bitSet = builder.build();
        // Remapping applies only when a regular item follows a semi-join item; a trailing
        // semi-join item leaves the bits unchanged.
        return mapper != null ? mapper.map(bitSet) : bitSet;
    }

    private void inferFromConditions(List<RexNode> conditions, Builder builder) {
        for (RexNode conjunction : conditions) {
            inferFromCondition(conjunction, builder);
        }
    }

    /**
     * Marks fields that must be non-null for the condition to be TRUE; a bare input reference is a
     * boolean column, and a NULL value would not evaluate to TRUE.
     */
    private void inferFromCondition(RexNode condition, Builder builder) {
        if (condition instanceof RexInputRef) {
            builder.set(((RexInputRef) condition).getIndex());
            return;
        }

        if (!(condition instanceof RexCall)) {
            return;
        }

        RexCall call = (RexCall) condition;
        if (!(call instanceof OdpsRexCall)) {
            return;
        }

        // Only Odps calls are analysed; IS NOT NULL marks its operand, or the operands the
        // operand's function forces non-null.
        if (call.getKind() == SqlKind.IS_NOT_NULL) {
            setNotNull(call.getOperands().get(0), builder);
            return;
        }

        if (call.getKind() == SqlKind.AND) {
            for (RexNode operand : call.getOperands()) {
                inferFromCondition(operand, builder);
            }
            return;
        }

        // For OR, a field is non-null only if every branch forces it, so the per-branch sets are
        // intersected; for (a > 0 OR a < b) only a is kept, and an empty intersection stops early.
        if (call.getKind() == SqlKind.OR) {
            Builder orBuilder = null;
            for (RexNode operand : call.getOperands()) {
                Builder opBuilder = ImmutableBitSet.builder();
                inferFromCondition(operand, opBuilder);
                if (orBuilder == null) {
                    orBuilder = opBuilder;
                } else {
                    orBuilder.intersect(opBuilder.build());
                }
                if (orBuilder.isEmpty()) {
                    return;
                }
            }

            assert orBuilder != null;
            builder.addAll(orBuilder.build());
            return;
        }

        // Other calls are handled through their parameter nullability traits; calls without a
        // function signature add nothing.
        Function fun = ((OdpsRexCall) call).getOdpsFunction();
        if (fun == null || fun.getSignature() == null) {
            return;
        }

        setNotNulls(fun.getSignature().getParametersInfo().getParameters(),
                    call.getOperands(), builder);
    }

    private void setNotNulls(List<RexNode> keys, Builder builder) {
        for (RexNode key : keys) {
            setNotNull(key, builder);
        }
    }

    /**
     * For each parameter whose trait propagates nullability, a non-null call result implies its
     * operands are non-null; the last parameter also covers any extra variadic operands.
     */
    private void setNotNulls(List<FunctionParameterInfo> parameters,
                             List<RexNode> operands,
                             Builder builder) {
        for (int i = 0; i < parameters.size(); ++i) {
            NullablePropagationTrait trait =
                parameters.get(i).getValueTrait(NullablePropagationTrait.class);
            if (trait == null) {
                continue;
            }

            if (trait.propagateNullable() == NONE) {
                continue;
            }

            // For a 2-parameter signature called with 5 operands, parameter 1 covers operands 1
            // through 4, and parameter 0 covers only operand 0.
            int end = i == parameters.size() - 1 ? operands.size() - 1 : i;
            Builder intersect = null;
            for (int j = i; j <= end; ++j) {
                // ANY means a NULL in any operand makes the result NULL, so each operand in range
                // must be non-null.
                if (trait.propagateNullable() == ANY) {
                    setNotNull(operands.get(j), builder);
                } else if (trait.propagateNullable() == ALL) {
                    Builder opBuilder = ImmutableBitSet.builder();
                    setNotNull(operands.get(j), opBuilder);
                    if (intersect == null) {
                        intersect = ImmutableBitSet.builder();
                    }
                    intersect.intersect(opBuilder.build());
                    if (intersect.isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks a directly referenced field, or recurses through the call's parameter traits to find
     * which fields an Odps function call needs to be non-null.
     */
    private void setNotNull(RexNode key, Builder builder) {
        if (key instanceof RexInputRef) {
            builder.set(((RexInputRef) key).getIndex());
        }

        if (!(key instanceof RexCall)) {
            return;
        }

        RexCall call = (RexCall) key;
        if (!(call instanceof OdpsRexCall)) {
            return;
        }

        Function fun = ((OdpsRexCall) call).getOdpsFunction();
        if (fun == null || fun.getSignature() == null) {
            return;
        }

        setNotNulls(fun.getSignature().getParametersInfo().getParameters(),
                    call.getOperands(), builder);
    }

    /**
     * Output bit i is set when projection i is provably non-null given the input's non-null set.
     */
    private ImmutableBitSet isNotNulls(List<RexNode> projects, ImmutableBitSet input, RelOptCluster cluster) {
        Builder builder = ImmutableBitSet.builder();
        for (int i = 0; i < projects.size(); ++i) {
            if (isNotNull(projects.get(i), input, cluster)) {
                builder.set(i);
            }
        }

        return builder.build();
    }

    /**
     * Decides non-nullness recursively: declared non-null types, input references from the input's
     * set, CASTs through their operand, and Odps calls through their signature traits.
     */
    private boolean isNotNull(RexNode rexNode, ImmutableBitSet input, RelOptCluster cluster) {
        if (!rexNode.getType().isNullable()) {
            return true;
        }

        if (rexNode instanceof RexInputRef) {
            return input.get(((RexInputRef) rexNode).getIndex());
        }

        if (!(rexNode instanceof RexCall)) {
            return false;
        }

        RexCall call = (RexCall) rexNode;
        SqlOperator operator = call.getOperator();

        // CAST is checked before the Odps-call test, so a plain Calcite CAST is still analysed.
        if (operator == SqlStdOperatorTable.CAST) {
            // A CAST is not-null when its operand is.
            return isNotNull(call.getOperands().get(0), input, cluster);
        }

        if (!(call instanceof OdpsRexCall)) {
            return false;
        }

        Function fun = ((OdpsRexCall) call).getOdpsFunction();
        if (fun == null || fun.getSignature() == null) {
            return false;
        }

        FunctionSignature sig = ((OdpsRexCall) call).getOdpsFunction().getSignature();
        FunctionParameterInfo ret = sig.getReturnType();

        // A NotNullConstraint on the return type makes the call non-null whatever its operands
        // are.
        if (ret.getValueTrait(NotNullConstraint.class) != null) {
            return true;
        }

        // Under the legacy type system, BIGINT and DOUBLE results stay nullable unless the return
        // trait's propagateNotNullable is NO_MIN_VALUE, in which case the parameter checks decide.
        if (OdpsRelContext.getInstance(cluster).getConfig().isLegacyTypeSystem()) {
            SqlTypeName typeName = call.getType().getSqlTypeName();
            if (typeName == SqlTypeName.BIGINT || typeName == SqlTypeName.DOUBLE) {
                NullablePropagationTrait prop = ret.getValueTrait(NullablePropagationTrait.class);
                if (prop != null && prop.propagateNotNullable() == NotNullInferenceStrategy.NO_MIN_VALUE) {
                    // NO_MIN_VALUE propagation: fall through to the parameter checks below.
                } else {
                    // In case BIGINT/DOUBLE, by default, the return type is deemed nullable.
                    return false;
                }
            }
        }

        // Stays false unless some ALL-style parameter sees a non-null operand, so calls whose
        // parameters have no traits come out nullable.
        boolean notNull = false;

        List<FunctionParameterInfo> parameters = sig.getParametersInfo().getParameters();
        for (int i = 0; i < parameters.size(); ++i) {
            NullablePropagationTrait trait = parameters.get(i).getValueTrait(NullablePropagationTrait.class);
            if (trait == null) {
                continue;
            }

            // Same range rule as setNotNulls: the last parameter covers all remaining operands.
            int end = i == parameters.size() - 1 ? call.getOperands().size() - 1 : i;
            for (int j = i; j <= end; ++j) {
                boolean paramNotNull = isNotNull(call.getOperands().get(j), input, cluster);
                if (!paramNotNull) {
                    // A possibly NULL operand makes the result nullable when any NULL propagates
                    // (ANY) or when every operand must be non-null (ALL).
                    if (trait.propagateNullable() == ANY ||
                        trait.propagateNotNullable() == ALL) {
                        return false;
                    }
                } else {
                    // With ANY, one non-null operand suffices; with ALL, a non-null result is kept
                    // as a candidate while the later operands are checked.
                    if (trait.propagateNotNullable() == ANY) {
                        return true;
                    }
                    if (trait.propagateNotNullable() == ALL) {
                        notNull = true;
                    }
                }
            }
        }

        return notNull;
    }

    /**
     * Single-input operators read their input's set; the cast requires the query to be an
     * OdpsRelMetadataQuery.
     */
    private ImmutableBitSet inherit(SingleRel r, RelMetadataQuery mq) {
        return ((OdpsRelMetadataQuery) mq).notNullableFields(r.getInput());
    }

    /**
     * Converts bit positions in the concatenated join layout, which includes semi-join inputs,
     * into positions in the actual output row, which leaves those inputs out.
     */
    private static class OffsetMapper {
        private final List<Pair<Integer, Integer>> indexMaps;

        OffsetMapper(OdpsMultiJoin r) {
            ImmutableList.Builder<Pair<Integer, Integer>> indexMaps = ImmutableList.builder();

            // offset1 tracks positions in the full layout and offset2 those in the output layout;
            // each semi-join input adds a boundary paired with the shift already built up before
            // it.
            int offset1 = r.getInput(0).getRowType().getFieldCount();
            int offset2 = offset1;
            for (OdpsJoinItem joinItem : r.getJoinItems()) {
                RelNode input = r.getInput(joinItem.getParent());
                if (joinItem.getSemiJoinType() != null) {
                    // semi-join inputs add no output fields
                    indexMaps.add(Pair.of(offset1, offset2 - offset1));
                } else {
                    offset2 += input.getRowType().getFieldCount();
                }

                offset1 += input.getRowType().getFieldCount();
            }
            // The final pair covers fields after the last semi-join input; with a 3-field input 0,
            // a 2-field semi item and a 4-field item, the pairs are (3, 0) and (9, -2).
            indexMaps.add(Pair.of(offset1, offset2 - offset1));
            this.indexMaps = indexMaps.build();
        }

        /**
         * Bits are visited in ascending order, so the mapping iterator only ever moves forward.
         */
        public ImmutableBitSet map(ImmutableBitSet bitSet) {
            Iterator<Pair<Integer, Integer>> iterator = indexMaps.iterator();
            Pair<Integer, Integer> mapping = iterator.next();

            Builder builder = ImmutableBitSet.builder();
            for (Integer bit : bitSet) {
                // A bit takes the shift of the first pair whose boundary is above it; with the
                // pairs above, bit 6 passes boundary 3 and maps to 4.
                while (mapping != null && bit >= mapping.getKey()) {
                    mapping = iterator.next();
                }

                assert mapping != null;
                builder.set(bit + mapping.getValue());
            }

            return builder.build();
        }
    }
}
