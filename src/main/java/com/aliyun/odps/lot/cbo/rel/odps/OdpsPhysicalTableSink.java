/*
 * Turns a logical table sink into a physical table-write node, and when a dynamic-partition insert
 * needs it, puts a reshuffle in front of the write. OdpsDynamicPartitionReshuffleRule matches a
 * logical sink over its input and first asks needDynamicPartition whether a reshuffle is required.
 * If so, buildReshuffleDynamicPartition routes the rows through a lower project, a streamline
 * write/read pair hashed and sorted on the partition columns, and an upper project. onMatch then
 * fits the sink's projects and required traits onto that input and emits an OdpsPhysicalTableSink.
 * Both reshuffle paths record their outcome by setting flags on the shared OptimizerConfig of the
 * cluster's OdpsRelContext.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.cost.OdpsRelOptCostImpl;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalTableSink;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.rules.OdpsRelOptRule;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.TraitTransitionInfo;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptCost;
import org.apache.calcite.plan.RelOptCostFactory;
import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelRecordType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Physical write node that keeps the table, partition, stats, overwrite flag, projected columns
 * and z-order columns in the TableSink base, plus an origin id that only the denoised signature
 * reads.
 */
public class OdpsPhysicalTableSink extends TableSink implements OdpsRel, OdpsPhysicalIdentifier {
  /**
   * The rule below always leaves this null; a value comes only through create, the constructor or
   * setOriginId.
   */
  Integer originId = null;

  protected OdpsPhysicalTableSink(
      RelOptCluster cluster,
      RelTraitSet traits,
      RelNode input,
      RelOptTable table,
      RelOptPartition partition,
      ImmutableList<StatisticEntry> stats,
      boolean isOverwrite,
      List<RexNode> projects,
      List<RexNode> zorderCols,
      Integer originId) {
    super(cluster, traits, input, table, partition, stats, isOverwrite, projects, zorderCols);
    this.originId = originId;
  }

  /**
   * The cluster is taken from the new input, and originId is carried over unchanged.
   */
  protected RelNode copy(RelTraitSet traitSet, RelNode input, RelOptTable table,
      RelOptPartition partition, ImmutableList<StatisticEntry> stats, boolean isOverwrite,
      List<RexNode> projects, List<RexNode> zorderCols) {
    return new OdpsPhysicalTableSink(input.getCluster(), traitSet, input, table, partition, stats,
        isOverwrite, projects, zorderCols, originId);
  }

  /**
   * Replaces only the input and keeps traits, table, partition, stats, projects, z-order columns
   * and originId.
   */
  public OdpsPhysicalTableSink copy(RelNode input) {
    return (OdpsPhysicalTableSink) copy(this.traitSet, input, this.table, this.partition, this.stats, this.isOverwrite, this.projects, this.zorderCols);
  }

  /**
   * Unlike the rule, this factory lets the caller set originId.
   */
  public static OdpsPhysicalTableSink create(RelNode input,
      RelTraitSet traitSet,
      RelOptTable table,
      RelOptPartition partition,
      ImmutableList<StatisticEntry> stats,
      boolean isOverwrite,
      List<RexNode> projects,
      List<RexNode> zorderCols,
      Integer originId) {
    return new OdpsPhysicalTableSink(input.getCluster(), traitSet, input, table, partition, stats,
        isOverwrite, projects, zorderCols,
        originId);
  }

  /**
   * Byte size is the input row count times the input's average row size; CPU is counted as zero.
   */
  @Override
  public RelOptCost computeSelfCost(RelOptPlanner planner, RelMetadataQuery mq) {
    double dRows = mq.getRowCount(getInput());
    double dCpu = 0;
    double dSize = dRows * mq.getAverageRowSize(getInput());

    RelOptCostFactory costFactory = planner.getCostFactory();
    if (costFactory instanceof OdpsRelOptCostImpl.OdpsCostFactory) {
      // The ODPS factory takes the sink's own row count rather than the input's, and its last
      // argument is twice the byte size, e.g. 1000 rows of 50 bytes give size 50000 and 100000.
      return ((OdpsRelOptCostImpl.OdpsCostFactory) costFactory)
          .makeCost(mq.getRowCount(this).doubleValue(), dCpu, dSize, 0, 2 * dSize);
    } else {
      // A generic cost factory gets only the three basic dimensions and uses the input row count.
      return planner.getCostFactory().makeCost(dRows, dCpu, dSize);
    }
  }

