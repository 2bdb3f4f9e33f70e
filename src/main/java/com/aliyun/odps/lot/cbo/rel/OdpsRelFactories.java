/*
 * Singleton factories that build this planner's logical relational nodes. Each one is a small
 * private or public class that passes its arguments to a node's static create method or
 * constructor. Rules and builders call these shared constants instead of creating nodes
 * themselves, so changing one constant changes every node of that kind they produce.
 * LOGICAL_BUILDER gathers the project, join, scan, filter, aggregate, values and sort factories
 * into one builder prototype. The nested interfaces at the bottom define the factory contracts.
 * Some implementations ignore or fill in default values for arguments such as hints, correlation
 * variables and skew infos.
 */
package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.DynamicFilterJoin;
import com.aliyun.odps.lot.cbo.rel.core.OdpsJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalQueryableTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSortExchange;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalTableSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalUserDefinedJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalSort;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableFunctionScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.google.common.collect.ImmutableList;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.CorrelationId;
import org.apache.calcite.rel.hint.RelHint;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.RelFactories;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rel.logical.LogicalExchange;
import org.apache.calcite.rel.logical.LogicalWindow;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.tools.RelBuilderFactory;
import org.apache.calcite.util.ImmutableBitSet;

/**
 * Holds only static constants and nested types; the private constructor stops anyone from creating
 * an instance.
 */
public class OdpsRelFactories {

  /**
   * Each DEFAULT_ and ODPS_LOGICAL_ constant is stateless and shared by all callers, so one
   * instance is enough.
   */
  public static final ExchangeFactory DEFAULT_EXCHANGE_FACTORY = new ExchangeFactoryImpl();

  public static final TableSinkFactory DEFAULT_TABLE_SINK_FACTORY =
      new TableSinkFactoryImpl();

  public static final WindowFactory DEFAULT_WINDOW_FACTORY = new WindowFactoryImpl();


  public static final MapJoinFactory DEFAULT_MAPJOIN_FACTORY = new MapJoinFactoryImpl();

  public static final DynamicFilterJoinFactory DEFAULT_DYNAMIC_FILTER_JOIN_FACTORY =
      new DynamicFilterJoinFactoryImpl();

  public static final RelFactories.ProjectFactory ODPS_LOGICAL_PROJECT_FACTORY = new ProjectFactoryImpl();

  public static final RelFactories.TableScanFactory ODPS_LOGICAL_TABLESCAN_FACTORY = new TableScanFactoryImpl();

  public static final RelFactories.FilterFactory ODPS_LOGICAL_FILTER_FACTORY = new FilterFactoryImpl();

  public static final TableFunctionScanFactory DEFAULT_TABLE_FUNCTION_SCAN_FACTORY = new TableFunctionScanFactoryImpl();

  public static final SortExchangeFactory DEFAULT_SORT_EXCHANGE_FACTORY = new SortExchangeFactoryImpl();

  public static final UserDefinedJoinFactory DEFAULT_USER_DEFINED_FACTORY = new UserDefinedJoinFactoryImpl();

  public static final SortFactory ODPS_LOGICAL_SORT_FACTORY = new SortFactoryImpl();

  public static final SemiJoinFactory DEFAULT_SEMI_JOIN_FACTORY = new SemiJoinFactoryImpl();

  public static final OdpsJoinFactory ODPS_LOGICAL_JOIN_FACTORY = new OdpsJoinFactoryImpl();

  public static final OdpsAggregateFactory ODPS_LOGICAL_AGGREGATE_FACTORY = new OdpsLogicalAggregateFactoryImpl();

  public static final ValuesFactory DEFAULT_VALUES_FACTORY = new ValuesFactoryImpl();

  /**
   * Static fields are initialized in the order they are written, so this builder must stay below
   * every factory constant it reads; if it were moved above them, it would receive nulls.
   */
  public static final RelBuilderFactory LOGICAL_BUILDER = OdpsRelBuilder.proto(
      OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY,
      OdpsRelFactories.ODPS_LOGICAL_JOIN_FACTORY,
      OdpsRelFactories.ODPS_LOGICAL_TABLESCAN_FACTORY,
      OdpsRelFactories.ODPS_LOGICAL_FILTER_FACTORY,
      OdpsRelFactories.ODPS_LOGICAL_AGGREGATE_FACTORY,
      OdpsRelFactories.DEFAULT_VALUES_FACTORY,
      OdpsRelFactories.ODPS_LOGICAL_SORT_FACTORY
  );

