/*
 * Pushes a set of referenced output column positions down a relational plan, turning them at each
 * operator into its input's positions and adding the columns that operator reads itself, such as
 * equality keys of join and filter conditions, group keys, distribution keys and window partition
 * keys. Each handler asks the OdpsRelMetadataQuery for the same metadata on its inputs, so the
 * walk goes down to table scans, where positions become table column indexes and are recorded with
 * mergeReferenceColumns. Every handler returns true; the recorded columns on the tables are the
 * real result. The handlers cast the query to OdpsRelMetadataQuery, so callers must pass that
 * type.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.MultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Aggregate;
import org.apache.calcite.rel.core.Exchange;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.SetOp;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.metadata.CyclicMetadataException;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsRelMdTableReferenceColumns
          implements MetadataHandler<OdpsMetadata.TableReferenceColumns> {

    /**
     * Handle for reference(ImmutableBitSet) on the metadata interface; the reflective provider
     * dispatches it to the overload here that best matches the node's runtime class.
     */
    private static final Method METHOD_REFERENCE_COLUMNS =
            Types.lookupMethod(
                    OdpsMetadata.TableReferenceColumns.class,
                    "reference",
                    ImmutableBitSet.class);

    public static final RelMetadataProvider SOURCE =
            ReflectiveRelMetadataProvider.reflectiveSource(
                    METHOD_REFERENCE_COLUMNS,
                    new OdpsRelMdTableReferenceColumns());

    @Override
    public MetadataDef<OdpsMetadata.TableReferenceColumns> getDef() {
        return OdpsMetadata.TableReferenceColumns.DEF;
    }

    /**
     * Fallback for node types without their own overload: the walk stops here, so no column below
     * such a node is recorded.
     */
    public Boolean reference(RelNode rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        return true;
    }

    /**
     * Requested outputs that are aggregate results are mapped to the input columns those calls
     * read, and all group keys are added whatever the parent asked for, because grouping reads
     * them.
     */
    public Boolean reference(Aggregate rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
        OdpsRelMdUtils.setAggChildKeys(keys, rel, childKey);

        ImmutableBitSet inputKeys = childKey.build();
        inputKeys = rel.getGroupSet().union(inputKeys);

        omq.tableReferenceColumns(rel.getInput(), inputKeys);

        return true;
    }

    /**
     * Join: columns of the condition's equalities are added to the requested ones in the combined
     * left+right index space, then split by range; e.g. left with 3 fields, right with 2, all keys
     * {1,4} gives left {1} and right {4} shifted by -3, i.e. {1}.
     */
    public Boolean reference(Join rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        RelNode left = rel.getLeft();
        RelNode right = rel.getRight();

        List<RexNode> list = ImmutableList.of(rel.getCondition());

        ImmutableBitSet findBitSet = findKey(list);
        ImmutableBitSet allKeys = findBitSet.union(keys);

        int leftFieldCnt = left.getRowType().getFieldCount();
        omq.tableReferenceColumns(rel.getLeft(), allKeys.intersect(ImmutableBitSet.range(0, leftFieldCnt)));

        ImmutableBitSet rightBitSet = allKeys.intersect(ImmutableBitSet.range(leftFieldCnt, leftFieldCnt + right.getRowType().getFieldCount()))
                  .shift(-leftFieldCnt);
        omq.tableReferenceColumns(rel.getRight(), rightBitSet);


        return true;
    }

    /**
     * Each requested output position selects one projection expression, and every input column
     * that expression reads is requested; e.g. projects [$2, $0+$1] with keys {1} requests {0,1},
     * while unrequested projections add nothing.
     */
    public Boolean reference(Project rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        final List<RexNode> projects = rel.getProjects();

        final ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        for (int key : keys) {
            final RexNode rexNode = projects.get(key);
            builder.addAll(OdpsRelOptUtils.bits(rexNode));
        }

        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), builder.build());

        return true;
    }

    /**
     * Only columns that stand alone on one side of an equality are added; columns used in other
     * predicates, such as $1 > 5, are not.
     */
    public Boolean reference(Filter rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        ImmutableBitSet singleKeys = findKey(ImmutableList.of(rel.getCondition()));
        omq.tableReferenceColumns(rel.getInput(), singleKeys.union(keys));

        return true;
    }

    /**
     * Distribution keys are added because the exchange reads them to route rows.
     */
    public Boolean reference(Exchange rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        List<Integer> clusterKey = rel.getDistribution().getKeys();
        omq.tableReferenceColumns(rel.getInput(), keys.union(ImmutableBitSet.of(clusterKey)));

        return true;
    }

    /**
     * Every input of a set operation gets the same positions, since all inputs line up column by
     * column with the output.
     */
    public Boolean reference(SetOp rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        for (RelNode input : rel.getInputs()) {
            omq.tableReferenceColumns(input, keys);
        }

        return true;
    }

    public Boolean reference(Sort rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);

        return true;
    }

    /**
     * Requested outputs are mapped back through the column mappings; mappings that point at or
     * past the input's field count are dropped, and outputs with no mapping request nothing.
     */
    public Boolean reference(TableFunctionScan rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        assert rel.getInputs().size() == 1;
        final int inputFieldCnt;
        inputFieldCnt = getInputFieldCount(rel);

        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (RelColumnMapping columnMapping : rel.getColumnMappings()) {
            if (columnMapping.iInputColumn < inputFieldCnt) {
                map.put(columnMapping.iOutputColumn, columnMapping.iInputColumn);
            }
        }
        List<Integer> inputKeys = Lists.newArrayList();
        for (int key : keys) {
            Integer inputIndex = map.get(key);
            if (inputIndex != null) {
                inputKeys.add(inputIndex);
            }
        }
        omq.tableReferenceColumns(rel.getInputs().get(0), ImmutableBitSet.of(inputKeys));
        return true;
    }

    /**
     * The output row is the input's columns followed by the fields each wrapped function produces,
     * so the input width is the total minus the function fields; e.g. 7 output fields with
     * functions giving 2 and 1 fields means 4 input columns.
     */
    private int getInputFieldCount(TableFunctionScan functionScan) {
        RexCall rexCall = (RexCall) functionScan.getCall();
        assert rexCall.getOperator() instanceof OdpsSqlFunction.WrapApplySqlFunction;
        Iterable<RexNode> calls = ((OdpsSqlFunction.WrapApplySqlFunction) rexCall.getOperator()).getFunctions();
        int totalField = 0;
        for (RexNode tmpRexNode : calls) {
            totalField += tmpRexNode.getType().getFieldCount();
        }
        return functionScan.getRowType().getFieldCount() - totalField;
    }

    /**
     * Leaf: scan positions become table column indexes through the table's projects list; columns
     * of variable-size types are recorded even when not requested, e.g. projects [5,2,7], keys {0}
     * and field 2 a string type records {5,7}.
     */
    public Boolean reference(TableScan rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) rel.getTable();

        OdpsTable table = odpsRelOptTable.getTable();

        List<Integer> projects = ((OdpsRelOptTable) rel.getTable()).getProjects();

        final ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        for (Ord<RelDataTypeField> field : Ord.zip(rel.getRowType().getFieldList())) {
            if (OdpsStatsUtils.isVariableSizeType(field.e.getType().getSqlTypeName()) || keys.get(field.i)) {
                builder.set(projects.get(field.i));
            }
        }
        table.mergeReferenceColumns(builder.build());

        return true;
    }

    /**
     * Same scheme as the Aggregate overload, but the child keys come from
     * OdpsRelMdDistinctRowCount.setAggChildKeys.
     */
    public Boolean reference(AbstractAggregate rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        ImmutableBitSet.Builder childKey = ImmutableBitSet.builder();
        OdpsRelMdDistinctRowCount.setAggChildKeys(keys, rel, childKey);
        final ImmutableBitSet finalKey = rel.getGroupSet().union(childKey.build());
        omq.tableReferenceColumns(rel.getInput(), finalKey);
        return true;
    }

    /**
     * The join filter and every outer join condition are split into conjuncts so findKey sees each
     * equality, then the combined key set is sliced per input by a running offset.
     */
    public Boolean reference(MultiJoin rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        List<RexNode> rexList = new ArrayList<RexNode>();
        RelOptUtil.decomposeConjunction(rel.getJoinFilter(), rexList);
        for (RexNode r : rel.getOuterJoinConditions()) {
            RelOptUtil.decomposeConjunction(r, rexList);
        }

        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;

        ImmutableBitSet keyUnionJoinKeys = keys.union(findKey(rexList));
        // E.g. inputs with 2, 3 and 4 fields have ranges [0,2), [2,5) and [5,9); key 6 reaches the
        // third input as position 1.
        int offset = 0;
        for (Ord<RelNode> input : Ord.zip(rel.getInputs())) {
            int fieldCnt = input.e.getRowType().getFieldCount();
            ImmutableBitSet range = ImmutableBitSet.range(offset, offset + fieldCnt);
            ImmutableBitSet inputBitSet = keyUnionJoinKeys.intersect(range).shift(-offset);
            omq.tableReferenceColumns(input.e, inputBitSet);
            offset += fieldCnt;
        }

        return true;
    }

    /**
     * Collects, at any depth in the given expressions, each column that is the only input
     * reference on one side of an EQUALS call.
     */
    private ImmutableBitSet findKey(List<RexNode> rexNodes) {
        KeyShuffle shuttle = new KeyShuffle(true);

        RexUtil.apply(shuttle, rexNodes, null);

        return shuttle.getKeys();
    }

    /**
     * Keys build up across every call visited; findKey makes a fresh instance each time, so
     * nothing carries over between queries.
     */
    private class KeyShuffle extends RexVisitorImpl<Void> {

        private ImmutableBitSet keys = ImmutableBitSet.of();

        protected KeyShuffle(boolean deep) {
            super(deep);
        }

        @Override
        public Void visitCall(RexCall call) {
            // E.g. $0 = $3 + $4 adds {0}, while the right side is skipped because it reads two
            // columns.
            if (call.getOperator().kind == SqlKind.EQUALS) {
                ImmutableBitSet leftBitSet = RelOptUtil.InputFinder.bits(call.getOperands().get(0));
                ImmutableBitSet rightBitSet = RelOptUtil.InputFinder.bits(call.getOperands().get(1));
                if (leftBitSet.cardinality() == 1) {
                    keys = keys.union(leftBitSet);
                }

                if (rightBitSet.cardinality() == 1) {
                    keys = keys.union(rightBitSet);
                }
            }
            // Calling super visits the operands, so equalities nested in AND, OR or other calls
            // are also found.
            return super.visitCall(call);
        }

        public ImmutableBitSet getKeys() {
            return keys;
        }
    }

    public Boolean reference(OdpsMultiJoin rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        // 传入的keys实际上是本节点root key
        // 处理的时候需要区分每个join表 rowType 取交集部分
        int offset = 0;
        int nthInput = 0;
        for (RelNode input : rel.getInputs()) {
            int fieldCnt = input.getRowType().getFieldCount();
            // 最左连接
            if (nthInput == 0) {
                // The leftmost input starts at offset 0, so its keys need no shift; its join keys
                // come from the parent join keys.
                ImmutableBitSet tempKey = OdpsRelOptUtils.bits(rel.getLeftMostParentJoinKeys());
                omq.tableReferenceColumns(rel.getInput(0), tempKey.union(keys.intersect(ImmutableBitSet.range(offset, offset + fieldCnt))));
            } else {
                // 当前input填充的对应join key
                ImmutableBitSet tempKey = OdpsRelOptUtils.bits(rel.getJoinItems().get(nthInput - 1).getJoinKeys());
                // This input's join keys are unioned before the shift, so they are read as
                // positions in the combined row, like the requested keys.
                omq.tableReferenceColumns(rel.getInput(nthInput),
                    tempKey.union(keys.intersect(ImmutableBitSet.range(offset, offset + fieldCnt))).shift(-offset));
            }
            // Offset is the start position of the next input in the combined row.
            offset += input.getRowType().getFieldCount();
            nthInput++;
        }
        return true;
    }

    /**
     * Streamline read and write, sinks and spool keep their input's row layout, so the keys pass
     * through unchanged.
     */
    public Boolean reference(OdpsPhysicalStreamlineRead rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);
        return true;
    }

    public Boolean reference(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);
        return true;
    }

    public Boolean reference(TableSink rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);
        return true;
    }

    public Boolean reference(AdhocSink rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);
        return true;
    }

    /**
     * Keys at or past the input's width are window function outputs and are dropped; e.g. a
     * 4-field input with keys {1,5} keeps {1}, and each group's partition keys are added.
     */
    public Boolean reference(Window rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
        builder.addAll(keys.intersect(ImmutableBitSet.range(rel.getInput().getRowType().getFieldCount())));
        for (Window.Group group : rel.groups) {
            builder.addAll(group.keys);
        }
        omq.tableReferenceColumns(rel.getInput(), builder.build());
        return true;
    }

    public Boolean reference(Spool rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getInput(), keys);
        return true;
    }

    /**
     * The walk continues into the root of the plan this scan wraps, with the same positions.
     */
    public Boolean reference(
              AbstractQueryableTableScan rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        final OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        omq.tableReferenceColumns(rel.getRoot(), keys);
        return true;
    }

    /**
     * Keys are expected to be empty here, so each input gets an empty set; it is still visited so
     * scans below record their variable-size columns.
     */
    public Boolean reference(VirtualRoot rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        assert keys.isEmpty();
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        int offset = 0;
        for (Ord<RelNode> ord : Ord.zip(rel.getInputs())) {
            final int fieldCnt = ord.e.getRowType().getFieldCount();
            final ImmutableBitSet inputBitSet = ImmutableBitSet.range(offset, offset + fieldCnt);
            omq.tableReferenceColumns(ord.e, keys.intersect(inputBitSet).shift(-offset));
            offset += ord.e.getRowType().getFieldCount();
        }
        return true;
    }

    /**
     * If the subset has a best plan only that one is followed; otherwise every member rel is
     * visited.
     */
    public Boolean reference(RelSubset rel, RelMetadataQuery mq, ImmutableBitSet keys) {
        OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) mq;
        if (rel.getBest() != null) {
            omq.tableReferenceColumns(rel.getBest(), keys);
            return true;
        }
        for (RelNode input : rel.getRels()) {
            try {
                // A cyclic metadata exception from a rel already under evaluation is swallowed so
                // the remaining alternatives are still visited.
                omq.tableReferenceColumns(input, keys);
            }
            catch (CyclicMetadataException e) {
                // ignore
            }
        }
        return true;
    }
}