  /**
   * Shared instance of the rule that lowers a logical sink to this physical node.
   */
  public static final RelOptRule ODPS_DYNAMIC_PARTITION_RESHUFFLE_RULE =
      new OdpsDynamicPartitionReshuffleRule();

  @Override
  public TraitTransitionInfo getTransitionInfo(RelTraitSet parentTraits) {
    // TRANSPARENT transition that hands the node's own trait set to its single input as the
    // required traits.
    return TraitTransitionInfo.create(TraitTransitionInfo.TransitMode.TRANSPARENT,
        ImmutableList.of(getTraitSet()), parentTraits);

  }

  /**
   * Matches a LogicalTableSink directly over one input, both still in the NONE convention, and
   * replaces the sink with a physical one.
   */
  public static class OdpsDynamicPartitionReshuffleRule extends OdpsRelOptRule {
    /**
     * Name prefix for the random column added to the reshuffle key; a numeric suffix makes it
     * unique among the projected field names.
     */
    public static String RandomColNamePrefix = "COL_4_TABLE_SINK_RESHUFFLE_";

    public OdpsDynamicPartitionReshuffleRule() {
      super(
          operandJ(LogicalTableSink.class, Convention.NONE, (rel) -> true,
              operandJ(RelNode.class, Convention.NONE, (rel) -> true, any())
          ),
          "OdpsDynamicPartitionReshuffleRule"
      );
    }


    /**
     * build a Reshuffle by dynamic partition info <T, [reshuffle by pt1, pt2]>
     */
    RelNode buildReshuffleDynamicPartition(RelOptRuleCall call,
        LogicalTableSink tableSink, RelNode input) {
      // Each dynamic partition key becomes a hash key and an ascending sort key on the same input
      // column, in the map's key order.
      List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
      List<Integer> partitions = new ArrayList<>();
      for (String key : tableSink.getPartition().getDynamicPartitionSpec().keySet()) {
        Object value = tableSink.getPartition().getDynamicPartitionSpec().get(key);
        // Precondition: every dynamic partition value is a reference to an input column.
        assert value instanceof RexInputRef;
        partitions.add(((RexInputRef) value).getIndex());
        fieldCollations.add(new OdpsRelFieldCollation(((RexInputRef) value).getIndex(),
            RelFieldCollation.Direction.ASCENDING));
      }

      RelDataType relDataType = input.getRowType();
      assert relDataType instanceof RelRecordType;
      RexBuilder rexBuilder = tableSink.getCluster().getRexBuilder();
      RelDataTypeFactory typeFactory = tableSink.getCluster().getTypeFactory();

      // 生成 new project
      List<RexNode> exprs4ProjectOne = new ArrayList<RexNode>();
      List<String> fields4ProjectOne = new ArrayList<String>();
      List<RexNode> exprs4ProjectOther = new ArrayList<RexNode>();
      List<String> fields4ProjectOther = new ArrayList<String>();
      List<Integer> newPartitions = new ArrayList<Integer>();
      List<OdpsRelFieldCollation> newfieldCollations = new ArrayList<OdpsRelFieldCollation>();
      int partitionIndex = 0, literalCount = 0;
      OptimizerConfig config =
          OdpsRelContext.getInstance(tableSink.getCluster()).getConfig();
      // Splits the input columns between a lower project below the exchange and an upper project
      // above it. With the config flag on, literal columns of a Project input skip the exchange
      // and are re-added only in the upper project.
      for (int i = 0; i < relDataType.getFieldList().size(); i++) {
        boolean isLiteral = false;
        if (config.getEnableDynamicPartitionLiteralNotPassStreamLine()) {
          isLiteral = input instanceof Project ? (((Project) input).getProjects().get(i) instanceof
                                                  OdpsRexLiteral) : false;
        }
        // A literal gets no lower column, so every later column shifts left by literalCount in the
        // lower project.
        if (isLiteral) {
          exprs4ProjectOther.add(((Project) input).getProjects().get(i));
          literalCount++;
          OdpsRelContext.getInstance(tableSink.getCluster()).getConfig()
              .set("odps.optimizer.dynamic.partition.literal.not.pass.reshuffle.applied", "true");
        } else {
          // Non-literal column i is column i - literalCount below the exchange. For fields [a, b,
          // 'x', c], the lower project is [a, b, c] and the upper is [$0, $1, 'x', $2].
          exprs4ProjectOne.add(rexBuilder.makeInputRef(input, i));
          fields4ProjectOne.add(relDataType.getFieldList().get(i).getName());
          exprs4ProjectOther.add(
              rexBuilder.makeInputRef(exprs4ProjectOne.get(i - literalCount).getType(), i
                                                                                        - literalCount)
          );
        }
        fields4ProjectOther.add(relDataType.getFieldList().get(i).getName());

        // Partition keys are matched in list order as i advances, so this remapping expects them
        // in ascending field order. A literal key is dropped from both hash and sort keys; in the
        // example above, a key on c moves from 3 to 2.
        if (partitionIndex < partitions.size() && partitions.get(partitionIndex) == i) {
          if (!isLiteral) {
            newPartitions.add(i - literalCount);                        // 更新partitions
            newfieldCollations.add(new OdpsRelFieldCollation
                (fieldCollations.get(partitionIndex).getFieldIndex() - literalCount,
                 fieldCollations.get(partitionIndex).getDirection()
                ));             //更新sort by
          }
          partitionIndex += 1;
        }
      }
      // update partition & sort
      partitions = newPartitions;
      fieldCollations = newfieldCollations;

      // get the reshuffle type
      OptimizerConfig.ShuffleType reshuffleType = config.getDPReshuffleType();
      // fall back to the default reshuffle without DAG2 or the new job conf, or in service mode
      if (!config.enableDag2() || config.enableServiceMode() ||
          !config.enableNewGenJobConf()) {
        reshuffleType = OptimizerConfig.ShuffleType.DEFAULT;
      }

      // The default reshuffle adds a random bucket column, tobigint(MPL(10., rand(seed))), to the
      // hash key so rows of one partition are spread over more than one task.
      if (reshuffleType == OptimizerConfig.ShuffleType.DEFAULT) {
        // add a random key column to the reshuffle key
        RelDataType doubleNotNullable = typeFactory
            .createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.DOUBLE), false);
        RexNode randomRangeConstant = rexBuilder.makeLiteral(10., doubleNotNullable, false);
        //  MPL(10., rand(seed))
        RexNode multiplyCall = rexBuilder.makeCall(OdpsSqlStdOperatorTable.MPL,
                                                   ImmutableList
                                                       .of(randomRangeConstant,
                                                           OdpsRexUtil
                                                               .getRandWithSeed(typeFactory,
                                                                                rexBuilder))
        );
        //tobigint( MPL(10., rand(seed)) )
        RexNode tobigintCall = rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOBIGINT
            , ImmutableList.of(multiplyCall));
        exprs4ProjectOne.add(tobigintCall);

