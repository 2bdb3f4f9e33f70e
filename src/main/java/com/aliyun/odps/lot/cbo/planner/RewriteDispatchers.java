/*
 * Rewrites physical plan nodes through a set of Dispatcher implementations, each of whose dispatch
 * method receives a node, its ordinal and its parent, and returns the node, a replacement, or
 * null. The stateless dispatchers are shared static instances. The adaptive-shuffle and
 * first-nth-value dispatchers keep fields between calls, so factory methods hand out a fresh
 * instance each time. The rewrites insert sorts or identity projects, prune or split table sinks
 * for dynamic partitions, mark sorted aggregates under semi joins, and choose between conditional
 * plan paths.
 */
package com.aliyun.odps.lot.cbo.planner;

import alsario.odps.pot.Sortby;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.planner.Rewriters.Dispatcher;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterProducer;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalConditionalTreeAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSort;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.mapping.Mappings;

public class RewriteDispatchers {

  public final static Dispatcher NONPROJECT_AGGREGATE = new NonProjectAggregateDispatcher();

  public final static Dispatcher NONPROJECT_UNIONROOT = new NonProjectUnionRootDispatcher();

  public final static Dispatcher TREE_AGGREGATION = new TreeAggregationDispatcher();

  public final static Dispatcher NESTED_CONDITIONAL_MAP_JOIN = new NestedConditionalMapJoinDispatcher();

  public final static Dispatcher DYNAMIC_PARTITION_SCHEMA = new DynamicPartitionSchemaDispacher();

  /**
   * Returns a new instance on each call because the dispatcher keeps a set of visited sinks. It is
   * an instance method because the returned class is an inner class and needs an enclosing
   * RewriteDispatchers.
   */
  public Dispatcher getDynamicPartitionSplitFirstNthValueDispacher() {
    return new DynamicPartitionSplitFirstNthValueDispacher();
  }

  public final static Dispatcher TABLESINK_ZORDER_BY = new TableSinkZorderByDispatcher();

  /**
   * Returns a new instance on each call because the dispatcher carries its noContinue field from
   * one dispatch call to the next.
   */
  public static Dispatcher tableSinkAdaptiveShuffleDispatcher() {
    return new TableSinkAdaptiveShuffleDispatcher();
  }