  private OdpsRelFactories() {
  }

  /**
   * Builds a plain LogicalExchange and then copies it with a different trait set, so the returned
   * node is a copy, not the one create returned.
   */
  private static class ExchangeFactoryImpl implements ExchangeFactory {

    @Override
    public RelNode createExchange(RelNode input, RelDistribution distribution) {
      // LogicalExchange.create picks the traits itself; the copy below then overrides the
      // collation.
      RelNode exchange = LogicalExchange.create(input, distribution);
      // Replaces the collation trait with OdpsRelCollations.EMPTY and keeps the same inputs, so
      // the exchange carries this planner's empty-collation marker whatever collation create
      // assigned.
      return exchange.copy(
          exchange.getTraitSet()
              .replace(OdpsRelCollations.EMPTY),
          exchange.getInputs());
    }

  }

  private static class SortExchangeFactoryImpl implements SortExchangeFactory {

    @Override
    public RelNode createSortExchange(
        RelNode input, RelDistribution distribution,
        RelCollation collation) {
      return LogicalSortExchange.create(input, distribution, collation);
    }

  }

  /**
   * Unlike the other implementations this one is public, so callers can name its type directly.
   * Both overloads build an OdpsLogicalJoin.
   */
  public static final class OdpsJoinFactoryImpl implements OdpsJoinFactory {

    @Override
    public RelNode createJoin(RelNode left, RelNode right, RexNode condition, JoinRelType joinType, OdpsJoinSkewInfos skewInfos) {
      // RelOptRule.convert asks for each input in Convention.NONE before the join is made, so the
      // join always sits on logical-convention inputs even if the caller passes physical ones.
      return OdpsLogicalJoin.create(RelOptRule.convert(left, Convention.NONE), RelOptRule.convert(right, Convention.NONE),
              condition, joinType, skewInfos);
    }

    @Override
    public RelNode createJoin(RelNode left, RelNode right, RexNode condition, JoinRelType joinType) {
      // The overload without skew info passes null for skewInfos; apart from that it matches the
      // five-argument form.
      return OdpsLogicalJoin.create(RelOptRule.convert(left, Convention.NONE), RelOptRule.convert(right, Convention.NONE), condition, joinType, null);
    }
  }

  /**
   * Passes every sink argument, including the projects and zorderCols lists, to
   * LogicalTableSink.create without changing them.
   */
  private static class TableSinkFactoryImpl implements TableSinkFactory {

    @Override
    public RelNode createTableSink(
        RelNode input,
        RelOptTable table,
        RelOptPartition partition,
        ImmutableList<TableSink.StatisticEntry> stats,
        boolean overwrite,
        List<RexNode> projects,
        List<RexNode> zorderCols) {
      return LogicalTableSink.create(
          input,
          table,
          partition,
          stats,
          overwrite,
          projects,
          zorderCols);
    }

  }

  /**
   * Takes the cluster from the input and uses the trait set given by the caller, not one derived
   * from the input.
   */
  private static class WindowFactoryImpl implements WindowFactory {

    @Override
    public RelNode createWindow(
        RelTraitSet traitSet, RelNode input, RelDataType rowType, List<Window.Group> groups) {
      // Passes an empty constants list to LogicalWindow, so the groups given here have no constant
      // slots after the input's fields to refer to.
      return new LogicalWindow(input.getCluster(), traitSet, input, ImmutableList.of(), rowType, groups);
    }

  }

  /**
   * Packs dfId, producer and consumers into a DynamicFilterJoin.DynamicFilterContext; the
   * consumers array is passed as it is, not copied here.
   */
  private static class DynamicFilterJoinFactoryImpl implements DynamicFilterJoinFactory {

    @Override
    public RelNode createDynamicfilterJoin(
        RelNode left, RelNode right, RexNode condition, JoinRelType joinType, long dfId, Integer producer,
        Integer[] consumers) {
      return DynamicFilterJoin.create(left, right, condition, joinType,
          new DynamicFilterJoin.DynamicFilterContext(dfId, producer, consumers));
    }

  }