        // RandomColNamePrefix+i
        StringBuilder randomColName = new StringBuilder(RandomColNamePrefix);
        // Tries suffixes 0, 1, 2, … and takes the first name not already in the lower project,
        // e.g. suffix 1 if the _0 name is taken.
        for (int i = 0; true; i++) {
          if (fields4ProjectOne.indexOf(randomColName + String.valueOf(i)) == -1) {
            randomColName.append(i);
            fields4ProjectOne.add(randomColName.toString());
            // The random column is a hash key only, not a sort key. The upper project does not
            // reference it, so it is gone after the read.
            partitions.add(exprs4ProjectOne.size() - 1);
            break;
          }
        }
      }

      // These logical nodes are built through the rule's builder to derive the row types given to
      // the physical projects below.
      RelNode projectOneNode = call.builder().push(tableSink.getInput()).
          project(exprs4ProjectOne, fields4ProjectOne).build();
      RelDistribution relDistribution = OdpsRelDistributions.hash(partitions);
      RelCollation relCollation = OdpsRelCollations.of(fieldCollations);
      RelNode sortExchange = OdpsRelFactories.DEFAULT_SORT_EXCHANGE_FACTORY
          .createSortExchange(projectOneNode, relDistribution, OdpsRelCollations.of
              (fieldCollations));             // our relDis is with sortCollation.
      RelNode relNode = call.builder().push(sortExchange).project(exprs4ProjectOther,
                                                                  fields4ProjectOther).build();

      // create physical nodes
      OdpsPhysicalProject bottomProject = OdpsPhysicalProject
          .create(
              convertRequired(tableSink.getInput(),
                              tableSink.getCluster().traitSet().replace(OdpsRel.CONVENTION)),
              exprs4ProjectOne, projectOneNode.getRowType()
          );
      OdpsPhysicalStreamlineWrite sw = OdpsPhysicalStreamlineWrite
          .create(bottomProject, relDistribution, relCollation, -1L, 0L, ShuffleMode.DEFAULT,
                  reshuffleType);
      RelNode sr = OdpsPhysicalStreamlineRead
          .create(sw, relDistribution, relCollation, -1L, 0L);
      // Records in the shared config that dynamic partition records reach the writer sorted.
      config.set("com.aliyun.odps.dynamicpt.records.sorted", "true");
      // The top project restores the original column order and re-adds the literals, so its row
      // type matches the sink's input.
      return OdpsPhysicalProject
          .create(sr, exprs4ProjectOther, relNode.getRowType());
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
      final LogicalTableSink tableSink = call.rel(0);
      RelNode input = call.rel(1);

      // When a reshuffle is built, input becomes its top project, whose field names and order
      // equal the original input's, so the projects' indices stay valid.
      if (needDynamicPartition(tableSink)) {
        input = buildReshuffleDynamicPartition(call, tableSink, input);
      }

      RelDataType inputRowType = input.getRowType();
      // Required traits start from the logical sink's own trait set and are replaced with the
      // physical convention before each conversion.
      RelTraitSet requiredTrait = tableSink.getTraitSet();
      List<String> fieldNames = Lists.newArrayList();
      List<String> inputFieldNames = inputRowType.getFieldNames();
      // Precondition: each sink project is a plain column reference; fieldNames takes the input
      // names of those columns.
      for (RexNode r : tableSink.getProjects()) {
        assert r instanceof RexInputRef;
        fieldNames.add(inputFieldNames.get(((RexInputRef) r).getIndex()));
      }
      // 1. optimize reshuffle
      //    if UNNECESSARY_EXCHANGE is specified or dynamic partition is specified,
      //    at input, opt do nothing;
      //    In the other cases, pass the input's distribution and collation down.
      if (!Feature.UNNECESSARY_EXCHANGE.isResolved()
          && !needDynamicPartition(tableSink)
          && requiredTrait.getTrait(RelDistributionTraitDef.INSTANCE)
          .getType() == RelDistribution.Type.ANY) {
        // 把可能的global distribution legacy信息传递下去
        requiredTrait = requiredTrait
            .replace(input.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE))
            .replace(input.getTraitSet().getTrait(RelCollationTraitDef.INSTANCE));
        // An identity project needs no project node, so the input is only converted to the
        // required traits.
        if (RexUtil.isIdentity(tableSink.getProjects(), inputRowType)) {
          input = convertRequired(input, requiredTrait.replace(OdpsRel.CONVENTION));
        } else {
          List<RexNode> projects = tableSink.getProjects();
          List<String> names = fieldNames;
          // Columns the required distribution and collation are keyed on; they must survive the
          // project for those traits to hold above it.
          ImmutableBitSet requiredKeys = OdpsRelOptUtils.gatherTraitKeys(requiredTrait);
          BitSet outCols = new BitSet();
          for (RexNode project : projects) {
            if (project instanceof RexInputRef) {
              outCols.set(((RexInputRef) project).getIndex());
            }
          }
          // If a required key is not projected, the lower project adds it after the sink columns.
          // Example: sink projects $0, $2 with a key on $3 give lower [$0, $2, $3].
          if (!requiredKeys.isEmpty() && requiredKeys.asList().stream()
              .anyMatch(i -> !outCols.get(i))) {
            // some required trait keys are not projected: keep them in a lower project,
            // then project the sink columns on top
            projects = new ArrayList<>(projects);
            names = new ArrayList<>(names);
            for (Integer requiredKey : requiredKeys) {
              if (!outCols.get(requiredKey)) {
                projects.add(RexInputRef.of(requiredKey, inputRowType));
                names.add(inputFieldNames.get(requiredKey));
              }
            }
            input = OdpsPhysicalProject.create(
                convertRequired(input, requiredTrait.replace(OdpsRel.CONVENTION)),
                projects, names);
            // The top project keeps only the first N columns, exactly the sink's projects, over
            // the stripped lower project, and reuses the lower project's traits.
            List<RexNode> topProjects = new ArrayList<>();
            for (int i = 0; i < tableSink.getProjects().size(); i++) {
              topProjects.add(RexInputRef.of(i, input.getRowType()));
            }
            input = OdpsPhysicalProject.create(
                OdpsRelOptUtils.strip(input),
                topProjects,
                input.getTraitSet(),
                tableSink.getRowType());
          } else {
            // we can safely join the project with table insert
            input = OdpsPhysicalProject.create(
                convertRequired(input, requiredTrait.replace(OdpsRel.CONVENTION)),
                tableSink.getProjects(),
                tableSink.getRowType());
          }
        }
      } else {
        // Reached when a dynamic-partition reshuffle applies, the UNNECESSARY_EXCHANGE feature is
        // resolved, or the sink already requires a distribution other than ANY.
        if (RexUtil.isIdentity(tableSink.getProjects(), inputRowType)) {
          input = convertRequired(input, requiredTrait.replace(OdpsRel.CONVENTION));
        } else {
          // The project is built over a plain physical input, and only the project itself is then
          // converted to the required traits.
          RelNode project = OdpsPhysicalProject.create(convertRequired(input, OdpsRel.CONVENTION),
              tableSink.getProjects(), fieldNames);
          input = convertRequired(project, requiredTrait.replace(OdpsRel.CONVENTION));
        }
      }
      // 2.用physical node替换logical node
      OdpsPhysicalTableSink node = new OdpsPhysicalTableSink(
          tableSink.getCluster(),
          input.getTraitSet(),
          input,
          tableSink.getTable(),
          tableSink.getPartition(),
          tableSink.getStats(),
          tableSink.isOverwrite(),
          tableSink.getProjects(),
          tableSink.getZorderCols(), null);

      // The new sink takes its traits from the prepared input and has no origin id.
      call.transformTo(node);
    }
  } // OdpsDynamicPartitionReshuffleRule

  /**
   * Returns true only when a dynamic partition insert should be reshuffled. It returns false when
   * there is no partition, the feature is off, the table is a delete stream, the dynamic spec is
   * empty, or the table has CLUSTER BY with clustering enforced.
   */
  public static boolean needDynamicPartition(TableSink tableSink) {
    if (tableSink.getPartition() == null) {
      return false;
    }
    RelOptCluster cluster = tableSink.getCluster();
    OptimizerConfig config = OdpsRelContext.getInstance(cluster).getConfig();
    if (!config.enableDynamicPartitionReshuffle()) {
      return false;
    }
    // Assumes the sink's table is an OdpsRelOptTable; the cast throws otherwise.
    if (((OdpsRelOptTable) tableSink.getTable()).isDeleteStream()) {
      return false;
    }
    Map<String, Object> dynPartList = tableSink.getPartition().getDynamicPartitionSpec();
    if (dynPartList == null || dynPartList.size() == 0) {
      return false;
    }
    // 整表CLUSTER BY
    if (((OdpsRelOptTable) tableSink.getTable()).getTable().hasClusterBy()
        && config.getEnforceClustering()) {
      return false;
    }
    // dynamic partition without enforced table clustering: reshuffle unless removal is enabled
    if (!config.getDPReshuffleRemoveEnable()) {
      // Without reshuffle removal, every remaining dynamic partition insert is reshuffled.
      return true;
    } else {
      // reshuffle removal enabled: skip it only when the number of partition keys is bounded
      RexBuilder rexBuilder = cluster.getRexBuilder();
      RelMetadataQuery mq = RelMetadataQuery.instance();
      RelNode input = tableSink.getInput();

      // Predicates pulled up from the input are ANDed together and searched for bounds on each
      // partition column.
      RelOptPredicateList pullUpPredicates = mq.getPulledUpPredicates(tableSink.getInput());
      RexNode allPredicates = OdpsRexUtil.composeConjunction(rexBuilder,
                                                             pullUpPredicates.pulledUpPredicates,
                                                             false
      );

      // product is the number of partition-value combinations the predicates allow. Removal is
      // allowed only while it stays within the configured threshold.
      int product = 1, threshold = config.getDPReshuffleThreshold();
      for (Map.Entry<String, Object> entry : dynPartList.entrySet()) {
        assert (entry.getValue() instanceof RexInputRef);
        int keyIndex = ((RexInputRef) entry.getValue()).getIndex();
        // Here a literal partition column counts as bounded without the config flag that gates the
        // same check in buildReshuffleDynamicPartition.
        boolean isLiteral =
            input instanceof Project ? (((Project) input).getProjects().get(keyIndex) instanceof
                                        OdpsRexLiteral) : false;
        if (isLiteral) {
          continue;
        }

        // Null, always-true or always-false predicates give no bound on a non-literal key, so the
        // reshuffle is kept.
        if (allPredicates == null || allPredicates.isAlwaysTrue() || allPredicates
            .isAlwaysFalse()) {
          return true;
        } else {
          ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
          builder.set(keyIndex);
          OdpsRelOptUtils.PushdownPredRexNodeChecker checker =
              new OdpsRelOptUtils.PushdownPredRexNodeChecker(builder.build());
          // Splits off the conjuncts on this key alone; the rest is searched for the following
          // keys.
          Pair<RexNode, RexNode> extractResult = OdpsRelOptUtils
              .extractInterestedPred(tableSink.getCluster(), allPredicates, checker);
          RexNode interestedPred = extractResult.left;
          allPredicates = extractResult.right;

          int keyCount = getKeyCount(interestedPred);
          if (keyCount == 0) {
            return true;
          }
          // A non-positive product catches int overflow. Example: pt1 IN ('a','b','c') gives 3 and
          // pt2 = 'x' OR pt2 = 'y' gives 2, so product 6 passes a threshold of 10 but not of 5.
          product *= keyCount;
          if (product <= 0 || product > threshold) {
            return true;
          }
        }
      }
      // Records in the shared config that the reshuffle was removed; this also happens when every
      // key is a literal.
      OdpsRelContext.getInstance(tableSink.getCluster()).getConfig()
          .set("odps.sql.reshuffle.dynamicpt.remove.applied", "true");
      return false;
    }
  }

  /**
   * Counts the distinct values a predicate on one column allows, with 0 meaning unbounded or not
   * understood. Only EQ, OR and IN are counted.
   */
  private static int getKeyCount(RexNode pred) {
    if (pred == null) {
      return 0;
    }
    assert (pred instanceof OdpsRexCall);
    // Precondition: a non-null predicate is an OdpsRexCall.
    OdpsRexCall rexCall = (OdpsRexCall) pred;
    //and、not暂不处理
    if (rexCall.getOperator() == OdpsSqlStdOperatorTable.EQ) {
      return 1;
    } else if (rexCall.getOperator() == OdpsSqlStdOperatorTable.OR) {
      // OR adds the counts of its branches, and one unbounded branch makes the whole OR unbounded.
      int sum = 0;
      for (RexNode operand : rexCall.getOperands()) {
        int count = getKeyCount(operand);
        if (count == 0) {
          return 0;
        }
        sum += count;
      }
      return sum;
    } else if (rexCall.getOperator() == OdpsSqlStdOperatorTable.IN) {
      int literalCount = 0;
      // Operand 0 is the tested column; the list only counts if every remaining operand is a
      // literal.
      for (int i = 1; i < rexCall.getOperands().size(); i++) {
        if (rexCall.getOperands().get(i) instanceof OdpsRexLiteral) {
          literalCount++;
        } else {
          return 0;
        }
      }
      return literalCount;
    } else {
      return 0;
    }
  }

  @Override
  public int getSignature(boolean denoise) {
    // The denoised signature depends only on originId and is 0 when it is null. Otherwise the
    // object's hashCode is used.
    if (denoise) {
      int hashcode = 0;
      if (originId != null) {
        hashcode ^= Integer.hashCode(originId);
      }
      return hashcode;
    } else {
      return hashCode();
    }
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    // Only the same instance counts as identical.
    return rel == this;
  }

  public Integer getOriginId() {
    return originId;
  }

  public void setOriginId(Integer originId) {
    this.originId = originId;
  }

  // Dynamic Partition means insert into table data partitioned by column *, instead of constant
  // column directly
  public boolean containDynamicPartition() {
    // True only when a partition exists and its dynamic partition spec is non-null and non-empty.
    return getPartition() != null &&
           getPartition().getDynamicPartitionSpec() != null &&
           !getPartition().getDynamicPartitionSpec().isEmpty();
  }
}