  private static class TableSinkZorderByDispatcher implements Dispatcher{
    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalVirtualNode) {
        return node;
      }
      if (node instanceof OdpsPhysicalTableSink) {
        OdpsPhysicalTableSink tableSink = (OdpsPhysicalTableSink) node;
        if(tableSink.getZorderCols() == null || tableSink.getZorderCols().isEmpty()) {
          return node;
        }
        List<OdpsRelFieldCollation> fields = Lists.newArrayList();
        for (RexNode col : tableSink.getZorderCols()) {
          // Each z-order column must be a plain input reference, and its index names a field of
          // the sink's input.
          assert col instanceof RexInputRef;
          int fieldIndex = ((RexInputRef)col).getIndex();
          // Every key is ascending with the platform default null direction, so z-order columns $2
          // and $0 give the collation [2 ASC, 0 ASC].
          RelFieldCollation.Direction direction = RelFieldCollation.Direction.ASCENDING;
          RelFieldCollation.NullDirection nullDirection = OdpsRelFieldCollation.odpsDefaultNullDirection(direction);
          OdpsRelFieldCollation field = new OdpsRelFieldCollation(fieldIndex, direction, nullDirection);
          fields.add(field);
        }
        RelCollation collation = OdpsRelCollations.of(fields);
        // The two nulls leave the sort with no offset and no fetch, so every row passes through
        // the sort.
        OdpsPhysicalSort sort = OdpsPhysicalSort.create(tableSink.getInput(), collation, null, null, Sortby.SortBy.SortMode.ZORDER);
        // The copy keeps the sink's traits and changes only its input, which is now the new sort.
        return tableSink.copy(tableSink.getTraitSet(), ImmutableList.<RelNode>of(sort));
      }
      return null;
    }
  }

  /**
   * Finds a conditional map join that has another conditional map join beneath it and replaces the
   * outer one with its path at index 1.
   */
  private static class NestedConditionalMapJoinDispatcher implements Dispatcher {
    /**
     * Counts conditional map joins in a subtree and stops counting once it has seen two.
     */
    private static class CMJVisitor extends RelVisitor {

      private enum MET_CMJ {NONE, ONCE, TWICE}
      ;

      private MET_CMJ containCMJ = MET_CMJ.NONE;

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        // Once two joins have been counted, the visitor stops descending into the rest of the
        // tree.
        if (containCMJ == MET_CMJ.TWICE) {
          return;
        }
        // The visitor does not descend through a streamline read, so joins below that boundary are
        // not counted.
        if (node instanceof OdpsPhysicalStreamlineRead) {
          return; // 不看subquery里面的CMJ
        }
        // The node passed to go is counted as well, so TWICE means the root join plus at least one
        // nested join.
        if (node instanceof OdpsPhysicalConditionalMapJoin) {
          switch (containCMJ) {
          case NONE:
            containCMJ = MET_CMJ.ONCE;
            break;
          case ONCE:
            containCMJ = MET_CMJ.TWICE;
            break;
          case TWICE:
            // This case cannot run because the check at the top of visit returns before any
            // counting once TWICE is reached.
            throw new IllegalStateException("Should not reach here!");
          default:
            break;
          }
        }
        super.visit(node, ordinal, parent);
      }

      public boolean isContainCMJ() {
        return containCMJ == MET_CMJ.TWICE;
      }
    }

    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalConditionalMapJoin) {
        CMJVisitor visitor = new CMJVisitor();
        visitor.go(node);
        // If contain twice CMJ then remove outside cmj
        if (visitor.isContainCMJ()) {
          return ((OdpsPhysicalConditionalMapJoin)node).getPaths().get(1);
        }
      }
      return node;
    }
  }

  /**
   * Put a Project on top of a SortedAggregate that has no deduplicate or partial aggregate calls
   */
  private static class NonProjectAggregateDispatcher implements Dispatcher {
    /**
     * Wraps a sorted aggregate in an identity project. Every other node is returned unchanged.
     */
    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (!(node instanceof OdpsPhysicalSortedAggregate)) {
        return node;
      }

      AbstractAggregate agg = (AbstractAggregate) node;

      // Any call in the Deduplicate, Partial_1 or Partial_2 stage leaves the aggregate unwrapped.
      // With no aggregate calls, the loop falls through and the aggregate gets wrapped.
      for (AggregateCall aggCall : agg.getAggCallList()) {
        OdpsAggregateCall odpsCall = (OdpsAggregateCall)aggCall;

        switch (odpsCall.getStage()) {
        case Deduplicate:
        case Partial_1:
        case Partial_2: {
          return node;
        }
        }
      }

      // 父节点已经是Project时不再添加新的Project
      if (parent != null && parent instanceof Project) {
        return node;
      }

      RexBuilder builder = node.getCluster().getRexBuilder();
      // Builds refs $0 through $n-1 over the aggregate, so the project keeps the row type
      // unchanged. Lists.transform returns a lazy view over the field list.
      List<RexNode> projects = Lists.transform(node.getRowType().getFieldList(), input -> {
        return (RexNode) builder.makeInputRef(node, input.getIndex());
      });
      RelDataType type = node.getRowType();

      return OdpsPhysicalProject.create(node, projects, type);
    }
  }

  private static class NonProjectUnionRootDispatcher implements Dispatcher {
    @Override
    public RelNode dispatch(RelNode union, int ordinal, RelNode parent) {
      if (union instanceof Union && parent == null) {
        RexBuilder builder = union.getCluster().getRexBuilder();
        List<RexNode> projects = Lists.transform(
            union.getRowType().getFieldList(),
            input -> builder.makeInputRef(union, input.getIndex()));
        // The project is built over a copy of the union with the same traits and inputs, not over
        // the original instance.
        RelNode newUnion = union.copy(union.getTraitSet(), union.getInputs());
        return OdpsPhysicalProject.create(newUnion, projects, newUnion.getRowType());
      }
      return null;
    }
  }

  private static class TreeAggregationDispatcher implements Dispatcher {
    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      // The rewrite runs only when the config value is exactly "force". Any other value, including
      // null, returns the node unchanged.
      OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();
      String treeAggConfig = config.get("odps.optimizer.cbo.rule.enable.tree.agg");

      if (!Objects.equals("force", treeAggConfig)) {
        return node;
      }

      if (!(node instanceof AbstractAggregate)) {
        return node;
      }

      AbstractAggregate aggregate = (AbstractAggregate) node;
      if (isPartial(aggregate)) {
        return node;
      }

      // The required shape, top to bottom, is a non-partial aggregate, a streamline read, a
      // streamline write, and a hash aggregate that is not its last stage.
      if (!(node.getInput(0) instanceof OdpsPhysicalStreamlineRead)) {
        return node;
      }

      OdpsPhysicalStreamlineRead streamlineRead = (OdpsPhysicalStreamlineRead) node.getInput(0);
      if (!(streamlineRead.getInput() instanceof OdpsPhysicalStreamlineWrite)) {
        return node;
      }

      OdpsPhysicalStreamlineWrite streamlineWrite = (OdpsPhysicalStreamlineWrite) streamlineRead.getInput();
      if (!(streamlineWrite.getInput() instanceof AbstractAggregate)) {
        return node;
      }

      if (!(streamlineWrite.getInput() instanceof OdpsPhysicalHashAggregate)) {
        return node;
      }

      if ((((OdpsPhysicalHashAggregate) streamlineWrite.getInput()).isLastStage())) {
        return node;
      }

      OdpsPhysicalConditionalTreeAggregate conditionalTreeAggregate = new OdpsPhysicalConditionalTreeAggregate(
          streamlineRead, streamlineWrite, (AbstractAggregate) node);

      // The value here is always "force", so it is neither "true" nor "optional". The
      // tree-aggregation path is returned in place of the conditional node.
      if (!(Objects.equals("true", treeAggConfig) || Objects.equals("optional", treeAggConfig))) {
        return conditionalTreeAggregate.getTreeAggPath();
      } else {
        return conditionalTreeAggregate;
      }
    }

    /**
     * Only Partial_1 and Partial_2 count as partial here. Deduplicate calls do not, which differs
     * from the stage check in NonProjectAggregateDispatcher.
     */
    private boolean isPartial(AbstractAggregate agg) {
      for (AggregateCall aggregateCall: agg.getAggCallList()) {
        OdpsAggregateCall call = (OdpsAggregateCall) aggregateCall;
        if (call.getStage() == OdpsAggregateCall.Stage.Partial_1 || call.getStage() == OdpsAggregateCall.Stage.Partial_2) {
          return true;
        }
      }
      return false;
    }
  }

  private static class DynamicPartitionSchemaDispacher implements Dispatcher{

    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsPhysicalVirtualNode) {
        List<RelNode> newInputs = Lists.newArrayList();
        for (int i = 0; i < node.getInputs().size(); i ++) {
          newInputs.add(dispatch(node.getInput(i), i, node));
        }
        return OdpsPhysicalVirtualNode.create(newInputs);
      }
      if (node instanceof OdpsPhysicalTableSink) {
        return adjustForDynamicPartition((OdpsPhysicalTableSink) node);
      } else if (node instanceof OdpsPhysicalAdhocSink) {
        return node;
      } else if (node instanceof DynamicFilterProducer){
        return node;
      }
      return null;
    }

    /**
     * When a dynamically partitioned insert sink has more projects than table columns plus dynamic
     * partition columns, this prunes its input down to exactly those columns. It then renumbers
     * the partition spec and the traits to match.
     */
    private RelNode adjustForDynamicPartition(OdpsPhysicalTableSink tableSink) {
      OdpsRelOptTable relOptTable = (OdpsRelOptTable) tableSink.getTable();
      if (tableSink.getPartition() == null || relOptTable.isUpdateStream() || relOptTable.isDeleteStream()) { // dynamic partitioning only supports insert mode
        return tableSink;
      }

      OdpsRelOptPartition odpsRelOptPartition = (OdpsRelOptPartition) tableSink.getPartition();
      int dynamicPartitionColumnCount = odpsRelOptPartition.getDynamicPartitionSpec().size();

      int staticColumnCount = relOptTable.getTable().getTableInternal().getSchema().getColumns().size();

      assert staticColumnCount <= tableSink.getProjects().size();

      // For example, a table with 3 columns and 1 dynamic partition column is left alone when the
      // sink has 4 projects. With 6 projects, projects 0–2 and project 5 are kept.
      if (dynamicPartitionColumnCount + staticColumnCount >= tableSink.getProjects().size()) {
        return tableSink;
      }

      List<RexNode> projects = Lists.newArrayList();
      List<String> fieldNames = Lists.newArrayList();
      List<String> inputFieldNames = tableSink.getInput().getRowType().getFieldNames();
      RexBuilder rexBuilder = tableSink.getCluster().getRexBuilder();

      Map<Integer, Integer> mapping = Maps.newHashMap();
      int columnCount = 0;
      // The leading staticColumnCount projects are the table columns. Each one must be an input
      // reference. The mapping records each input index against its new position, and a repeated
      // index keeps only its last position.
      for (int i = 0; i < staticColumnCount; i ++ ) {
        RexNode rexNode = tableSink.getProjects().get(i);
        assert rexNode instanceof RexInputRef;
        projects.add(rexNode);
        int index = ((RexInputRef) rexNode).getIndex();
        fieldNames.add(inputFieldNames.get(index));
        mapping.put(index, columnCount);
        columnCount ++;
      }

      for (int i = 0; i < dynamicPartitionColumnCount; i ++) {
        // Dynamic partition columns are taken from the tail of the projects, so with 6 projects
        // and 1 dynamic column this reads index 5.
        RexNode rexNode = tableSink.getProjects().get(tableSink.getProjects().size() - dynamicPartitionColumnCount + i);
        assert rexNode instanceof RexInputRef;
        projects.add(rexNode);
        int index = ((RexInputRef) rexNode).getIndex();
        fieldNames.add(inputFieldNames.get(index));
        mapping.put(index, columnCount);
        columnCount ++;
      }

      // prune
      OdpsPhysicalProject project = OdpsPhysicalProject.create(tableSink.getInput(), projects, fieldNames);

      // permute
      Mappings.TargetMapping targetMapping = Mappings.target(mapping, tableSink.getInput().getRowType().getFieldCount(),
          project.getRowType().getFieldCount());
      RexPermuteInputsShuttle shuttle = new RexPermuteInputsShuttle(targetMapping);

      // The project already carries the right columns in the right order, so the sink's new
      // projects are identity references over it.
      List<RexNode> newProjects = Lists.newArrayList();
      for (int i = 0; i < project.getRowType().getFieldCount(); i ++ ) {
        newProjects.add(rexBuilder.makeInputRef(project.getRowType(), i));
      }

      Map<String, Object> newDynamicPartitionSpec = Maps.newHashMap();
      for (Map.Entry<String, Object> dp : odpsRelOptPartition.getDynamicPartitionSpec().entrySet()) {
        assert dp.getValue() instanceof RexInputRef;
        // Each dynamic partition value is rewritten through the mapping, so $7 in the example
        // above becomes $3.
        RexNode shuttledRexNode = ((RexInputRef) dp.getValue()).accept(shuttle);
        newDynamicPartitionSpec.put(dp.getKey(), shuttledRexNode);
      }

      // The partition name and the static spec carry over, and the three trailing arguments are
      // null.
      RelOptPartition newRelOptPartition = OdpsRelOptPartition.create(tableSink.getPartition().getPartition(), tableSink.getPartition().getStaticPartitionSpec(),
          newDynamicPartitionSpec, null, null, null);

      return OdpsPhysicalTableSink.create(project,
          RelTraitSetUtil.apply(tableSink.getTraitSet(), targetMapping),
          tableSink.getTable(), newRelOptPartition, tableSink.getStats(), tableSink.isOverwrite(), newProjects,
          tableSink.getZorderCols(), tableSink.getOriginId());
    }
  }

  private static class TableSinkAdaptiveShuffleDispatcher implements Dispatcher {
    /**
     * Holds the input of the last streamline write that was rewritten. When a later call receives
     * that same instance, checked by identity, it returns null once and clears the field.
     */
    private RelNode noContinue = null;

    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (noContinue == node) {
        noContinue = null;
        return null;
      }

      if (node instanceof VirtualRoot) {
        return node;
      }

      if (node instanceof OdpsPhysicalTableSink) {

        OdpsPhysicalTableSink sink = (OdpsPhysicalTableSink)node;

        RelOptPartition partition = sink.getPartition();
        if (null != partition) {
          Map<String, Object> dynPart =partition.getDynamicPartitionSpec();
          // A sink with a non-empty dynamic partition spec returns null.
          if (dynPart != null && !dynPart.isEmpty()) {
            return null;
          }
        }

        assert sink.getTable() instanceof OdpsRelOptTable;
        OdpsRelOptTable table = (OdpsRelOptTable)sink.getTable();

        // A sink whose table requires any distribution other than ANY returns null.
        if (!table.getTable().getRequiredDistribution().getType().equals(RelDistribution.Type.ANY)) {
          return null;
        }

        return node;
      }

      if (node instanceof OdpsPhysicalProject) {

        // A project passes only when every one of its expressions is simple.
        if (((OdpsPhysicalProject) node).getProjects().stream().allMatch(this::simpleProj)) {
          return node;
        } else {
          return null;
        }
      }

      if (node instanceof OdpsPhysicalStreamlineRead) {
        return node;
      }

      if (node instanceof OdpsPhysicalStreamlineWrite) {
        OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite)node;

        // The new write keeps this same input instance, so recording it here is what lets the
        // identity check at the top of dispatch match it later.
        noContinue = sw.getInput();

        // Every field of the write is copied except the shuffle type, which is set to ADAPTIVE.
        return OdpsPhysicalStreamlineWrite.create(
            sw.getInput(),
            sw.getDistribution(),
            sw.getCollation(),
            sw.getLimit(),
            sw.getOffset(),
            sw.getShuffleMode(),
            OptimizerConfig.ShuffleType.ADAPTIVE);
      }

      return null;
    }

    /**
     * Accepts an input reference, a literal, or a chain of casts that ends in one of these.
     * CAST(CAST($1)) passes, but $1 + 1 does not.
     */
    private boolean simpleProj(RexNode expr) {
      if (expr instanceof RexInputRef) {
        return true;
      }

      if (expr instanceof RexLiteral) {
        return true;
      }

      if (expr.isA(SqlKind.CAST)) {
        return simpleProj(((RexCall)expr).getOperands().get(0));
      }

      return false;
    }
  }

  public static final Dispatcher MARK_AGGREGATE = new MarkSortedAggregateDispatcher();

  private static class MarkSortedAggregateDispatcher implements Dispatcher{

    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      if (node instanceof OdpsMultiJoin) {
        OdpsMultiJoin join = (OdpsMultiJoin) node;
        for (int i = 1; i < join.getInputs().size(); i++) {
          // Join item i-1 describes input i, because input 0 is the leftmost side and has no join
          // item.
          if (join.getJoinItems().get(i - 1).getJoinType() == JoinRelType.SEMI) {
            // The parameter is reused as the running parent, which starts at the join itself.
            parent = node;
            RelNode curNode = node.getInput(i);
            int childIdx = i;
            // The walk follows only input 0 of each node. It stops at a non-deterministic filter
            // or project, or at any node of another type.
            while (!(curNode instanceof OdpsPhysicalSortedAggregate)) {
              if (curNode instanceof OdpsPhysicalFilter) {
                OdpsPhysicalFilter filter = (OdpsPhysicalFilter) curNode;
                RexNode condition = filter.getCondition();
                if (!RexUtil.isDeterministic(condition)) {
                  break;
                }
              } else if (curNode instanceof OdpsPhysicalProject) {
                OdpsPhysicalProject project = (OdpsPhysicalProject) curNode;
                boolean noNeedAdjust = false;
                List<RexNode> projectList = project.getProjects();
                for (RexNode expr : projectList) {
                  if (!RexUtil.isDeterministic(expr)) {
                    noNeedAdjust = true;
                    break;
                  }
                }
                if (noNeedAdjust) {
                  break;
                }
              } else {
                break;
              }
              parent = curNode;
              curNode = curNode.getInput(0);
              // After the first step down, the child always sits at index 0 of its parent.
              childIdx = 0;
            }
            if (curNode instanceof OdpsPhysicalSortedAggregate) {
              OdpsPhysicalSortedAggregate sortedAgg  = (OdpsPhysicalSortedAggregate) curNode;
              // The copy takes the aggregate's input, its hashAggregateCandidate value and true as
              // the third argument.
              RelNode rel = sortedAgg.copy(sortedAgg.getInput(), sortedAgg.hashAggregateCandidate(), true);
              // replaceInput changes the parent in place, so the multi join instance returned
              // below stays the same object.
              parent.replaceInput(childIdx, rel);
            }
          }
        }
      }
      return node;
    }

  }

  public class DynamicPartitionSplitFirstNthValueDispacher implements Dispatcher{

    /**
     * Records both the original sink and the new sink after a split, so neither one is split
     * again. Lookups use the nodes' equals and hashCode.
     */
    private Set<RelNode> visitedTableSink = Sets.newHashSet();

    @Override
    public RelNode dispatch(RelNode node, int ordinal, RelNode parent) {
      // A child that is split into a virtual node has its sinks flattened into this node. For any
      // other child, the original child is kept, and a non-null result that is not a virtual node
      // is dropped. If no child split, this returns null.
      if (node instanceof OdpsPhysicalVirtualNode) {
        boolean hasChange = false;
        List<RelNode> newInputs = Lists.newArrayList();
        for (int i = 0; i < node.getInputs().size(); i ++) {
          RelNode newInput = dispatch(node.getInput(i), i, node);
          if (newInput instanceof OdpsPhysicalVirtualNode) {
            newInputs.addAll(newInput.getInputs());
            hasChange = true;
          } else {
            newInputs.add(node.getInput(i));
          }
        }
        if (hasChange) {
          return OdpsPhysicalVirtualNode.create(newInputs);
        } else {
          return null;
        }
      }

      if ((node instanceof OdpsPhysicalTableSink) && !visitedTableSink.contains(node) && OdpsPhysicalTableSink.needDynamicPartition((OdpsPhysicalTableSink) node)) {
        return split((OdpsPhysicalTableSink) node);
      }
      return null;
    }

    private RelNode split(OdpsPhysicalTableSink tableSink) {
      // streamLineParent is whichever node sits directly above the streamline read: the sink's
      // project, or the sink itself.
      if (!(tableSink.getInput() instanceof OdpsPhysicalProject) && !(tableSink.getInput() instanceof OdpsPhysicalStreamlineRead)){
        return null;
      }
      RelNode streamLineParent;
      if (tableSink.getInput() instanceof OdpsPhysicalProject) {
        streamLineParent = tableSink.getInput();
      } else {
        streamLineParent = tableSink;
      }

      if (!(streamLineParent.getInput(0) instanceof OdpsPhysicalStreamlineRead) || !(streamLineParent.getInput(0).getInput(0) instanceof OdpsPhysicalStreamlineWrite)) {
        return null;
      }

      // get distribution trait, distribution key includes duplicated partition keys and random col;
      OdpsPhysicalStreamlineWrite slw = (OdpsPhysicalStreamlineWrite) streamLineParent.getInput(0).getInput(0);
      List<Integer> partitionKeys = Lists.newArrayList();

      // Only a hash distribution has keys to compare. Any other distribution stops the split.
      if (slw.getDistribution() instanceof RelHashDistribution) {
        partitionKeys.addAll(((RelHashDistribution) slw.getDistribution()).getKeys());
      } else {
        return null;
      }

      // Under DEFAULT shuffle the last key is the random column, so it is removed. For example,
      // keys [3, 5, 9] become [3, 5].
      if (slw.getShuffleType() == OptimizerConfig.ShuffleType.DEFAULT) {
        partitionKeys.remove(partitionKeys.size() - 1);
      }

      if (!isDynamicPartitionSLW(slw, partitionKeys, tableSink, streamLineParent)) {
        return null;
      }

      // first nth value rule
      RexBuilder rexBuilder = tableSink.getCluster().getRexBuilder();
      RelNode input = slw.getInput(0);
      List<RexInputRef> partitions = Lists.newArrayList();
      partitionKeys.forEach(key -> partitions.add(rexBuilder.makeInputRef(input, key)));
      OptimizerConfig config = OdpsRelContext.getInstance(tableSink.getCluster()).getConfig();
      // The threshold comes from config and is typed BIGINT, and it is passed as the first
      // argument: is_first_nth_value(threshold, p1, p2, …).
      RexNode threshrod = rexBuilder.makeLiteral(config.getDPReshuffleThreshold(), rexBuilder.getTypeFactory().createSqlType(SqlTypeName.BIGINT), false);
      // construct RexNode for is_first_nth_value()
      List<RexNode> parameters = Lists.newArrayList(threshrod);
      parameters.addAll(partitions);
      RexNode isFirstNthRexNode = rexBuilder.makeCall(OdpsSqlStdOperatorTable.IS_FIRST_NTH_VALUE, parameters);
      // construct a mid project, whose last column is is_first_nth_value
      List<RexNode> midProj = Lists.newArrayList();
      List<String> midProjFieldName = Lists.newArrayList();
      // The mid project copies every input column and appends the flag column, so an input with 4
      // fields puts the flag at index 4.
      for (int i = 0; i < input.getRowType().getFieldList().size(); i ++ ) {
        midProj.add(rexBuilder.makeInputRef(input, i));
        midProjFieldName.add(input.getRowType().getFieldNames().get(i));
      }
      midProj.add(isFirstNthRexNode);
      midProjFieldName.add("is_first_nth_value");
      OdpsPhysicalProject midProjectNode = OdpsPhysicalProject.create(input, midProj, midProjFieldName);
      RexNode isFirstNthFilter = rexBuilder.makeInputRef(midProjectNode, midProjectNode.getProjects().size() - 1);
      // Two filters over the same mid project divide the rows: one keeps rows where the flag is
      // true, the other keeps rows where it is NOT true.
      RelNode firstNthInput = OdpsPhysicalFilter.create(midProjectNode, isFirstNthFilter);
      RelNode notFirstNthInput = OdpsPhysicalFilter.create(midProjectNode, rexBuilder.makeCall(OdpsSqlStdOperatorTable.NOT, isFirstNthFilter));
      // The flag is dropped from the lists so that the projects built from them below return to
      // the input's original row type.
      midProj.remove(midProj.size() - 1);
      midProjFieldName.remove(midProjFieldName.size() - 1);

      // copy tablesink and its project top down onto the first nth value branch

      RelNode copyTableSink = copyTopDown(tableSink, streamLineParent, OdpsPhysicalProject.create(firstNthInput, midProj, midProjFieldName));
      if (copyTableSink == null) {
        return null;
      }
      assert copyTableSink instanceof OdpsPhysicalTableSink;
      // The direct branch has no shuffle, so its sink's distribution is set to ANY and its
      // collation to empty.
      RelNode noTraitTableSink = copyTableSink.copy(copyTableSink.getTraitSet().replace(RelDistributions.ANY).replace(RelCollations.EMPTY), copyTableSink.getInputs());

      //modify streamline write and tablesink
      slw.replaceInput(0, OdpsPhysicalProject.create(notFirstNthInput, midProj, midProjFieldName));

      // update origin id;
      assert tableSink.getOriginId() == null;
      // Both sinks get the same new origin id. The assert requires that the original sink had
      // none.
      int nextTsId = OdpsRelContext.getInstance(tableSink.getCluster()).generateNextTsId();
      tableSink.setOriginId(nextTsId);
      ((OdpsPhysicalTableSink)noTraitTableSink).setOriginId(nextTsId);
      visitedTableSink.add(tableSink);
      visitedTableSink.add(noTraitTableSink);

      OdpsRelContext.getInstance(tableSink.getCluster()).getConfig().set("odps.optimizer.dynamic.partition.is.first.nth.value.split.applied", "true");

      // The new direct sink comes first and the original sink second.
      return OdpsPhysicalVirtualNode.create(Lists.newArrayList(noTraitTableSink, tableSink));
    }

    /**
     * Copies each node from top down to down, giving down the replacement input. It returns null
     * if a node in the chain does not have exactly one input, or if down is never reached. For
     * example, sink → project with down = project gives copy(sink, copy(project, replace)).
     */
    private RelNode copyTopDown(RelNode top, RelNode down, RelNode replace) {
      if (top.getInputs().size() != 1) {
        return null;
      }
      if (top == down){
        return top.copy(top.getTraitSet(), Lists.newArrayList(replace));
      }
      RelNode newInput = copyTopDown(top.getInput(0), down, replace);
      if (newInput != null) {
        return top.copy(top.getTraitSet(), Lists.newArrayList(newInput));
      }
      return null;
    }

    private boolean isDynamicPartitionSLW(OdpsPhysicalStreamlineWrite slw, List<Integer> dynamicPartitionsFromSLW,
        OdpsPhysicalTableSink tableSink, RelNode streamLineParent) {
      // A limit other than -1 stops the split.
      if (slw.getLimit() != -1) {
        return false;
      }
      if (slw.getShuffleType() == OptimizerConfig.ShuffleType.DEFAULT) {
        // last distribution key;
        int distKey = slw.getDistribution().getKeys().get(slw.getDistribution().getKeys().size() - 1);
        // Under DEFAULT shuffle, the last distribution key must be a field of a project below the
        // write, with a name containing the random column prefix.
        if (!(slw.getInput() instanceof OdpsPhysicalProject) || !slw.getInput().getRowType().getFieldList().get(distKey).getKey().contains(OdpsPhysicalTableSink.OdpsDynamicPartitionReshuffleRule.RandomColNamePrefix)) {
          return false;
        }
      }
      // check if get dynamic partition reshuffle keys from both slw and project sink;
      List<Integer> dynamicPartitionsFromSink = Lists.newArrayList();
      // Collects the input indexes of the dynamic partition columns in the order of the spec's
      // keySet.
      for (String key : tableSink.getPartition().getDynamicPartitionSpec().keySet()) {
        Object value = tableSink.getPartition().getDynamicPartitionSpec().get(key);
        assert value instanceof RexInputRef;
        dynamicPartitionsFromSink.add(((RexInputRef)value).getIndex());
      }
      List<Integer> dynamicPartitionsFromProject = dynamicPartitionsFromSink;
      if (tableSink != streamLineParent) {
        assert streamLineParent instanceof OdpsPhysicalProject;
        dynamicPartitionsFromProject = Lists.newArrayList();
        for (Integer index : dynamicPartitionsFromSink) {
          RexNode exp = ((OdpsPhysicalProject)streamLineParent).getProjects().get(index);
          // Projects that are not plain references are skipped. That makes the list shorter, so
          // the size check below rejects it.
          if (exp instanceof RexInputRef) {
            dynamicPartitionsFromProject.add(((RexInputRef)exp).getIndex());
          }
        }
      }
      if (dynamicPartitionsFromProject.size() != dynamicPartitionsFromSLW.size()) {
        return false;
      }
      for (int i = 0; i < dynamicPartitionsFromProject.size(); i ++) {
        // The comparison is order-sensitive, so [2, 4] against [4, 2] fails.
        if (!dynamicPartitionsFromProject.get(i).equals(dynamicPartitionsFromSLW.get(i))) {
          return false;
        }
      }
      return true;
    }
  }
}
