/*
 * Rewrites Project over Filter over a scan of a table with a row id, treating the row id as the
 * last scan field. A narrow scan reads only the filter's columns plus the row id, the filter is
 * re-pointed at it, and an OdpsLogicalMaterialize then adds the other projected columns by their
 * table column positions. The top project is rewritten against the materialize output and keeps
 * the original row type. Two index maps link the steps: mapping takes old scan fields to narrow
 * scan fields, and newMapping extends it to the materialize output.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalMaterialize;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

// Rewrites Project-Filter-TableScan (with row id) into a scan of only the filter columns,
// followed by a LogicalMaterialize that fetches the remaining projected columns by row id
public class TableScanFilterLMRule extends OdpsRelOptRule {
  public static final TableScanFilterLMRule INSTANCE = new TableScanFilterLMRule();

  TableScanFilterLMRule() {
    super(operand(Project.class, Convention.NONE, (Project r) -> true,
            operand(Filter.class, Convention.NONE, (Filter r) -> true,
                    operand(TableScan.class, Convention.NONE, (TableScan r) -> {
                      OdpsRelOptTable table = (OdpsRelOptTable) r.getTable();
                      return table.getTable().hasRid();
                    }, any()))), "TableScanFilterLMRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsLogicalProject project = call.rel(0);
    OdpsLogicalFilter filter = call.rel(1);
    OdpsLogicalTableScan tableScan = call.rel(2);

    RexBuilder rexBuilder = project.getCluster().getRexBuilder();

    // Both bit sets hold old scan field indexes that the expressions reference.
    ImmutableBitSet filterBitSet = getInputBitSet(Lists.newArrayList(filter.getCondition()));
    ImmutableBitSet projectBitSet = getInputBitSet(project.getProjects());

    // mapping filter columnId to newTableScan target columnId
    Map<Integer, Integer> mapping = Maps.newHashMap();

    // 需要filter的列已经过 列剪枝 了，则退出
    if (filterBitSet.cardinality() + 1 == tableScan.getRowType().getFieldCount()) {
      // Example: scan fields (a, b, ROW__ID) with the filter reading a and b gives 2 + 1 == 3, so
      // a narrow scan would equal the current one.
      return;
    }

    int newIndex = 0;
    List<Integer> newProjects = Lists.newArrayList();
    List<Integer> oldProjects = ((OdpsRelOptTable)tableScan.getTable()).getProjects();
    // Filter columns are renumbered densely in ascending order; filter on fields 1 and 4 gives
    // mapping {1→0, 4→1}, and newProjects translates them to the table's own column positions.
    for (Integer index : filterBitSet) {
      mapping.put(index, newIndex);
      newIndex++;
      newProjects.add(oldProjects.get(index));
    }

    // add ROW__ID
    int ridIndex = tableScan.getRowType().getFieldCount() - 1;
    newProjects.add(oldProjects.get(ridIndex));

    RelOptTable newOptTable = ((OdpsRelOptTable)tableScan.getTable()).transform(newProjects, rexBuilder);
    RelNode newTableScan = OdpsLogicalTableScan.create(tableScan.getCluster(), newOptTable);

    // Sized from the old scan width to the narrow width; only filter columns are mapped.
    Mappings.TargetMapping refMapping =
            Mappings.target(new IntFunction<Integer>() {
              @Override
              public Integer apply(int i) {
                return mapping.get(i);
              }
            }, filter.getInput().getRowType().getFieldCount(), mapping.size());
    RexVisitor<RexNode> shuttle = new RexPermuteInputsShuttle(refMapping, filter.getInput());

    RexNode filterCondition = filter.getCondition().accept(shuttle);
    RelNode newFilter = call.builder().push(newTableScan).filter(filterCondition).build();

    // Filter columns keep their narrow positions in the materialize output.
    Map<Integer, Integer> newMapping = Maps.newHashMap(mapping);
    ImmutableBitSet projectExceptFilter = projectBitSet.except(filterBitSet);
    List<Integer> materializeColumns = getMaterializeColumns(projectExceptFilter, tableScan);
    RelDataTypeFactory.FieldInfoBuilder builder =
            project.getCluster().getTypeFactory().builder();

    // Copies the narrow fields except the trailing row id, which is re-added last.
    for (int i = 0; i < newFilter.getRowType().getFieldCount() - 1; ++i) {
      builder.add(newFilter.getRowType().getFieldList().get(i));
    }

    // Extra columns start where the narrow row id stood; with filter {1, 4} and project {0, 1, 4}
    // the output is (f1, f4, f0, ROW__ID) and newMapping is {1→0, 4→1, 0→2, rid→3}.
    int newColumnIndex = newFilter.getRowType().getFieldCount() - 1;
    for (Integer index : projectExceptFilter) {
      builder.add(tableScan.getRowType().getFieldList().get(index));
      newMapping.put(index, newColumnIndex);
      newColumnIndex++;
    }

    // add ROW__ID
    builder.add(tableScan.getRowType().getFieldList().get(ridIndex));
    newMapping.put(ridIndex, newColumnIndex);

    RelDataType materializeRowType = builder.build();
    OdpsLogicalMaterialize materialize = OdpsLogicalMaterialize.create(newFilter, materializeColumns, materializeRowType);

    refMapping = Mappings.target(new IntFunction<Integer>() {
      @Override
      public Integer apply(int i) {
        return newMapping.get(i);
      }
    }, filter.getInput().getRowType().getFieldCount(), materialize.getRowType().getFieldCount());
    // The filter's row type matches the scan's, so old scan indexes resolve against it.
    shuttle = new RexPermuteInputsShuttle(refMapping, filter);

    List<RexNode> newRexNodes = Lists.newArrayListWithExpectedSize(project.getProjects().size());
    for (RexNode rexNode : project.getProjects()) {
      newRexNodes.add(rexNode.accept(shuttle));
    }
    OdpsLogicalProject newTopProject = OdpsLogicalProject.create(
            materialize, newRexNodes,
            project.getRowType()
    );
    call.transformTo(newTopProject);
  }

  /**
   * Turns scan field indexes into table column positions through the scan's project list, in
   * ascending order, matching the order the columns are appended to the materialize row type.
   */
  private List<Integer> getMaterializeColumns(ImmutableBitSet columns, OdpsLogicalTableScan tableScan) {
    List<Integer> tableScanProjects = ((OdpsRelOptTable)tableScan.getTable()).getProjects();

    List<Integer> materializeColumns = Lists.newArrayList();

    for (Integer index : columns) {
      materializeColumns.add(tableScanProjects.get(index));
    }

    return materializeColumns;
  }

  /**
   * Returns the union of input indexes referenced by all the given expressions.
   */
  private ImmutableBitSet getInputBitSet(List<RexNode> rexNodes) {
    RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
    for (RexNode rexNode : rexNodes) {
      rexNode.accept(inputFinder);
    }

    return inputFinder.inputBitSet.build();
  }
}