  /**
   * variablesSet is accepted for the interface but not forwarded, so correlation variables never
   * reach the created LogicalMapJoin; prime is forwarded.
   */
  private static class MapJoinFactoryImpl implements MapJoinFactory {

    @Override
    public RelNode createMapJoin(
        RelNode left, RelNode right, RexNode condition, JoinRelType joinType,
        Set<CorrelationId> variablesSet, int prime) {
      return LogicalMapJoin.create(left, right, condition, joinType, prime);
    }

  }

  /**
   * Forwards every argument, including the element type and column mappings, to
   * OdpsLogicalTableFunctionScan.create.
   */
  private static class TableFunctionScanFactoryImpl implements TableFunctionScanFactory {
    @Override
    public RelNode createTableFunctionScan(
            RelOptCluster cluster, List<RelNode> inputs, boolean outer, RexNode rexCall, Type elementType,
            RelDataType rowType, Set<RelColumnMapping> columnMappings) {
      return OdpsLogicalTableFunctionScan.create(cluster, inputs, outer, rexCall, elementType, rowType, columnMappings);
    }
  }


  /**
   * Discards the hints argument, so projects built through this factory carry no hints.
   */
  private static class ProjectFactoryImpl implements RelFactories.ProjectFactory {

    @Override
    public RelNode createProject(
        RelNode input,
        List<RelHint> hints,
        List<? extends RexNode> childExprs,
        List<String> fieldNames) {
      return OdpsLogicalProject.create(input, childExprs, fieldNames);
    }

  }

  /**
   * Always builds an OdpsLogicalTableScan first; the config then decides whether that scan is
   * returned bare or wrapped.
   */
  private static class TableScanFactoryImpl implements RelFactories.TableScanFactory {

    @Override
    public RelNode createScan(
        RelOptTable.ToRelContext toRelContext, RelOptTable table) {
      final RelOptCluster cluster = toRelContext.getCluster();
      // This check runs only when assertions are enabled; with them off, a table of another type
      // is passed on to create.
      assert table instanceof OdpsRelOptTable;
      OdpsLogicalTableScan tableScan = OdpsLogicalTableScan.create(cluster, table);
      // The flag is read from the context tied to this cluster. When enableJdy is true the caller
      // receives a LogicalQueryableTableScan around the scan; otherwise it receives the scan
      // itself.
      if (OdpsRelContext.getInstance(cluster).getConfig().enableJdy()) {
        return LogicalQueryableTableScan.create(cluster, tableScan);
      }
      return tableScan;
    }

  }

  /**
   * Both overloads produce an OdpsLogicalFilter from the input and condition.
   */
  private static class FilterFactoryImpl implements RelFactories.FilterFactory {

    @Override
    public RelNode createFilter(RelNode input, RexNode condition) {
      return OdpsLogicalFilter.create(input, condition);
    }

    @Override
    public RelNode createFilter(RelNode input, RexNode condition, Set<CorrelationId> variablesSet) {
      // Drops the correlation variables and reuses the two-argument form, so a correlated filter
      // is built exactly like an uncorrelated one.
      return createFilter(input, condition);
    }

  }

  /**
   * The caller gives only the condition; the equi-join keys are derived here so that the semi join
   * receives both forms.
   */
  private static class SemiJoinFactoryImpl implements SemiJoinFactory {
    @Override
    public RelNode createSemiJoin(
        RelNode left, RelNode right, RexNode condition, OdpsSemiJoinType semiJoinType, OdpsJoinSkewInfos skewInfos) {
      // OdpsJoinInfo.of splits the condition into left and right key ordinals based on the two
      // inputs' fields, so the inputs must be the ones the condition refers to.
      final JoinInfo joinInfo = OdpsJoinInfo.of(left, right, condition);

      // Passes the full condition together with the derived key lists, plus the semi-join type and
      // skew infos.
      final RelNode logicalSemiJoin = LogicalOdpsSemiJoin.create(
          left, right, condition, joinInfo.leftKeys, joinInfo.rightKeys, semiJoinType, skewInfos);
      return logicalSemiJoin;
    }
  }

