/*
 * Prunes the columns a table scan reads down to those the Project above it needs, and registers a
 * narrower scan plus a rewritten Project as an equivalent plan. apply first gathers the
 * scan-output positions the Project references and widens them where needed: dynamic partition
 * predicates are rebased onto the table, and range-clustered keys are kept together. It then
 * collects nested-field paths to prune inside complex columns. When fewer columns are kept, or
 * some nested path exists, the table is transformed to the kept column list. The Project's input
 * references are then rewritten through the table's column indexes into positions of the new scan.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.FieldPathExtractor;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.mapping.Mappings;

public class OdpsProjectTableScanTransposeRule extends OdpsRelOptRule {

  public static final OdpsProjectTableScanTransposeRule INSTANCE =
      new OdpsProjectTableScanTransposeRule();

  /**
   * Matches a Project of any subclass in Convention.NONE whose input is an OdpsLogicalTableScan,
   * also in NONE, with any inputs below it.
   */
  public OdpsProjectTableScanTransposeRule() {
    super(operand(
              Project.class, Convention.NONE, rel -> true,
              operand(OdpsLogicalTableScan.class, Convention.NONE, rel -> true,
                      any())),
          "OdpsProjectTableScanTransposeRule");
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Project project = call.rel(0);
    TableScan scan = call.rel(1);

    apply(call, project, scan);
  }

  protected void apply(RelOptRuleCall call, Project project, TableScan scan) {
    // InputFinder accumulates every input index touched by every project expression into one bit
    // set, so after the loop projectBitSet holds the scan-output positions the Project reads.
    final RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
    OptimizerConfig config = OdpsRelContext.getInstance(project.getCluster()).getConfig();
    for (RexNode project0 : project.getProjects()) {
      project0.accept(inputFinder);
    }
    ImmutableBitSet projectBitSet = inputFinder.inputBitSet.build();

    OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
    List<RexNode> partitionPreds = table.getPartitionPreds();
    // The predicate is only rewritten when it holds a dynamic parameter and refers to some scan
    // column that the Project drops. Such references are turned into pattern field refs against
    // the table, so they stay valid once those columns leave the scan's row type.
    if (partitionPreds != null && OdpsRelOptUtils.containsDynamicParam(partitionPreds)) {
      RexNode predicate =
          OdpsRexUtil.composeConjunction(project.getCluster().getRexBuilder(), partitionPreds,
                                               false);
      ImmutableBitSet predicateBitSet = OdpsRelOptUtils.bits(predicate);
      ImmutableBitSet bitSet = predicateBitSet.except(projectBitSet);
      if (!bitSet.isEmpty()) {
        predicate = predicate.accept(OdpsRelOptUtils.shuttleToRexPatternFieldRef(table));
        partitionPreds = ImmutableList.of(predicate);
        table = table.copy(partitionPreds);
      }
    }

    // For a range-distributed table the cluster key is the distribution keys plus the fields of
    // the first collation. If the Project reads any one of them, all of them stay in the scan. For
    // example, keys {0,2} with projected {2,5} gives {0,2,5}, while projected {5} alone stays {5}.
    if (table.getInternalDistribution().getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
      ImmutableBitSet clusterKeyBitSet = ImmutableBitSet.of(table.getInternalDistribution().getKeys());
      for (RelFieldCollation fieldCollation : table.getInternalCollationList().get(0)
          .getFieldCollations()) {
        clusterKeyBitSet = clusterKeyBitSet.union(ImmutableBitSet.of(fieldCollation.getFieldIndex()));
      }
      if (projectBitSet.intersects(clusterKeyBitSet)) {
        projectBitSet = projectBitSet.union(clusterKeyBitSet);
      }
    }
    Map<Integer, FieldNode> bottomNestedColumnPaths =
        getNestedColumnPaths(config, (OdpsLogicalProject) project,
                                   projectBitSet, table);

    int projectSize = projectBitSet.cardinality();
    // Nothing is produced when every scan column is kept and no nested path was found, because the
    // new plan would match the old one.
    if (projectSize < table.getProjects().size()
        || !bottomNestedColumnPaths.isEmpty()) {
      List<Integer> tableProjects = new ArrayList<>();
      // Iterating the bit set in ascending order turns each kept scan position into its underlying
      // table column. For example, with table projects [0,2,5,7] and projectBitSet {1,3},
      // tableProjects becomes [2,7].
      for (Integer bitset : projectBitSet) {
        tableProjects.add(table.getProjects().get(bitset));
      }

      final List<Integer> finalProject = tableProjects;
      // Maps a table column index to its position in tableProjects, or -1 when it is not kept. The
      // source range is the field count of the original table row type, and the target range is
      // the number of kept columns. With [2,7], column 7 maps to 1.
      Mappings.TargetMapping refMapping = Mappings.target(
          new IntFunction<Integer>() {
            public Integer apply(int i) {
              return finalProject.indexOf(i);
            }
          },
          ((OdpsRelOptTable) scan.getTable()).getTableRowType().getFieldCount(),
          tableProjects.size());

      RexBuilder rexBuilder = call.builder().getRexBuilder();

      RelOptTable newOptTable = table.transform(tableProjects, bottomNestedColumnPaths, rexBuilder);
      RelNode relTableScan = OdpsLogicalTableScan.create(scan.getCluster(), newOptTable);

      // Each input ref r is rewritten as table column getProjects().get(r), then placed through
      // refMapping. For example, $3 becomes column 7 and then $1. fixUp then aligns the rewritten
      // expressions with the field types of the new scan's row type.
      List<RexNode> newProjectExpList =
          OdpsRexUtil.fixUp(rexBuilder,
                                  shuttleList(project.getProjects(),table,
                                              ((OdpsRelOptTable) scan.getTable()).getTableRowType(),
                                              rexBuilder, refMapping),
                                  RelOptUtil.getFieldTypeList(newOptTable.getRowType()));

      // The output field names of the original Project are kept, so the replacement has the same
      // row type names as the matched node.
      RelNode newProject =
          OdpsRelOptUtils.strip(call.builder().push(relTableScan).
              project(newProjectExpList, project.getRowType().getFieldNames()).build());
      call.transformTo(newProject);
    }
  }

  /**
   * Returns nested-field paths keyed by column position in the pruned scan. The map is empty
   * unless nested pruning is enabled and the storage format supports it.
   */
  private Map<Integer, FieldNode> getNestedColumnPaths(
      OptimizerConfig config, OdpsLogicalProject project, ImmutableBitSet projectBitSet,
      OdpsRelOptTable table) {
    Map<Integer, FieldNode> bottomNestedColumnPaths = Maps.newHashMap();
    StorageDescriptor sd = table.getTable().getStorageDescriptor();
    if (config.enableStorageNestedColumnPrune() && OdpsRelOptUtils
        .isFormatSupportNestedColumnPrune(config, sd)) {
      // Collect the nested column paths from Calc. Project.
      Map<Integer, FieldNode> nestedColumnPaths = project.getNestedColumnPaths();
      if (nestedColumnPaths != null && !nestedColumnPaths.isEmpty()) {
        for (Map.Entry<Integer, FieldNode> entry : nestedColumnPaths.entrySet()) {
          int outputField = entry.getKey();
          FieldNode fieldNode = entry.getValue();
          RexNode projectRexNode = project.getProjects().get(outputField);
          // Only plain input refs are carried over. indexOf gives the rank of the referenced scan
          // position within projectBitSet, which is its new column index. For example, with {1,3},
          // $3 maps to key 1.
          if (projectRexNode instanceof RexInputRef) {
            int bottomOutputField =
                projectBitSet.indexOf(((RexInputRef) projectRexNode).getIndex());
            bottomNestedColumnPaths.put(bottomOutputField, fieldNode);
          }
        }
      }

      // Extract and refine the nested column paths from input fields if possible.
      Map<Integer, FieldNode>
          extractedColumnPaths =
          FieldPathExtractor.extract(project.getProjects());
      // Paths extracted from the project expressions are added last, so for the same column they
      // replace any path taken from the Project's own nested-path map.
      for (Map.Entry<Integer, FieldNode> entry : extractedColumnPaths.entrySet()) {
        bottomNestedColumnPaths.put(projectBitSet.indexOf(entry.getKey()), entry.getValue());
      }
    }

    return bottomNestedColumnPaths;
  }

  private List<RexNode> shuttleList(List<RexNode> rexNodeList,
                                          OdpsRelOptTable odpsRelOptTable, RelDataType dataType,
                                          RexBuilder rexBuilder,
                                          Mappings.TargetMapping refMapping) {
    List<RexNode> newRexNodeList = new ArrayList<>();
    if (rexNodeList != null && rexNodeList.size() > 0) {
      for (RexNode rexNode : rexNodeList) {
        newRexNodeList.add(rexNode.accept(
            shuttle(odpsRelOptTable, dataType, rexBuilder, refMapping)));
      }
    }
    return newRexNodeList;
  }

  /**
   * Builds the ref rewriter used by shuttleList. A ref's new type is that of its table column in
   * the original table row type, and its new index is that column's target in the mapping.
   */
  private static RexShuttle shuttle(final OdpsRelOptTable odpsRelOptTable,
                                          final RelDataType dataType,
                                          RexBuilder inRexBuilder,
                                          final Mappings.TargetMapping prjtMapping) {
    final RexBuilder rexBuilder = inRexBuilder;
    return new RexShuttle() {
      public RexNode visitInputRef(RexInputRef ref) {
        return rexBuilder.makeInputRef(
            dataType.getFieldList().get(odpsRelOptTable.getProjects().get(ref.getIndex())).getType(),
            prjtMapping.getTarget(odpsRelOptTable.getProjects().get(ref.getIndex())));
      }
    };
  }

}