  /**
   * The row type is given explicitly by the caller and not derived from the two inputs.
   */
  private static class UserDefinedJoinFactoryImpl implements UserDefinedJoinFactory {
    @Override
    public RelNode createUserDefinedJoin(
        RelNode left, RelNode right, RexNode condition, UserDefineJoinInfo userDefineJoinInfo, RelDataType rowType) {
      return LogicalUserDefinedJoin.create(left, right, condition, userDefineJoinInfo, rowType);
    }
  }

  /**
   * Both overloads create an OdpsLogicalAggregate; they differ only in the grouping-sets flag.
   */
  private static class OdpsLogicalAggregateFactoryImpl implements OdpsAggregateFactory {
    @Override
    public RelNode createAggregate(RelNode input, List<RelHint> hints, ImmutableBitSet groupSet,
                                   ImmutableList<ImmutableBitSet> groupSets,
                                   List<AggregateCall> aggCalls) {
      // The hint-based form drops the hints and always passes false for hasGroupingSets, even when
      // groupSets holds more than one set.
      return OdpsLogicalAggregate.create(input, false, groupSet, groupSets, aggCalls);
    }

    @Override
    public RelNode createAggregate(RelNode input, boolean hasGroupingSets, ImmutableBitSet groupSet,
                                   ImmutableList<ImmutableBitSet> groupSets, List<AggregateCall> aggCalls) {
      // Use this overload when the aggregate must be marked as computing grouping sets.
      return OdpsLogicalAggregate.create(input, hasGroupingSets, groupSet, groupSets, aggCalls);
    }
  }

  /**
   * The full form forwards everything; the short form fills in defaults.
   */
  private static class SortFactoryImpl implements SortFactory {
    @Override
    public RelNode createSort(RelNode input, RelCollation collation, RelDistribution distribution,
                              RexNode offset, RexNode fetch) {
      return OdpsLogicalSort.create(input, collation, distribution, offset, fetch);
    }

    @Override
    public RelNode createSort(RelNode input, RelCollation collation) {
      // Defaults to a SINGLETON distribution with no offset or fetch, so a plain sort puts all
      // rows into one stream.
      return createSort(input, collation, OdpsRelDistributions.SINGLETON, null, null);
    }
  }

  /**
   * Values are stored as nested immutable lists; the public method makes sure the outer list is
   * immutable too.
   */
  private static class ValuesFactoryImpl implements ValuesFactory {

    @Override
    public RelNode createValues(RelOptCluster cluster, RelDataType rowType, List<ImmutableList<RexLiteral>> tuples) {
      // ImmutableList.copyOf returns an ImmutableList, so overload resolution picks the more
      // specific private method below rather than calling this one again.
      return createValues(cluster, rowType, ImmutableList.copyOf(tuples));
    }

    /**
     * Private overload that needs an already immutable outer list.
     */
    private RelNode createValues(RelOptCluster cluster, RelDataType rowType, ImmutableList<ImmutableList<RexLiteral>> tuples) {
      return OdpsLogicalValues.create(cluster, rowType, tuples);
    }
  }

  /**
   * Aggregate factory that can also mark an aggregate as computing grouping sets.
   */
  public interface OdpsAggregateFactory extends RelFactories.AggregateFactory {
    /**
     * Lets a caller set hasGroupingSets explicitly, which the inherited hint-based createAggregate
     * cannot do.
     */
    RelNode createAggregate(RelNode input, boolean hasGroupingSets, ImmutableBitSet groupSet,
                            ImmutableList<ImmutableBitSet> groupSets, List<AggregateCall> aggCalls);
  }

  /**
   * Each tuple is a list of literals in the order of rowType's fields.
   */
  public interface ValuesFactory {
    RelNode createValues(RelOptCluster cluster, RelDataType rowType, List<ImmutableList<RexLiteral>> tuples);
  }

  /**
   * The five-argument form sets distribution, offset and fetch together with the collation.
   */
  public interface SortFactory {
    RelNode createSort(RelNode input, RelCollation collation, RelDistribution distribution, RexNode offset, RexNode fetch);

    /**
     * Short form; the default implementation uses a SINGLETON distribution and no offset or fetch.
     */
    RelNode createSort(RelNode input, RelCollation collation);
  }

  /**
   * Creates a user-defined join of two relations.
   */
  public interface UserDefinedJoinFactory {

    /**
     * Creates a join.
     *  @param left       Left input
     * @param right      Right input
     * @param condition  Join condition
     * @param userDefineJoinInfo The info of join.
     * @param rowType the shape of the dataflow
     */
    RelNode createUserDefinedJoin(
        RelNode left,
        RelNode right,
        RexNode condition,
        UserDefineJoinInfo userDefineJoinInfo,
        RelDataType rowType);
  }

  /**
   * Creates a semi join of two relations, taking skew information into account.
   */
  public interface SemiJoinFactory {
    /**
     * Creates a join.
     *
     * @param left       Left input
     * @param right      Right input
     * @param condition  Join condition
     * @param skewInfos  Skew informations in this joininfo.
     */
    RelNode createSemiJoin(RelNode left, RelNode right,
                           RexNode condition, OdpsSemiJoinType semiJoinType, OdpsJoinSkewInfos skewInfos);
  }

  /**
   * The fields of rowType are the scan's output; columnMappings may relate them to fields of the
   * inputs.
   */
  public interface TableFunctionScanFactory {

    RelNode createTableFunctionScan(RelOptCluster cluster, List<RelNode> inputs, boolean outer,
                                    RexNode rexCall, Type elementType, RelDataType rowType,
                                    Set<RelColumnMapping> columnMappings);
  }

  /**
   * dfId, producer and consumers are not covered by the method's own doc; the default
   * implementation forwards them unchanged inside a DynamicFilterJoin.DynamicFilterContext.
   */
  public interface DynamicFilterJoinFactory {

    /**
     * Creates a join.
     *
     * @param left       Left input
     * @param right      Right input
     * @param condition  Join condition
     * @param joinType   Join type
     * @return Relational expression
     */
    RelNode createDynamicfilterJoin(RelNode left, RelNode right, RexNode condition,
                           JoinRelType joinType, long dfId, Integer producer, Integer[] consumers);
  }

  /**
   * variablesSet and prime are not covered by the method's doc; the default implementation
   * forwards prime and ignores variablesSet.
   */
  public interface MapJoinFactory {

    /**
     * Creates a join.
     *
     * @param left         Left input
     * @param right        Right input
     * @param condition    Join condition
     * @param joinType     Join type
     * @return Relational expression
     */
    RelNode createMapJoin(RelNode left, RelNode right, RexNode condition,
                          JoinRelType joinType, Set<CorrelationId> variablesSet, int prime);
  }

  /**
   * The caller gives the trait set and output row type instead of having them derived from the
   * input and groups.
   */
  public interface WindowFactory {

    RelNode createWindow(RelTraitSet traitSet, RelNode input,
                         RelDataType rowType, List<Window.Group> groups);
  }

  /**
   * overwrite, projects and zorderCols are passed to the sink node exactly as given.
   */
  public interface TableSinkFactory {

    RelNode createTableSink(
        RelNode input,
        RelOptTable table,
        RelOptPartition partition,
        ImmutableList<TableSink.StatisticEntry> stats,
        boolean overwrite,
        List<RexNode> projects,
        List<RexNode> zorderCols);

  }

  /**
   * The overload without skew infos is for joins that have no skew information; the default
   * implementation passes null for it.
   */
  public interface OdpsJoinFactory {
    RelNode createJoin(RelNode left, RelNode right, RexNode rexNode,
                       JoinRelType joinRelType, OdpsJoinSkewInfos skewInfos);
    RelNode createJoin(RelNode left, RelNode right, RexNode rexNode,
                       JoinRelType joinRelType);
  }

  /**
   * Can create a sort exchange
   * of the appropriate type for a rule's calling convention.
   */
  public interface SortExchangeFactory {
    RelNode createSortExchange(RelNode input, RelDistribution distribution,
                               RelCollation collation);
  }

  /**
   * Can create an exchange
   * of the appropriate type for a rule's calling convention.
   */
  public interface ExchangeFactory {
    RelNode createExchange(RelNode input, RelDistribution distribution);
  }
}
