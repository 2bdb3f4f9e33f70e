/*
 * Ranks and splits predicates, turns join conditions into cross-side key pairs plus filters that
 * can be pushed to either input, derives the traits a multi-way join delivers, converts literals
 * between Calcite and engine values, derives join row types, resolves functions and runs the
 * session fallback checks of a Calcite-based cost optimizer. Join splitting flows from
 * extractEqualExprsFromOnCondition through isEqualExprFromBothSide or seperateLeftOrRightFilter
 * into InterestedPredExtractor. Most members are stateless. InterestedPredExtractor keeps a
 * counter that each extract call resets, and RelNode2ParentMapping must visit a plan before it is
 * queried or edited.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Sets;
import java.util.Collection;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlOperator;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.IntervalFactory;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.data.AbstractChar;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.hasher.OdpsHasher;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem.EqualExprs;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.type.StructTypeInfo;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationImpl;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.NlsString;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rules.encoding.EncodeUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.optimizer.PlannerContext;
import com.google.common.base.Predicate;
import java.util.Properties;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.tools.RelBuilder;
import org.apache.calcite.util.ImmutableIntList;
import org.apache.calcite.util.mapping.MappingType;
import org.apache.calcite.util.mapping.Mappings;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.OdpsSort;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import org.apache.calcite.rel.core.Sort;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import java.util.BitSet;
import java.util.HashMap;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.util.ControlFlowException;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalTableScan;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta2.client.meta.MetaMarshaller;
import com.aliyun.odps.meta2.client.meta.MetaServiceStatRouter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;
import java.util.function.Function;
import java.util.stream.IntStream;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.metadata.RelColumnOrigin;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.sql.SqlExplainFormat;
import org.apache.calcite.sql.SqlExplainLevel;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.core.UserDefineJoinInfo;
import com.aliyun.odps.lot.cbo.rel.core.UserDefinedJoin;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import java.util.AbstractList;
import java.util.SortedMap;
import org.apache.calcite.rel.type.RelRecordType;
import org.apache.calcite.rex.RexPermuteInputsShuttle;
import org.apache.calcite.sql.validate.SqlValidatorUtil;
import com.aliyun.odps.compiler.function.ConverterResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.operator.OperatorTypeMapper;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.util.FunctionUtils;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.sql.rerun.SqlRerunException;
import com.aliyun.odps.sql.rerun.SqlRerunReason;
import com.google.common.base.Splitter;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.externalize.RelWriterImpl;
import org.apache.calcite.rex.RexPatternFieldRef;
import org.apache.calcite.sql.SqlAggFunction;
import com.aliyun.odps.compiler.function.RangeOfInputTraits;
import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.PartitionSnapshotVersion;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.google.common.collect.LinkedHashMultimap;
import java.util.HashSet;
import java.util.Objects;
import java.util.TreeSet;
import org.apache.calcite.plan.ConventionTraitDef;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.Window;

public class OdpsRelOptUtils {

  private static final Log LOG = LogFactory.getLog(OdpsRelOptUtils.class);

  /**
   * Warning key under which session-mode fallbacks are reported; the check methods further down
   * pass the same text to the context logger as a literal rather than through this constant.
   */
  public static final String SESSION_FALLBACK_WARN_KEY = "SESSION2_FALLBACK";

  /**
   * Shared opening of the fallback warnings built by the session checks below; each check appends
   * its own reason, such as a function or table name.
   */
  public static final String SESSION_FALLBACK_WARN_VALUE_PREFIX =
      "SESSION2 fallback from service mode to offline mode ";


  /**
   * Names of the built-in cast functions.
   */
  public static final Set<String> CAST_NAMES = ImmutableSet.of(
      "TODOUBLE", "TODECIMAL", "TOBIGINT", "TODATETIME", "TOSTRING", "TOBOOLEAN",
      "TOTINYINT", "TOSMALLINT", "TOINT", "TOFLOAT", "TOARRAY", "TOMAP", "TOSTRUCT", "TODATE",
      "TOTIMESTAMP", "TOINTERVAL_YEAR_MONTH", "TOINTERVAL_DAY_TIME", "TOBINARY", "TOVOID",
      "TOCHAR", "TOVARCHAR", "TOANY");


  /**
   * Subset of CAST_NAMES that resolveOperator reports to the rel context through setUnsafeCast
   * when such a cast is written by the user rather than generated by the compiler; entries are
   * upper case because names are upper-cased before the lookup.
   */
  public static final Set<String> UNSAFE_CAST_NAMES = ImmutableSet.of(
      "TODOUBLE", "TODECIMAL", "TOBIGINT", "TODATETIME"
  );


  /**
   * Names of the word segmentation functions.
   */
  public static final Set<String> WORD_SEGMENTATION_FUNCTION_NAMES = ImmutableSet.of(
      "UNIFORM", "UDF_NORMALIZE", "SEGMENT", "SYNONYM");


  /**
   * File format class names; isCFileOrOrcOnPangu compares the storage descriptor against the same
   * strings written out as literals, so editing these constants does not change that check.
   */
  public static final String ORC_INPUT_FORMAT = "com.aliyun.alsario.serde.AliOrcInputFormat";

  public static final String ORC_OUTPUT_FORMAT = "com.aliyun.alsario.serde.AliOrcOutputFormat";

  public static final String ORC_SERIALIZATION_LIB = "com.aliyun.alsario.serde.AliOrcSerDe";


  /**
   * Expression kinds that pin a conjunct to its position during orderPredicate: OUTLIER_VISITOR
   * throws on any call of these kinds at any depth, and the enclosing conjunct is then emitted
   * where it stood instead of being ranked.
   */
  public static final List<SqlKind> PREDICATE_ORDERING_CORNER_KINDS = ImmutableList
      .of(SqlKind.IS_NOT_NULL, SqlKind.IS_NULL, SqlKind.IS_UNKNOWN, SqlKind.DIVIDE,
          SqlKind.MOD, SqlKind.CASE, SqlKind.NULLIF, SqlKind.EXISTS);


  /**
   * 遇到 PREDICATE_ORDERING_CORNER_KINDS 中的调用或非确定性的调用时抛出 Util.FoundOne,
   * 这样的谓词在排序时保持原位置
   */
  public static final RexShuttle OUTLIER_VISITOR = new RexShuttle() {

    @Override
    public RexNode visitCall(RexCall call) {
      // Because super.visitCall descends into the operands, a corner kind or a non-deterministic
      // operator nested anywhere inside the predicate marks the whole predicate; the shuttle never
      // rewrites anything and only signals through the exception.
      if (PREDICATE_ORDERING_CORNER_KINDS.contains(call.getKind())
          || !call.getOperator().isDeterministic()) {
        throw new Util.FoundOne(call);
      }
      return super.visitCall(call);
    }
  };



  /**
   * Reorders the conjunctive conditions of a filter: conditions found by OUTLIER_VISITOR keep
   * their position, and each range of conditions between them is sorted by rank.
   */
  public static List<RexNode> orderPredicate(List<RexNode> conditions, RelNode input) {
    // Works as a single pass that cuts the list at outlier conditions. For [a, b, X, c] with X an
    // outlier: at X the run a..b is ranked and appended, then X itself, and the trailing single c
    // is appended after the loop, giving [rank(a, b), X, c]. An empty list returns an empty list,
    // and a list with no outliers is ranked as one run.
    List<RexNode> reorderedConditions = new ArrayList<>();
    // Index of the first condition of the run not yet emitted; it moves past each outlier.
    int nextRangeStart = 0;
    // Set only when an outlier is met, to i - 1; it is below nextRangeStart when the outlier comes
    // first or follows another outlier, and then nothing is emitted for the empty run.
    int nextRangeEnd = 0;
    int i = 0;

    for (; i < conditions.size(); i++) {
      RexNode curRexNode = conditions.get(i);

      try {
        // Visiting only probes the predicate; Util.FoundOne is thrown for an outlier and caught
        // below.
        curRexNode.accept(OUTLIER_VISITOR);
      } catch (Util.FoundOne e) {
        // this is a corner case and just record it for output
        nextRangeEnd = i - 1;
        // there is only one condition in the range before this one
        if (nextRangeEnd == nextRangeStart) {
          // A run of one needs no metadata lookup and is copied through unchanged.
          reorderedConditions.add(conditions.get(nextRangeStart));
        } else if (nextRangeEnd > nextRangeStart) {
          rangeOrdering(conditions, input, reorderedConditions, nextRangeStart, nextRangeEnd);
        }
        // The outlier is appended right after its preceding run, so its position relative to its
        // neighbours is kept.
        reorderedConditions.add(curRexNode);

        // next range starts after this condition
        nextRangeStart = i + 1;
      }
    }

    // After the loop i equals conditions.size(), so i - 1 is the last index; this handles the run
    // after the last outlier, or the whole list when there was none.
    if (i - 1 > nextRangeStart) {
      // there is condition range that needs ordering
      rangeOrdering(conditions, input, reorderedConditions, nextRangeStart, i - 1);
    } else if (i - 1 == nextRangeStart) {
      reorderedConditions.add(conditions.get(nextRangeStart));
    }
    return reorderedConditions;
  }


  /**
   * Ranks the conditions at positions rangeStart..rangeEnd, both inclusive, and appends them to
   * reorderedConditions by descending rank. The rank is (1 - selectivity) / cost, with selectivity
   * from the cluster's metadata query on input and cost from aggregateCpuCycles, so cheap
   * predicates that discard many rows come first. Example: selectivity 0.1 and cost 2 give 0.45,
   * selectivity 0.5 and cost 1 give 0.5, so the second predicate is placed first.
   */
  public static void rangeOrdering(List<RexNode> origConditions,
                             RelNode input,
                             List<RexNode> reorderedConditions,
                             int rangeStart,
                             int rangeEnd) {
    RelMetadataQuery mq = input.getCluster().getMetadataQuery();

    // set up rank pair list
    List<Pair<RexNode, Double>> nodeRankPairList = new ArrayList<>();
    for (int index = rangeStart; index <= rangeEnd; index++) {
      RexNode predicate = origConditions.get(index);
      double selectivity = mq.getSelectivity(input, predicate);
      double cost = aggregateCpuCycles(predicate);
      //  根据rank公式计算谓词rank
      nodeRankPairList.add(Pair.of(predicate, (1 - selectivity) / cost));
    }

    // sort by rank
    Collections.sort(nodeRankPairList, (a, b) -> Double.compare(b.right, a.right));
    // The sort above is stable, so predicates of equal rank keep their original relative order.
    for (Pair<RexNode, Double> eachPair : nodeRankPairList) {
      reorderedConditions.add(eachPair.left);
    }
  }


  /**
   * Chooses the partitions to deduce from: with more than one partition level, whole groups of
   * the same first level value until more than {partitionStatCollectMax} partitions are
   * collected; otherwise at most the first {partitionStatCollectMax} partitions.
   */
  public static List<RelOptPartition> getPartitions4Deduce(
      List<RelOptPartition> qualifiedPartitions,
      int partitionStatCollectMax) {

    assert qualifiedPartitions != null;

    // 如果分区是空的之间返回即可
    if (qualifiedPartitions.isEmpty()) {
      // The empty input list itself is returned.
      return qualifiedPartitions;
    }

    //key: 一级分区值
    //value: 二级分区列表
    Map<String, List<RelOptPartition>> partMap = Maps.newLinkedHashMap();
    // Groups partitions by the value of the first key of their inner partition spec. The
    // LinkedHashMap keeps groups in the order their first member appears, and members keep input
    // order within a group; getOrDefault hands back a fresh list for a new value, which
    // putIfAbsent then stores.
    for (RelOptPartition p : qualifiedPartitions) {
      Partition pt = p.getPartition().getInnerPartition();
      String oneLevelKey = pt.getPartitionSpec().keys().iterator().next();
      String oneLevelValue = pt.getPartitionSpec().get(oneLevelKey);
      List<RelOptPartition> oneLevelParts =
              partMap.getOrDefault(oneLevelValue, Lists.newArrayList());

      oneLevelParts.add(p);
      partMap.putIfAbsent(oneLevelValue, oneLevelParts);
    }


    // For a single-level spec this list stays unused and the method returns at most the first
    // partitionStatCollectMax partitions, as a subList view of the input.
    List<RelOptPartition> parts = Lists.newArrayList();
    // we collect multi partitions only if there is multi pt level
    if (qualifiedPartitions.get(0).getPartitionSpec().keys().size() > 1) {
      for (Map.Entry<String, List<RelOptPartition>> entry : partMap.entrySet()) {
        // for multi pt level, we collect whole groups of the same first level value
        parts.addAll(entry.getValue());
        // The size is tested after a whole group is added, so the result can exceed the limit.
        // Example: limit 3 and groups of sizes 2 and 2 return 4 partitions. If every group is
        // added without passing the limit, control falls through to the plain cap below.
        if (parts.size() > partitionStatCollectMax) {
          /**
           * stop as soon as more than {partitionStatCollectMax} partitions are collected
           */
          return parts;
        }
      }
    }

    // otherwise take at most {partitionStatCollectMax} partitions
    return qualifiedPartitions.size() > partitionStatCollectMax
            ? qualifiedPartitions.subList(0, partitionStatCollectMax)
            : qualifiedPartitions;
  }



  /**
   * 获取在join中会被传递到下游的输入
   *
   * */
  public static List<Integer> getDeliveredTraitInput(Join join) {
    // Returns ordinals of the join inputs (0 left, 1 right) whose distribution and collation can
    // still be claimed for the join output; a side whose rows may be null-padded is excluded.
    boolean nullOnLeft = join.getJoinType().generatesNullsOnLeft();
    boolean nullOnRight = join.getJoinType().generatesNullsOnRight();
    // SEMI and ANTI output only left columns, so they deliver input 0 alone even though they pad
    // nothing.
    boolean semiJoin = isSemiOrAntiJoin(join);

    if (nullOnLeft && nullOnRight) {
      // 当全连接的时候,左右输出都会有空值,均不应该传递下去
      return ImmutableList.of();
    } else if (nullOnLeft) {
      /** 右连接,空值会在左边,右边的partition trait应该传递下去 */
      return ImmutableList.of(1);
    } else if (nullOnRight || semiJoin) {
      /** 在左连接和半连接中,只有左边的partition trait应该传递下去 */
      return ImmutableList.of(0);
    } else {
      /**
       * 在内连接中,左右均不会产生空值,左右的partition trait都可以传递下去
       * */
      return ImmutableList.of(0, 1);
    }
  }


  /**
   * Each join item k joins input k + 1 to everything before it, and input 0 starts as deliverable.
   * INNER adds the item's input, LEFT, SEMI and ANTI keep the list as is, RIGHT replaces it with
   * the item's input alone, and FULL empties it. Example: items [INNER, LEFT, RIGHT] give [0, 1],
   * then [0, 1], then [3]; any other join type throws.
   */
  public static List<Integer> getDeliveredTraitInput(OdpsMultiJoin join) {
    List<Integer> deliverInputs = Lists.newArrayList();
    //get left most of the multi join.
    deliverInputs.add(0);
    for (Ord<OdpsJoinItem> ord : Ord.zip(join.getJoinItems())) {
      OdpsJoinItem item = ord.getValue();
      switch (item.getJoinType()) {
        // inner and left 可以不清空列表
        case INNER:
          // inner need to follow the item join
          deliverInputs.add(ord.getKey() + 1);
          break;
        case LEFT:
        case SEMI:
        case ANTI:
          continue;

        case RIGHT:
          deliverInputs.clear();
          deliverInputs.add(ord.getKey() + 1);
          break;
        case FULL:
          deliverInputs.clear();
          break;
        default:
          throw new RuntimeException("Not Supported Join Type: " + item.getJoinType());
      }
    }
    return deliverInputs;
  }


  /**
   * get the first few left inputs of multi join that we need to delivery the exchange requirement.
   */
  public static List<Integer> getDeliveredTraitInput(MultiJoin join) {
    // Unlike the OdpsMultiJoin variant, the list starts empty and an INNER type at position k adds
    // k itself. A LEFT type stops the scan, RIGHT leaves only k + 1 and stops, FULL empties the
    // list and stops, and SEMI or ANTI are skipped. Example: types [INNER, INNER, LEFT] give [0,
    // 1].
    List<Integer> deliverInputs = Lists.newArrayList();

    boolean exit = false;
    for (Ord<JoinRelType> ord : Ord.zip(join.getJoinTypes())) {
      switch (ord.getValue()) {
        case INNER:
          // inner need to follow the item join
          deliverInputs.add(ord.getKey());
          break;
        case LEFT:
          exit = true;
          break;
        case RIGHT:
          deliverInputs.clear();
          deliverInputs.add(ord.getKey() + 1);
          exit = true;
          break;
        case FULL:
          deliverInputs.clear();
          exit = true;
          break;
        case SEMI:
        case ANTI:
          continue;

        default:
          throw new RuntimeException("Not Supported Join Type: " + ord.getValue());
      }
      // The break inside the switch leaves only the switch, so this flag is what ends the loop.
      if (exit) {
        break;
      }
    }

    // 小表的输入不传递
    List<Integer> newDeliverInputs = Lists.newArrayList();
    // Inputs for which the join reports isSmallTable are removed, and the rest keep their order.
    for (int idx : deliverInputs) {
      if (!join.isSmallTable(idx)) {
        newDeliverInputs.add(idx);
      }
    }
    return newDeliverInputs;
  }


  /**
   * Keeps only bare input references, in order, and returns their indexes; any other expression is
   * skipped, so the result can be shorter than the input and no longer aligned with it.
   */
  public static List<Integer> convertRexInputRefToKeys(List<RexNode> rexNodeList) {
    return rexNodeList.stream().filter(rexNode -> rexNode instanceof RexInputRef).map(
        rexNode -> ((RexInputRef) rexNode).getIndex()).collect(Collectors.toList());
  }


  /**
   * Builds one reference per key, typed by field k of dataType; a key beyond the field list throws
   * IndexOutOfBoundsException.
   */
  public static List<RexNode> convert2RexInputRef(RexBuilder rexBuilder, RelDataType dataType,
                                                  List<Integer> keys) {
    List<RexNode> rexNodes = Lists.newArrayList();
    for (Integer k : keys) {
      rexNodes.add(rexBuilder
          .makeInputRef(dataType.getFieldList().get(k).getType(),
              k));
    }
    return rexNodes;
  }



  /**
   * Uses Calcite's cast-rel builder with this optimizer's logical project factory, so any cast
   * projection it adds is an ODPS logical project.
   */
  public static RelNode createCastRel(
      final RelNode rel,
      RelDataType castRowType,
      boolean rename) {
    return RelOptUtil.createCastRel(rel, castRowType, rename,
        OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY);
  }


  /**
   * Where the input references of an expression come from, relative to the left field count: all
   * left, all right, a mix, or no reference at all.
   */
  private enum InputRefSrc {
    LEFT,
    RIGHT,
    BOTH,
    NONE
  }


  /**
   * Analyzes a given join condition and splits it into equal expressions, filters on the left
   * input, filters on the right input and the remaining not equal expressions. The input refs
   * of the right filters are adjusted to the right input.
   */
  public static JoinConditionSplitRes analyzeJoinCondition(
      RelNode left, RelNode right,
      RexNode condition, JoinInfo info, JoinRelType type,
      boolean pushLeft, boolean pushRight, boolean filterOnJoin) {

    final RexBuilder rexBuilder = left.getCluster().getRexBuilder();

    List<OdpsJoinItem.EqualExprs> equalExprs = Lists.newArrayList();
    List<RexNode> leftFilter = Lists.newArrayList();
    List<RexNode> rightFilter = Lists.newArrayList();
    List<RexNode> notEqualExprs = Lists.newArrayList();

    // A null or always-true condition leaves all four lists empty.
    if (condition != null && !condition.isAlwaysTrue()) {
      // IS NOT NULL key filters are never requested here (the false argument), and filterOnJoin
      // decides whether equalities of an outer join become key pairs or stay in the non-equal
      // list.
      extractEqualExprsFromOnCondition(left.getCluster(), condition,
          left.getRowType().getFieldCount(),
          left.getRowType().getFieldCount() + right.getRowType().getFieldCount(),
          equalExprs, leftFilter, rightFilter, notEqualExprs, info, type,
          pushLeft, pushRight, false,
          filterOnJoin);
    }

    // re-calculate rightFilter input refs
    int leftCount = left.getRowType().getFieldCount();
    int rightCount = right.getRowType().getFieldCount();
    // Right filters come back in join coordinates; each position at or after leftCount is shifted
    // down by leftCount so they address the right input alone. Example: a left input of 3 fields
    // and a right one of 2 turn $4 into $1; left positions get adjustment 0.
    int[] adjustments = new int[leftCount + rightCount];
    for (int i = leftCount; i < leftCount + rightCount; i++) {
      adjustments[i] = -leftCount;
    }
    for (int i = 0; i < rightFilter.size(); i++) {
      // When the left input has no fields the right field list is passed as the source list in its
      // place.
      rightFilter.set(i, rightFilter.get(i).accept
          (new RelOptUtil.RexInputConverter(rexBuilder,
              leftCount == 0 ? right.getRowType().getFieldList() :
                  left.getRowType().getFieldList(),
              right.getRowType().getFieldList(), adjustments)));
    }
    return new JoinConditionSplitRes(equalExprs, leftFilter, rightFilter, notEqualExprs);
  }



  /**
   * Simplifies an outer join, converting it to a simpler join type.
   *
   * If a filter immediately above the join is never true when the fields of
   * the null generating input are null, the outer join can be simplified.
   * For example, in
   *
   * <blockquote>
   *   Select * from emp right join dept on emp.deptno = dept.deptno
   *   where emp.sal is not null,
   * </blockquote>
   *
   * <p>the join can be converted from right to inner.
   *
   * @param joinRel input join relation
   * @param aboveFilters filters above the join relation
   * @param joinType Join type of join relation
   */
  public static JoinRelType simplifyJoin(RelNode joinRel, ImmutableList<RexNode> aboveFilters, JoinRelType joinType) {
    final int nTotalFields = joinRel.getRowType().getFieldCount();
    // System fields are taken as zero, so the assert below requires the row type to be exactly the
    // left fields followed by the right fields.
    final int nSysFields = 0; // joinRel.getSystemFieldList().size(); temporarily omit sysfields.
    final int nFieldsLeft =
        joinRel.getInputs().get(0).getRowType().getFieldCount();
    final int nFieldsRight =
        joinRel.getInputs().get(1).getRowType().getFieldCount();
    assert nTotalFields == nSysFields + nFieldsLeft + nFieldsRight;

    // set the reference bitmaps for the inputs of the join
    final int start = nSysFields;
    // Field positions of each input within the join row: left [0, nFieldsLeft) and right
    // [nFieldsLeft, nTotalFields).
    final ImmutableBitSet leftBitmap = ImmutableBitSet.range(start, start + nFieldsLeft);
    final ImmutableBitSet rightBitmap = ImmutableBitSet.range(start + nFieldsLeft, nTotalFields);

    // Each filter can cancel null generation on one or both sides. Example: for FULL and a filter
    // that is strong on both sides, cancelNullsOnLeft gives LEFT and cancelNullsOnRight then gives
    // INNER within the same iteration.
    for (RexNode filter : aboveFilters) {
      if (joinType.generatesNullsOnLeft()  // 左边会产生NULL
          && OdpsStrong.is(filter, leftBitmap)) { // 左树字段为NULL时过滤条件不成立
        // 因此左边不再产生NULL
        joinType = joinType.cancelNullsOnLeft();
      }

      if (joinType.generatesNullsOnRight() // 同上
          && OdpsStrong.is(filter, rightBitmap)) {
        joinType = joinType.cancelNullsOnRight();
      }

      if (!joinType.isOuterJoin()) {
        // 已经不是外连接,直接返回
        break;
      }
    }

    return joinType;
  }


  /**
   * Pushes NOT down to the leaves by De Morgan's laws; reverse means the subtree sits under an odd
   * number of NOTs. Under reverse an AND becomes the OR of negated children and vice versa, an
   * equality or inequality is flipped with RexUtil.negate, and any other leaf is wrapped in NOT.
   * Example: NOT(a = b AND c > 1) becomes a <> b OR NOT(c > 1). A double NOT cancels because each
   * NOT toggles reverse.
   */
  public static RexNode removeNotExprForJoinEqualExprs(RexBuilder rexBuilder, RexNode rexNode, boolean reverse) {
    switch (rexNode.getKind()) {
      case AND:
        List<RexNode> ops = Lists.newArrayList();
        for (RexNode children : ((RexCall)rexNode).getOperands()) {
          ops.add(removeNotExprForJoinEqualExprs(rexBuilder, children, reverse));
        }
        if (reverse) {
          return RexUtil.composeDisjunction(rexBuilder, ops, false);
        } else {
          return RexUtil.composeConjunction(rexBuilder, ops, true);
        }

      case OR:
        ops = Lists.newArrayList();
        for (RexNode children : ((RexCall)rexNode).getOperands()) {
          ops.add(removeNotExprForJoinEqualExprs(rexBuilder, children, reverse));
        }
        if (reverse) {
          return RexUtil.composeConjunction(rexBuilder, ops, false);
        } else {
          return RexUtil.composeDisjunction(rexBuilder, ops, true);
        }

      case NOT:
        RexNode child = ((RexCall)rexNode).getOperands().get(0);
        if (reverse) {
          return removeNotExprForJoinEqualExprs(rexBuilder, child, false);
        } else {
          return removeNotExprForJoinEqualExprs(rexBuilder, child, true);
        }
      case NOT_EQUALS:
      case EQUALS:
        if (reverse) {
          return RexUtil.negate(rexBuilder, (RexCall)rexNode);
        } else {
          return rexNode;
        }
      default:
        if (reverse) {
          return RexUtil.notFn(rexBuilder).apply(rexNode);
        } else {
          return rexNode;
        }
    }
  }


  /**
   * Rewrites references through the equi-join keys so that a predicate on one side's key can be
   * stated on the other side's key. With leftToRight a left key becomes the matching right key in
   * join coordinates; otherwise a right key becomes the matching left key. Other references, and
   * references already on the target side, stay as they are. Example: leftKeys [1], rightKeys [0],
   * leftCount 3 map $1 to $3 one way and $3 to $1 the other.
   */
  private static class ApplyEquivalentOnJoinReplacer extends RexShuttle {

    private RexBuilder rexBuilder;
    private final JoinInfo joinInfo;
    private boolean leftToRight;
    private int leftCount;

    public ApplyEquivalentOnJoinReplacer(RexBuilder rexBuilder, JoinInfo info, int leftCount,
                                         boolean
        leftToRight) {
      this.rexBuilder = rexBuilder;
      this.joinInfo = info;
      this.leftToRight = leftToRight;
      this.leftCount = leftCount;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      int index;
      if (leftToRight) {
        if (inputRef.getIndex() >= leftCount) {
          return inputRef;
        }
        // indexOf finds the first key pair, so a column used in several pairs always maps to the
        // partner of its first pair.
        index = joinInfo.leftKeys.indexOf(inputRef.getIndex());
      } else {
        if (inputRef.getIndex() < leftCount) {
          return inputRef;
        }
        index = joinInfo.rightKeys.indexOf(inputRef.getIndex() - leftCount);
      }
      if (index == -1) {
        return inputRef;
      } else {
        if (leftToRight) {
          // The new reference keeps the type of the replaced one, not of the partner column.
          return rexBuilder.makeInputRef(inputRef.getType(), joinInfo.rightKeys.get(index) +
              leftCount);
        } else {
          return rexBuilder.makeInputRef(inputRef.getType(), joinInfo.leftKeys.get(index));
        }
      }
    }
  }


  /**
   * Splits a join condition into a list of left keys, a list of right
   * keys, and nonEquiList including all remaining conditions.
   * Conjunctions are split recursively; an equality between an input ref of the left input
   * and an input ref of the right input becomes a key pair.
   */
  private static void splitJoinCondition(RexBuilder rexBuilder, int leftFieldCount,
      RexNode condition, List<Integer> leftKeys, List<Integer> rightKeys,
      List<Boolean> filterNulls, List<RexNode> nonEquiList) {
    if (condition instanceof RexCall) {
      RexCall call = (RexCall) condition;
      SqlKind kind = call.getKind();
      if (kind == SqlKind.AND) {
        for (RexNode operand : call.getOperands()) {
          splitJoinCondition(rexBuilder, leftFieldCount, operand, leftKeys, rightKeys, filterNulls, nonEquiList);
        }
        return;
      }

      if (kind == SqlKind.EQUALS) {
        List<RexNode> operands = call.getOperands();
        // Only two bare references qualify; an equality with any computed operand falls through to
        // the non-equi list below. Example with leftFieldCount 3: $0 = $4 gives left key 0 and
        // right key 1, while $0 = $1, both on the left, is non-equi.
        if ((operands.get(0) instanceof RexInputRef) && (operands.get(1) instanceof RexInputRef)) {
          RexInputRef op0 = (RexInputRef) operands.get(0);
          RexInputRef op1 = (RexInputRef) operands.get(1);

          RexInputRef leftField;
          RexInputRef rightField;
          if ((op0.getIndex() < leftFieldCount) && (op1.getIndex() >= leftFieldCount)) {
            leftField = op0;
            rightField = op1;
          } else if ((op1.getIndex() < leftFieldCount) && (op0.getIndex() >= leftFieldCount)) {
            leftField = op1;
            rightField = op0;
          } else {
            // 两边引用同一个输入的等值谓词属于非等值连接
            nonEquiList.add(condition);
            return;
          }
          leftKeys.add(leftField.getIndex());
          rightKeys.add(rightField.getIndex() - leftFieldCount);
          // 等值连接必返回true
          if (filterNulls != null) {
            // kind is always EQUALS at this point, so each pair records true.
            filterNulls.add(kind == SqlKind.EQUALS);
          }
          return;
        }
      }
    }

    // 其余一律非等值连接
    if (!condition.isAlwaysTrue()) {
      // A TRUE literal contributes nothing; every other leftover, including non-call expressions,
      // is kept as non-equi.
      nonEquiList.add(condition);
    }
  }


  /**
   * Fills the key lists in condition order and returns the AND of what is not a key pair; with
   * nothing left, composeConjunction with nullOnEmpty false yields the TRUE literal rather than
   * null.
   */
  public static RexNode splitJoinCondition(RelNode left, RelNode right, RexNode condition,
      List<Integer> leftKeys, List<Integer> rightKeys, List<Boolean> filterNulls) {
    List<RexNode> nonEquiList = new ArrayList<>();

    splitJoinCondition(
        left.getCluster().getRexBuilder(),
        left.getRowType().getFieldCount(),
        condition,
        leftKeys,
        rightKeys,
        filterNulls,
        nonEquiList);

    return RexUtil.composeConjunction(left.getCluster().getRexBuilder(), nonEquiList, false);
  }


  /**
   * Splits one conjunct into a part pushed below the left input, a part pushed below the right
   * input, and a remainder kept on the join; a null checker means that side takes nothing. For a
   * join that pads neither side, predicates are also transferred across the equi-join keys.
   * Example: keys $0 = $2 over two 2-field inputs and the conjunct $0 > 5 yield left [$0 > 5] and
   * right [$2 > 5] with no remainder.
   */
  private static void seperateLeftOrRightFilter(RelOptCluster relOptCluster, RexNode condition,
      PushdownPredRexNodeChecker filterCheckerLeft, PushdownPredRexNodeChecker filterCheckerRight,
      List<RexNode> leftPredicateList, List<RexNode> rightPredicateList,
      List<RexNode> restPredicateList, JoinInfo joinInfo, JoinRelType joinType,
      int filedCountOfLeft) {
    RexNode restForRight;
    RexNode restForLeft;
    RexBuilder rexBuilder = relOptCluster.getRexBuilder();
    List<RexNode> resForLeftList = new ArrayList<>();
    List<RexNode> resForRightList = new ArrayList<>();
    RexNode resForRest = null;
    if (filterCheckerLeft != null) {
      restForLeft = condition;
      // Right-key references are restated as left keys only when the join has right keys and never
      // pads the right side with nulls.
      if (joinInfo != null && joinInfo.rightKeys.size() > 0 && !joinType.generatesNullsOnRight()) {
        ApplyEquivalentOnJoinReplacer applyEquivalentOnJoinReplacer =
            new ApplyEquivalentOnJoinReplacer(rexBuilder, joinInfo, filedCountOfLeft, false);
        restForLeft = condition.accept(applyEquivalentOnJoinReplacer);
      }

      // The left-pushable part goes to the left list; what the left cannot take becomes the
      // candidate for the right side.
      Pair<RexNode, RexNode> resPredForLeft =
          extractInterestedPred(relOptCluster, restForLeft, filterCheckerLeft);
      if (resPredForLeft.getKey() != null) {
        resForLeftList.add(resPredForLeft.getKey());
      }
      restForRight = resPredForLeft.getValue();
      if (!joinType.generatesNullsOnLeft() && joinInfo != null && joinInfo.leftKeys.size() > 0
          && filterCheckerRight != null) {
        // A copy of the whole conjunct with left keys restated as right keys is ANDed with the
        // conjunct and simplified, so a left-only predicate also yields a right-side twin.
        ApplyEquivalentOnJoinReplacer applyEquivalentOnJoinReplacer =
            new ApplyEquivalentOnJoinReplacer(rexBuilder, joinInfo, filedCountOfLeft, true);
        RexNode rnWithRightFilter = condition.accept(applyEquivalentOnJoinReplacer);
        RexSimplify simplifier =
            new RexSimplify(rexBuilder, RelOptPredicateList.EMPTY,
                relOptCluster.getPlanner().getExecutor());
        RexNode rightPreFilter = simplifier.simplify(OdpsRexUtil.composeConjunction(rexBuilder,
            Lists.newArrayList(condition, rnWithRightFilter), false));
        Pair<RexNode, RexNode> resPredForRight0 =
            extractInterestedPred(relOptCluster, rightPreFilter, filterCheckerRight);

        RexNode resForRight0 = resPredForRight0.getKey();
        if (resForRight0 != null) {
          // The twin is merged into the right candidate unless it has the same text, so the same
          // predicate is not added twice; with no candidate the twin becomes it.
          if (restForRight != null
              && !restForRight.toString().equals(resForRight0.toString())) {
            restForRight = simplifier.simplify(OdpsRexUtil.composeConjunction(rexBuilder,
                Lists.newArrayList(restForRight, resForRight0), false));
          } else if (restForRight == null) {
            restForRight = resForRight0;
          }
        }
      }
    } else {
      restForRight = condition;
    }
    // The right candidate is restated once more through the keys and then split into a
    // right-pushable part and a remainder; with no right checker all of it is remainder.
    if (restForRight != null) {
      if (filterCheckerRight != null) {
        if (joinInfo != null && joinInfo.leftKeys.size() > 0 && !joinType.generatesNullsOnLeft()) {
          ApplyEquivalentOnJoinReplacer applyEquivalentOnJoinReplacer =
              new ApplyEquivalentOnJoinReplacer(rexBuilder, joinInfo, filedCountOfLeft, true);
          restForRight = restForRight.accept(applyEquivalentOnJoinReplacer);
        }
        Pair<RexNode, RexNode> resPredForRight = extractInterestedPred(relOptCluster, restForRight,
            filterCheckerRight);
        if (resPredForRight.getKey() != null) {
          resForRightList.add(resPredForRight.getKey());
        }
        if (resPredForRight.getValue() != null) {
          resForRest = resPredForRight.getValue();
        }
      } else {
        resForRest = restForRight;
      }
    }

    // If the remainder is the whole original conjunct, only that conjunct is kept on the join and
    // any parts extracted for the left or right lists are discarded.
    if (resForRest != null && RexUtil.eq(resForRest, condition)) {
      restPredicateList.add(condition);
      return;
    }
    leftPredicateList.addAll(resForLeftList);
    rightPredicateList.addAll(resForRightList);
    if (resForRest != null) {
      restPredicateList.add(resForRest);
    }
  }


  /**
   * Accepts an expression only when every input reference in it lies in ppdColumns. Literals pass
   * and a call passes when all its operands pass; once the guarding feature flag is resolved, a
   * non-deterministic call fails at once. The first failing operand ends the scan.
   */
  public static class PushdownPredRexNodeChecker extends RexVisitorImpl<Boolean> {

    private final ImmutableBitSet ppdColumns;

    public PushdownPredRexNodeChecker(ImmutableBitSet ppdColumns) {
      super(true);
      this.ppdColumns = ppdColumns;
      assert ppdColumns != null;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return ppdColumns.get(inputRef.getIndex());
    }

    @Override
    public Boolean visitCall(RexCall call) {
      if (Feature.ODPS_47043.isResolved()) {
        OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
        if (!f.isDeterministic()) {
          return false;
        }
      }
      for (RexNode o : call.operands) {
        Boolean oResult = o.accept(this);
        if (!oResult) {
          return oResult;
        }
      }
      return true;
    }
  }


  /**
   * Recursive worker behind analyzeJoinCondition that sorts one condition into the caller's lists.
   * Left positions are [0, filedCountOfLeft) and right ones [filedCountOfLeft, totalFieldCount); a
   * checker for a side is built only when that side may receive filters. An AND is split into its
   * operands, a cross-side equality becomes a key pair, and everything else goes through
   * seperateLeftOrRightFilter.
   */
  public static void extractEqualExprsFromOnCondition(RelOptCluster relOptCluster, RexNode condition,
      int filedCountOfLeft, int totalFieldCount,
      List<OdpsJoinItem.EqualExprs> equalExprs,
      List<RexNode> leftPredicateList, List<RexNode> rightPredicateList,
      List<RexNode> restPredicateList, JoinInfo joinInfo, JoinRelType joinType,
      boolean leftCheckerRequired, boolean rightCheckerRequired,
      boolean addLeftRightIsNotNullFilter, boolean preferDeriveFilterFromJoin) {
    OdpsJoinItem.EqualExprs eqExprs;
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    RexBuilder rexBuilder = relOptCluster.getRexBuilder();
    PushdownPredRexNodeChecker filterCheckerLeft = null;
    if (leftCheckerRequired) {
      for (int i = 0; i < filedCountOfLeft; ++i) {
        builder.set(i);
      }
      filterCheckerLeft = new PushdownPredRexNodeChecker(builder.build());
    }

    PushdownPredRexNodeChecker filterCheckerRight = null;
    if (rightCheckerRequired) {
      builder = ImmutableBitSet.builder();
      for (int i = filedCountOfLeft; i < totalFieldCount; ++i) {
        builder.set(i);
      }
      filterCheckerRight = new PushdownPredRexNodeChecker(builder.build());
    }

    // IS NOT DISTINCT FROM is handled like an equality but marks the pair as comparing nulls,
    // which suppresses the IS NOT NULL filters below.
    if (condition.getKind() == SqlKind.EQUALS || condition.getKind() == SqlKind.IS_NOT_DISTINCT_FROM) {
      if ((eqExprs = isEqualExprFromBothSide(condition, filedCountOfLeft)) != null) {
        // For an outer join the equality stays in the remainder unless preferDeriveFilterFromJoin
        // asks for key pairs anyway.
        if (preferDeriveFilterFromJoin || !joinType.isOuterJoin()) {
          equalExprs.add(eqExprs);
        } else {
          restPredicateList.add(condition);
        }
        // A key can be required to be non-null only on a side whose unmatched rows the join drops,
        // and only when null keys never match.
        if (addLeftRightIsNotNullFilter && !eqExprs.isComparingNulls() && !joinType.generatesNullsOnRight()
            && joinType != JoinRelType.ANTI) {
          leftPredicateList.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, eqExprs.getLeftReference()));
        }
        if (addLeftRightIsNotNullFilter && !eqExprs.isComparingNulls() && !joinType.generatesNullsOnLeft()) {
          rightPredicateList.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, eqExprs.getRightReference()));
        }
      } else {
        seperateLeftOrRightFilter(relOptCluster, condition, filterCheckerLeft, filterCheckerRight,
            leftPredicateList, rightPredicateList, restPredicateList,
            joinInfo, joinType, filedCountOfLeft);
      }
    } else if (condition.getKind() == SqlKind.AND) {
      for (RexNode r : ((RexCall) condition).getOperands()) {
        // Operands are processed with addLeftRightIsNotNullFilter false, so IS NOT NULL key
        // filters are added only when the whole condition is a single equality.
        extractEqualExprsFromOnCondition(relOptCluster, r, filedCountOfLeft, totalFieldCount,
            equalExprs,
            leftPredicateList, rightPredicateList, restPredicateList, joinInfo, joinType,
            leftCheckerRequired, rightCheckerRequired,
            false, preferDeriveFilterFromJoin);
      }
    } else {
      seperateLeftOrRightFilter(relOptCluster, condition, filterCheckerLeft, filterCheckerRight,
          leftPredicateList, rightPredicateList, restPredicateList, joinInfo, joinType,
          filedCountOfLeft);
    }
  }


  /**
   * True when r is a cross-side equality, or an AND whose operands, at any depth of nested ANDs,
   * contain one. OR, NOT and IS NOT DISTINCT FROM give false, as does a null argument.
   */
  public static boolean containEqualExprFromBothSide(RexNode r, int filedCountOfLeft) {
    OdpsJoinItem.EqualExprs eqExprs;
    if (r == null) {
      return false;
    }
    if (!(r instanceof RexCall)) {
      return false;
    }
    RexCall rNode = (RexCall) r;

    switch (rNode.getKind()) {
      case EQUALS:
        if ((eqExprs =
            isEqualExprFromBothSide(r, filedCountOfLeft)) != null) {
          return true;
        }
        break;
      case AND:
        for (RexNode c : rNode.getOperands()) {
          boolean found = containEqualExprFromBothSide(c, filedCountOfLeft);
          if (found) {
            return true;
          }
        }
        break;
      default:
        break;
    }
    return false;
  }


  /**
   * Classifies each of the first two operands by all input references inside it, so computed sides
   * qualify as long as each side reads from one input only. Example with 2 left fields: $3 = $0 +
   * $1 returns left $0 + $1 and right $3; $0 = $1 + $2 mixes sides and returns null, as does an
   * operand without references such as a literal.
   */
  private static OdpsJoinItem.EqualExprs isEqualExprFromBothSide(RexNode rNode, int filedCountOfLeft) {
    if (!(rNode instanceof RexCall)) {
      return null;
    }
    RexCall rn = (RexCall) rNode;
    List<RexNode> operands = rn.getOperands();
    List<RexInputRef> rex0 = findAllInputRef(operands.get(0));
    List<RexInputRef> rex1 = findAllInputRef(operands.get(1));
    InputRefSrc direction0 = checkInputSrc(rex0, filedCountOfLeft);
    InputRefSrc direction1 = checkInputSrc(rex1, filedCountOfLeft);
    
    RexNode leftInputRef;
    RexNode rightInputRef;
    if (direction0 == InputRefSrc.LEFT && direction1 == InputRefSrc.RIGHT) {
      leftInputRef = operands.get(0);
      rightInputRef = operands.get(1);
    } else if (direction1 == InputRefSrc.LEFT && direction0 == InputRefSrc.RIGHT) {
      leftInputRef = operands.get(1);
      rightInputRef = operands.get(0);
    } else {
      return null;
    }
    return new OdpsJoinItem.EqualExprs(leftInputRef, rightInputRef,
        rNode.getKind() == SqlKind.IS_NOT_DISTINCT_FROM);
  }


  /**
   * Turns right-side references into references on the right input by subtracting leftFieldCount,
   * looking through any chain of casts. The result takes the inner reference's type, not the
   * cast's, and any other expression is dropped. Example with 3 left fields: [$4, CAST($5), $0 +
   * $5] gives [$1, $2].
   */
  public static List<RexNode> getRealInputRefList(List<RexNode> rexNodeList, int leftFieldCount) {
    List<RexNode> newList = new ArrayList<>();
    for (RexNode rexNode : rexNodeList) {
      if (rexNode instanceof RexInputRef) {
        RexInputRef inputRef = (RexInputRef) rexNode;
        RexInputRef realRef = new RexInputRef(inputRef.getIndex() - leftFieldCount,
            inputRef.getType());
        newList.add(realRef);
        continue;
      }
      RexNode rexNodeWithoutCast = getRexNodeFromCast(rexNode);
      if (rexNodeWithoutCast instanceof RexInputRef) {
        RexInputRef inputRef = (RexInputRef) rexNodeWithoutCast;
        RexInputRef realRef = new RexInputRef(inputRef.getIndex() - leftFieldCount,
            inputRef.getType());
        newList.add(realRef);
      }
    }
    return newList;
  }


  /**
   * Unwraps nested casts down to the first non-cast node.
   */
  private static RexNode getRexNodeFromCast(RexNode rexNode) {
    if (isCastRexCall(rexNode)) {
      RexCall rexCall = (RexCall) rexNode;
      return getRexNodeFromCast(rexCall.getOperands().get(0));
    }
    return rexNode;
  }


  public static boolean isCastRexCall(RexNode rexNode) {
    if (rexNode instanceof RexCall) {
      RexCall rexCall = (RexCall) rexNode;
      return OdpsSqlStdOperatorTable.isCastRexCall(rexCall);
    }
    return false;
  }


  /**
   * Single-node form of getRealInputRefList; anything that is not a reference under casts fails
   * with ClassCastException, so callers must pass such a node.
   */
  private static RexNode getRealInputRef(RexNode rexNode, int leftFieldCount) {
    if (rexNode instanceof RexInputRef) {
      RexInputRef inputRef = (RexInputRef) rexNode;
      RexInputRef realRef = new RexInputRef(inputRef.getIndex() - leftFieldCount,
          inputRef.getType());
      return realRef;
    } else {
      RexInputRef inputRef = (RexInputRef) getRexNodeFromCast(rexNode);
      RexInputRef realRef = new RexInputRef(inputRef.getIndex() - leftFieldCount,
          inputRef.getType());
      return realRef;
    }
  }


  /**
   * NONE for no references; otherwise each reference is compared with the first, so any mix gives
   * BOTH. checkInputRefSrc only answers LEFT or RIGHT.
   */
  private static InputRefSrc checkInputSrc(List<RexInputRef> rex, int filedCountOfLeft) {
    if (rex.size() == 0) {
      return InputRefSrc.NONE;
    }
    InputRefSrc src =
        checkInputRefSrc(rex.get(0), filedCountOfLeft);
    for (int i = 1; i < rex.size(); i++) {
      InputRefSrc t = checkInputRefSrc(rex.get(i), filedCountOfLeft);
      if (t.compareTo(src) != 0) {
        return InputRefSrc.BOTH;
      }
    }

    return src;
  }


  /**
   * Any index at or above filedCountOfLeft counts as RIGHT; the end of the row is not checked.
   */
  private static InputRefSrc checkInputRefSrc(RexInputRef r, int filedCountOfLeft) {
    if (r.getIndex() < filedCountOfLeft) {
      return InputRefSrc.LEFT;
    } else {
      return InputRefSrc.RIGHT;
    }
  }


  /**
   * The set collapses equal references, so $0 read twice appears once; findAllInputRef below keeps
   * every occurrence in visit order.
   */
  public static Set<RexInputRef> findUniqueInputRef(RexNode node) {
    Set<RexInputRef> uniqueInputRefs = Sets.newHashSet();
    node.accept(new InputRefFinder(uniqueInputRefs));
    return uniqueInputRefs;
  }


  public static List<RexInputRef> findAllInputRef(RexNode node) {
    List<RexInputRef> allRexInputRef = Lists.newArrayList();
    node.accept(new InputRefFinder(allRexInputRef));
    return allRexInputRef;
  }

  
  /**
   * Deep visitor that adds every input reference it reaches to the given container; a Set yields
   * unique references and a List all of them.
   */
  private static class InputRefFinder extends RexVisitorImpl<Void> {
    private final Collection<RexInputRef> inputRefContainer;
    
    public InputRefFinder(Collection<RexInputRef> inputRefContainer) {
      super(true);
      if (inputRefContainer == null) {
        throw new RuntimeException("Please instantiate the container.");
      }
      this.inputRefContainer = inputRefContainer; 
    }
    
    @Override public Void visitInputRef(RexInputRef inputRef) {
      inputRefContainer.add(inputRef);
      return null;
    }
  }


  /**
   * Negates a comparison by switching to its null-safe opposite and rebuilding it with this
   * optimizer's operator table. Example: $0 < 5 becomes $0 >= 5 and $0 = $1 becomes $0 <> $1. IS
   * NULL, IS NOT NULL, IN and every other kind give null, and moveNotExprToLeaf then wraps the
   * call in NOT instead.
   */
  public static RexNode negate(RexBuilder rexBuilder, RexCall call) {
    switch (call.getKind()) {
      case NOT_EQUALS:
      case EQUALS:
      case LESS_THAN:
      case GREATER_THAN:
      case LESS_THAN_OR_EQUAL:
      case GREATER_THAN_OR_EQUAL:
        SqlOperator op = op(call.getKind().negateNullSafe());
        return rexBuilder.makeCall(op, call.getOperands());
      case IS_NULL:
      case IS_NOT_NULL:
      case IN:
      default:
        // Return null, indicating that we could not negate.
        return null;
    }
  }


  /**
   * Maps a kind to this optimizer's operator; it is also handed to RangeOfInput.init as the
   * operator lookup. Kinds outside the list raise AssertionError.
   */
  private static SqlOperator op(SqlKind kind) {
    switch (kind) {
      case NOT_EQUALS:
        return OdpsSqlStdOperatorTable.NEQ;
      case EQUALS:
        return OdpsSqlStdOperatorTable.EQ;
      case LESS_THAN:
        return OdpsSqlStdOperatorTable.LT;
      case GREATER_THAN:
        return OdpsSqlStdOperatorTable.GT;
      case LESS_THAN_OR_EQUAL:
        return OdpsSqlStdOperatorTable.LE;
      case GREATER_THAN_OR_EQUAL:
        return OdpsSqlStdOperatorTable.GE;
      case IS_NULL:
        return OdpsSqlStdOperatorTable.ISNULL;
      case IS_NOT_NULL:
        return OdpsSqlStdOperatorTable.ISNOTNULL;
      case IN:
        return OdpsSqlStdOperatorTable.IN;
      default:
        throw new AssertionError(kind);
    }
  }


  /**
   * Splits rexNode into a part that checker accepts and a remainder, returned as (interested,
   * rest), where either side is null when empty. Builder, executor and component limit come from
   * the cluster, and the non-aggressive mode is used.
   */
  public static Pair<RexNode, RexNode> extractInterestedPred(RelOptCluster relOptCluster,
      RexNode rexNode, RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(relOptCluster, false).extract(rexNode, checker);
  }


  /**
   * Same split with an explicit builder, executor and component limit, for callers that have no
   * cluster at hand.
   */
  public static Pair<RexNode, RexNode> extractInterestedPred(RexBuilder rexBuilder,
      RexExecutor rexExecutor, int maxCount, RexNode rexNode,
      RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(rexBuilder, rexExecutor, maxCount, false)
        .extract(rexNode, checker);
  }


  /**
   * Turns a predicate into key ranges: first per-column boundaries for the given key columns, then
   * ranges over all keys, with amountThreshold passed to the range step.
   */
  public static List<ClusteredByDesc.KeyRange> convertPredicateToRanges(RexBuilder rexBuilder,
      RexExecutor rexExecutor, int maxCountPerList,
      RexNode predicate, List<ClusteredByDesc.KeyInfo> keys, int amountThreshold) {
    List<List<Boundary>> cols = ClusterPruneHelper.convertPredicateToBoundaries(rexBuilder, rexExecutor,
        maxCountPerList, predicate, keys.stream().map(k -> k.getColumnIndex()).collect(Collectors.toList()));
    return ClusterPruneHelper.convertBoundariesToRanges(cols, keys, amountThreshold);
  }


  /**
   * Aggressive variant: an OR is split even when its remainder equals the original, and in the
   * fallback pass an AND branch inside an OR may contribute its accepted conjuncts.
   */
  public static Pair<RexNode, RexNode> aggressiveExtractInterestedPred(
      RelOptCluster relOptCluster, RexNode rexNode, RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(relOptCluster, true).extract(rexNode, checker);
  }

  /**
   * Result of splitting a join condition into equal key pairs, filters on the left and
   * right side, and the remaining non-equal expressions.
   */
  public static class JoinConditionSplitRes {
    /**
     * The constructor stores the given lists themselves, so later changes made through the
     * caller's references show here too.
     */
    List<EqualExprs> equalExprs;
    List<RexNode> leftFilters;
    List<RexNode> rightFilters;
    List<RexNode> nonEqualExprs;

    public JoinConditionSplitRes(List<EqualExprs> equalExprs,
                                 List<RexNode> leftFilters,
                                 List<RexNode> rightFilters,
                                 List<RexNode> nonEqualExprs) {
      this.equalExprs = equalExprs;
      this.leftFilters = leftFilters;
      this.rightFilters = rightFilters;
      this.nonEqualExprs = nonEqualExprs;
    }

    public static JoinConditionSplitRes of(List<EqualExprs> equalExprs,
                                           List<RexNode> leftFilters,
                                           List<RexNode> rightFilters,
                                           List<RexNode> nonEqualExprs) {
      return new JoinConditionSplitRes(equalExprs, leftFilters, rightFilters, nonEqualExprs);
    }

    public List<EqualExprs> getEqualExprs() {
      return equalExprs;
    }

    public List<RexNode> getLeftFilter() {
      return leftFilters;
    }

    public List<RexNode> getRightFilter() {
      return rightFilters;
    }

    public List<RexNode> getNonEqualExprs() {
      return nonEqualExprs;
    }

    /**
     * Concatenates each category across the inputs in list order.
     */
    public static JoinConditionSplitRes merge(List<JoinConditionSplitRes> resolvedConditions) {
      List<EqualExprs> equalExprs = Lists.newArrayList();
      List<RexNode> leftFilters = Lists.newArrayList();
      List<RexNode> rightFilters = Lists.newArrayList();
      List<RexNode> nonEqualExprs = Lists.newArrayList();
      for (JoinConditionSplitRes resolvedCondition : resolvedConditions) {
        equalExprs.addAll(resolvedCondition.getEqualExprs());
        leftFilters.addAll(resolvedCondition.getLeftFilter());
        rightFilters.addAll(resolvedCondition.getRightFilter());
        nonEqualExprs.addAll(resolvedCondition.getNonEqualExprs());
      }
      return JoinConditionSplitRes.of(equalExprs, leftFilters, rightFilters, nonEqualExprs);
    }

    public List<RexNode> getLeftJoinKeys() {
      List<RexNode> leftJoinKeys = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        leftJoinKeys.add(exprs.getLeftReference());
      }
      return leftJoinKeys;
    }

    public List<RexNode> getRightJoinKeys() {
      List<RexNode> rightJoinKeys = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        rightJoinKeys.add(exprs.getRightReference());
      }
      return rightJoinKeys;
    }

    /**
     * Applies the visitor to every expression of all four lists and returns a new result; the
     * comparing-nulls flag of each key pair is kept.
     */
    public JoinConditionSplitRes accept(RexVisitor<RexNode> shuttle) {
      List<EqualExprs> newEqualExprs = Lists.newArrayList();
      List<RexNode> newLeftFilters = Lists.newArrayList();
      List<RexNode> newRightFilters = Lists.newArrayList();
      List<RexNode> newNonEqualExprs = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        EqualExprs newExprs = EqualExprs.of(
            exprs.getLeftReference().accept(shuttle),
            exprs.getRightReference().accept(shuttle),
            exprs.isComparingNulls());
        newEqualExprs.add(newExprs);
      }
      for (RexNode leftFilter : this.leftFilters) {
        newLeftFilters.add(leftFilter.accept(shuttle));
      }
      for (RexNode rightFilter : this.rightFilters) {
        newRightFilters.add(rightFilter.accept(shuttle));
      }
      for (RexNode nonEqual : this.nonEqualExprs) {
        newNonEqualExprs.add(nonEqual.accept(shuttle));
      }
      return new JoinConditionSplitRes(newEqualExprs, newLeftFilters, newRightFilters, newNonEqualExprs);
    }

    /**
     * Swaps the key pair sides and the left and right filter lists without renumbering any
     * reference, so a caller needing shifted indexes must apply them itself; the non-equal list is
     * shared with this object.
     */
    public JoinConditionSplitRes swapLeftRight() {
      List<EqualExprs> newEqualExprsList = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        newEqualExprsList.add(EqualExprs.of(exprs.getRightReference(), exprs.getLeftReference(), exprs.isComparingNulls()));
      }
      List<RexNode> newLeftFilters = this.rightFilters;
      List<RexNode> newRightFilters = this.leftFilters;
      return JoinConditionSplitRes.of(
          newEqualExprsList,
          newLeftFilters,
          newRightFilters,
          this.nonEqualExprs);
    }
  }


  /**
   * Rebuilds every call bottom-up with nested calls of the same operator merged into one, e.g.
   * AND(a, AND(b, c)) becomes AND(a, b, c). Each call keeps its type; non-call nodes are returned
   * as they are.
   */
  public static RexNode deepFlatten(RexNode node) {
    if (node instanceof RexCall) {
      RexCall call = (RexCall) node;
      SqlOperator op = call.getOperator();
      List<RexNode> operands = Lists.newArrayList();
      for (RexNode n : call.getOperands()) {
        operands.add(deepFlatten(n));
      }
      List<RexNode> flattenedOperands = RexUtil.flatten(operands, op);
      return call.clone(call.getType(), flattenedOperands);
    }
    return node;
  }


  /**
   * Get all the inputs of expression.
   */
  public static ImmutableBitSet bits(Iterable<RexNode> rexNodeList) {
    // Bit set of all input indexes referenced by the expressions; a null list and null elements
    // are ignored.
    return bits(rexNodeList, new RelOptUtil.InputFinder())
        .inputBitSet.build();
  }


  /**
   * The finder accumulates, so passing the same finder to several calls yields the union of their
   * references.
   */
  public static RelOptUtil.InputFinder bits(Iterable<RexNode> rexNodeList,
                                            RelOptUtil.InputFinder finder) {
    if (rexNodeList != null) {
      for (RexNode rexNode : rexNodeList) {
        if (rexNode != null) {
          bits(rexNode, finder);
        }
      }
    }
    return finder;
  }


  /**
   * Get all the inputs of expression.
   */
  public static ImmutableBitSet bits(RexNode rexNode) {
    return bits(rexNode, new RelOptUtil.InputFinder())
        .inputBitSet.build();
  }


  public static RelOptUtil.InputFinder bits(RexNode rexNode,
                                            RelOptUtil.InputFinder finder) {
    if (rexNode != null) {
      rexNode.accept(finder);
    }
    return finder;
  }


  /**
   * Only literals are accepted; any other node throws UnsupportedOperationException.
   */
  public static Object getJavaLiteral(RexNode rexNode) {
    if (rexNode instanceof RexLiteral) {
      return getLiteralValue((RexLiteral) rexNode);
    }
    throw new UnsupportedOperationException("Literal type not supported: " + rexNode.getType() +
        " of " + rexNode);
  }


  public static Object getLiteralPrimitive(RexLiteral node) {
    return getLiteralPrimitive(node,true);
  }


  /**
   * Converts a literal into a primitive-like Java value: all integer types widen to Long, FLOAT
   * and DOUBLE to Double, character types to String, binary to Binary, and date and time types
   * return the raw literal value. A DECIMAL becomes a plain string by default, e.g. 1E+3 becomes
   * "1000", or stays a BigDecimal when decimalToString is false. A null value gives null and other
   * types throw.
   */
  public static Object getLiteralPrimitive(RexLiteral node, boolean decimalToString) {
    if (node.getValue() == null) {
      return null;
    }
    switch (node.getType().getSqlTypeName()) {
      case BOOLEAN:
        return RexLiteral.booleanValue(node);
      case TINYINT:
      case SMALLINT:
      case INTEGER:
      case BIGINT:
        return ((Number) node.getValue3()).longValue();
      case FLOAT:
      case DOUBLE:
        return ((Number) node.getValue3()).doubleValue();
      case DATE:
      case TIME:
      case TIMESTAMP:
        return node.getValue();
      case DECIMAL:
        if (decimalToString) {
          return ((BigDecimal) node.getValue3()).toPlainString();
        }
       return node.getValue3();
      case VARCHAR:
      case CHAR:
        return ((NlsString) node.getValue()).getValue();
      case BINARY:
        return new Binary(((ByteString) node.getValue()).getBytes());
      default:
        throw new UnsupportedOperationException
            ("Literal type not supported: " + node.getType() + " of " + node);
    }
  }


  /**
   * Parses a textual value into the Java form for dataType; date and time types are parsed as long
   * numbers, and a malformed number raises NumberFormatException.
   */
  public static Object getValue(SqlTypeName dataType, String key) {
    switch (dataType) {
    case BOOLEAN:
      return Boolean.parseBoolean(key);
    case TINYINT:
    case SMALLINT:
    case INTEGER:
    case BIGINT:
      return Long.parseLong(key);
    case FLOAT:
    case DOUBLE:
      return Double.parseDouble(key);
    case DATE:
    case TIME:
    case TIMESTAMP:
      return Long.parseLong(key);
    case DECIMAL:
      return new BigDecimal(key);
    case VARCHAR:
    case CHAR:
      return key;
    default:
      throw new RuntimeException("Unsupported sql type: " + dataType.toString());
    }
  }


  /**
   * Absolute tolerance of 1e-5: 1.000001 and 1.0 count as equal, while 1000000.1 and 1000000.2 do
   * not, since the tolerance does not scale with magnitude.
   */
  public static boolean isEqWithEpsilon(double left, double right) {
    return Math.abs(left - right) < 0.00001;
  }


  /**
   * Converts an engine value into the form Calcite literals hold: dates go through the literal
   * date form, Char and Varchar unwrap to String and Binary becomes ByteString; anything else,
   * including an object of another class, passes through unchanged.
   */
  public static Object convertOdpsValueToCalciteValue(Object result, SqlTypeName sqlTypeName) {
    if (result == null) {
      return null;
    }
    switch (sqlTypeName) {
    case DATE:
    case TIME:
      assert result instanceof Date;
      return OdpsRexLiteral.fromOdpsDateValue((Date) result);
    case VARCHAR:
    case CHAR:
      if (result instanceof AbstractChar) {
        return ((AbstractChar) result).getValue();
      }
      break;
    case BINARY:
      if (result instanceof Binary) {
        return new ByteString(((Binary) result).data());
      }
      break;
    default:
      break;
    }
    return result;
  }


  /**
   * Picks a hasher by the lower-cased engine type name and the hasher name, then casts lower to
   * the Java type that type expects, so the caller must pass e.g. a Long for bigint, date or
   * datetime and an Integer for tinyint, smallint or int; a mismatch raises ClassCastException.
   * Unlisted types throw.
   */
  public static int generateHashCode(Type type, Object lower, String hasher) {
    String odpsType = TypeUtil.toOdpsTypeInfo(type).getTypeName().toLowerCase();
    OdpsHasher odpsHasher = TypeHasher.getHasher(odpsType, hasher);
    switch (odpsType) {
      case "tinyint":
      case "smallint":
      case "int":
        return odpsHasher.hash((Integer) lower);
      case "bigint":
      case "date":
      case "datetime":
        return odpsHasher.hash((Long) lower);
      case "double":
        return odpsHasher.hash((Double) lower);
      case "float":
        return odpsHasher.hash((Float) lower);
      case "boolean":
        return odpsHasher.hash((Boolean) lower);
      case "char":
      case "varchar":
      case "string":
        return odpsHasher.hash((String) lower);
      case "timestamp":
        return odpsHasher.hash((java.sql.Timestamp) lower);
      case "intervaldaytime":
      case "decimal":
        return odpsHasher.hash((BigDecimal) lower);
      default:
        throw new UnsupportedOperationException("Unsupported type: " + type);
    }
  }


  /**
   * Numeric types are read through getValue3 and all others through getValue before the typed
   * overload narrows or wraps the result; a null literal or null value gives null.
   */
  public static Object getLiteralValue(RexLiteral node) {
    if (node == null || node.getValue() == null) {
      return null;
    } else {
      SqlTypeName sqlTypeName = node.getType().getSqlTypeName();
      Object literalValue;
      switch (sqlTypeName) {
        case TINYINT:
        case SMALLINT:
        case INTEGER:
        case BIGINT:
        case FLOAT:
        case DOUBLE:
        case DECIMAL:
          literalValue = node.getValue3();
          break;
        default:
          literalValue = node.getValue();
          break;
      }

      return getLiteralValue(literalValue, node.getType());
    }
  }


  /**
   * Maps the SQL type to the Java class of its values; TIME maps to java.util.Date while DATE and
   * TIMESTAMP use the java.sql classes. Unlisted types throw.
   */
  public static java.lang.reflect.Type getJavaType(RelDataType relDataType) {
    switch (relDataType.getSqlTypeName()) {
      case BOOLEAN:
        return Boolean.class;
      case TINYINT:
        return Byte.class;
      case SMALLINT:
        return Short.class;
      case INTEGER:
        return Integer.class;
      case BIGINT:
        return Long.class;
      case FLOAT:
        return Float.class;
      case DOUBLE:
        return Double.class;
      case DATE:
        return java.sql.Date.class;
      case TIME:
        return java.util.Date.class;
      case TIMESTAMP:
        return java.sql.Timestamp.class;
      case DECIMAL:
        return BigDecimal.class;
      case VARCHAR:
      case CHAR:
        return String.class;
      case MAP:
        return Map.class;
      case ARRAY:
        return List.class;
      default:
        throw new UnsupportedOperationException("Literal type not supported: " + relDataType);
    }
  }


  /**
   * Converts a raw literal value to the Java value for the given type. Integers are narrowed to
   * the exact width, e.g. a BigDecimal 300 becomes Short 300 for SMALLINT; DATE turns a Calendar
   * into a java.sql.Date with the same milliseconds; intervals are built from a total month or
   * total nanosecond count. null stays null and unlisted types throw.
   */
  public static Object getLiteralValue(Object value, RelDataType type) {
    if (value == null) {
      return null;
    }
    SqlTypeName sqlTypeName = type.getSqlTypeName();
    switch (sqlTypeName) {
      case BOOLEAN:
      case TIMESTAMP:
      case DECIMAL:
        return value;
      case TINYINT:
        return ((Number) value).byteValue();
      case SMALLINT:
        return ((Number) value).shortValue();
      case INTEGER:
        return ((Number) value).intValue();
      case BIGINT:
        return ((Number) value).longValue();
      case FLOAT:
        return ((Number) value).floatValue();
      case DOUBLE:
        return ((Number) value).doubleValue();
      case DATE:
        return new java.sql.Date(((Calendar) value).getTime().getTime());
      case TIME:
        return ((Calendar) value).getTime();
      case VARCHAR:
        // An existing Varchar is kept; otherwise the text is unwrapped from NlsString and returned
        // as a plain String when the type counts as a string type, or wrapped as Varchar.
        if (value instanceof Varchar) {
          return value;
        }
        value = value instanceof String ? value : ((NlsString) value).getValue();
          return com.aliyun.odps.lot.cbo.type.TypeUtil.isStringType(type) ? value : new Varchar((String) value);
      case CHAR:
        if (value instanceof Char) {
          return value;
        }
        value = value instanceof String ? value : ((NlsString) value).getValue();
        return new Char((String) value);
      case BINARY:
        return new Binary(((ByteString) value).getBytes());
      case MAP:
        // Keys and values are converted recursively and insertion order is kept.
        Map map = new LinkedHashMap();
        RelDataType keyType = type.getKeyType();
        RelDataType valueType = type.getValueType();
        for (Map.Entry<Comparable, Comparable> e : ((Map<Comparable, Comparable>) value).entrySet()) {
          map.put(getLiteralValue(e.getKey(), keyType),
                  getLiteralValue(e.getValue(), valueType));
        }
        return map;
      case ARRAY:
        // Lists.transform returns a lazy view, so each element is converted on access and the
        // result follows the source list.
        return Lists.transform((List<Comparable>) value, e -> {
          return getLiteralValue(e, type.getComponentType());
        });
      case INTERVAL_YEAR_MONTH:
        return IntervalFactory.ofTotalMonths(((BigDecimal) value).intValue());
      case INTERVAL_DAY_SECOND:
        return IntervalFactory.ofTotalNanos(((BigDecimal) value).longValue());
      case ROW:
        // a row literal holds its fields as literal nodes, so each field is converted separately
        return new SimpleStruct(
            (StructTypeInfo) TypeUtil.toOdpsTypeInfo(
                ConvertUtils.convertRelDataType2CompileType(type)),
            Lists.transform((List<RexNode>) value, f -> {
              return getJavaLiteral(f);
            }));
      default:
        throw new UnsupportedOperationException("Literal type not supported: " + type +
            " of " + value);
    }
  }


  // Whether both nodes have the same inputs, each pair being the same node or
  // physically identical.
  public static boolean isIdenticalInputs(RelNode one, RelNode other) {
    if (one.getInputs().size() != other.getInputs().size()) {
      return false;
    }

    for (int i = 0; i < one.getInputs().size(); ++i) {
      RelNode oneI = one.getInput(i);
      RelNode otherI = other.getInput(i);
      // Reference equality first; otherwise only the first node's input is asked, and only when it
      // implements OdpsPhysicalIdentifier.
      if (oneI != otherI) {
        if (oneI instanceof OdpsPhysicalIdentifier &&
            ((OdpsPhysicalIdentifier) oneI).isIdentical(otherI)) {
          continue;
        }
        return false;
      }
    }
    return true;
  }


  /**
   * Sums the average CPU cycles of every call in the tree, nested calls included, except CAST,
   * which adds nothing. Example: ($0 + 1) > 2 costs the cycles of + plus those of >. The total is
   * the cost term of the rank in rangeOrdering.
   */
  private static class CpuCyclesAggregator extends RexShuttle {

    double aggCpuCycles = 0.0;

    @Override public RexNode visitCall(RexCall call) {
      SqlOperator op = call.getOperator();
      if (op != SqlStdOperatorTable.CAST) {
        OdpsSqlFunction f = OdpsSqlFunction.copy(op);
        aggCpuCycles += f.averageCPUCycles();
      }
      return super.visitCall(call);
    }
  }


  /**
   * Removes a project that only passes its input's fields through in order; any other node is
   * returned as is.
   */
  public static RelNode strip(RelNode input) {
    if (input instanceof Project) {
      Project p = (Project) input;
      return isTrivial(p) ? p.getInput() : p;
    }
    return input;
  }


  /**
   * Renumbers distribution keys through inToOut. If every key maps, a hash distribution keeps its
   * bucket count, join-hasher flag and hasher, a range keeps the mapped keys, and any other type
   * throws. If a key is lost, or there were no keys, a singleton stays singleton, a range keeps
   * the surviving keys, and anything else becomes ANY. Example: hash on [0, 2] with {0 -> 1} gives
   * ANY; broadcast, having no keys, also gives ANY.
   */
  public static RelDistribution convertDistribution(RelDistribution srcDist,
                                                    Map<Integer, Integer> inToOut) {
    List<Integer> newKeys = Lists.newArrayList();
    for (Integer key : srcDist.getKeys()) {
      if (inToOut.containsKey(key)) {
        newKeys.add(inToOut.get(key));
      }
    }
    if (newKeys.isEmpty() || newKeys.size() < srcDist.getKeys().size()) {
      if (srcDist.getType() != RelDistribution.Type.SINGLETON) {
        if (srcDist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
          return OdpsRelDistributions.range(newKeys);
        }
        return OdpsRelDistributions.ANY;
      }
      return OdpsRelDistributions.SINGLETON;
    } else {
      if (srcDist.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        RelHashDistribution hashDistribution = (RelHashDistribution) srcDist;
        return OdpsRelDistributions.hash(
            newKeys,
            hashDistribution.getBucketNum(),
            hashDistribution.isJoinHasher(),
            hashDistribution.getHasher()
        );
      } else if (srcDist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
        return OdpsRelDistributions.range(newKeys);
      }
      throw new UnsupportedOperationException("Unkown Distribution");
    }
  }


  /**
   * Keeps the longest leading run of fields that all map, since later fields of a collation only
   * order rows within the earlier ones. Example: [0 ASC, 1 DESC, 2 ASC] with {0 -> 3, 2 -> 0}
   * gives [3 ASC], because field 1 breaks the run. An empty result is the empty collation.
   */
  public static RelCollation convertCollation(RelCollation src, Map<Integer, Integer> inToOut) {
    List<RelFieldCollation> newFields = Lists.newArrayList();
    for (RelFieldCollation field : src.getFieldCollations()) {
      if (inToOut.containsKey(field.getFieldIndex())) {
        newFields.add(new RelFieldCollation(inToOut.get(field.getFieldIndex()), field.getDirection(),
            field.nullDirection));
      } else {
        break;
      }
    }

    if (newFields.isEmpty()) {
      return RelCollationImpl.of();
    }
    return RelCollationImpl.of(newFields);
  }


  /**
   * True when the project outputs exactly its input's fields in order; RexUtil.isIdentity also
   * requires the same field count.
   */
  public static boolean isTrivial(Project project) {
    return RexUtil.isIdentity(project.getProjects(), project.getInput().getRowType());
  }


  /**
   * Creates a predicate that represents a list of expressions combined by the logical AND,
   * or null if the list is empty.
   */
  public static RexNode makePredicate(RexBuilder rexBuilder,
                                      List<? extends RexNode> exprs) {
    final int size = exprs.size();
    switch (size) {
      case 0:
        return null;
      case 1:
        return exprs.get(0);
      default:
        // The list is wrapped in one AND call as given; nested ANDs are not flattened.
        return rexBuilder.makeCall(SqlStdOperatorTable.AND, exprs);
    }
  }


  public static double aggregateCpuCycles(RexNode n) {
    CpuCyclesAggregator agg = new CpuCyclesAggregator();
    n.accept(agg);
    return agg.aggCpuCycles;
  }


  /**
   * True when every call in the expression is a builtin function. All operands are visited even
   * after a false, and only references and literals are handled as leaves here.
   */
  public static class BuiltinUdfChecker extends RexVisitorImpl<Boolean> {

    private BuiltinUdfChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isBuiltin()) {
        return false;
      }
      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }
  }


  public static final BuiltinUdfChecker BUILTIN_UDF_CHECKER = new BuiltinUdfChecker();


  /**
   * Judges only the node it is called on: a call is accepted when it is an equality between a
   * reference and a literal in either order, e.g. $2 = 'x' or 5 = $0, and rejected otherwise;
   * operands are not visited. A bare reference or literal is accepted.
   */
  public static class FieldLiteralEquivalenceChecker extends RexVisitorImpl<Boolean> {
    private FieldLiteralEquivalenceChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {

      if (call.getKind() == SqlKind.EQUALS) {
        RexNode right = call.getOperands().get(1);
        RexNode left = call.getOperands().get(0);
        return (right instanceof RexInputRef && left instanceof RexLiteral) ||
                (left instanceof RexInputRef && right instanceof RexLiteral);
      } else {
        return false;
      }
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }
  }


  public static final FieldLiteralEquivalenceChecker FIELD_LIBERAL_EQUIVALENCE_CHECKER = new
          FieldLiteralEquivalenceChecker();


  public static boolean onlyBuiltinFunction(RexNode n) {
    return n.accept(BUILTIN_UDF_CHECKER);
  }


  /**
   * Accepts a call that is builtin or deterministic, so only calls that are both non-builtin and
   * non-deterministic fail.
   */
  public static boolean onlyBuiltinOrDeterministicFunction(RexNode n) {
    return n.accept(BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER);
  }


  /**
   * True when every call in the expression is deterministic; references, literals and dynamic
   * parameters count as deterministic leaves.
   */
  public static class DeterministicFunctionChecker extends RexVisitorImpl<Boolean> {
    private DeterministicFunctionChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }


  public static final DeterministicFunctionChecker DETERMINISTIC_FUNCTION_CHECKER = new
          DeterministicFunctionChecker();


  /**
   * A call fails only when it is both non-builtin and non-deterministic; a builtin
   * non-deterministic call and a deterministic user function both pass.
   */
  public static class BuiltinFunctionAndDeterministicFunctionChecker
          extends RexVisitorImpl<Boolean> {
    private BuiltinFunctionAndDeterministicFunctionChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isBuiltin() && !f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }


  public static final BuiltinFunctionAndDeterministicFunctionChecker
          BUILTIN_AND_DETERMINISTIC_FUNCTION_CHECKER =
            new BuiltinFunctionAndDeterministicFunctionChecker();


  /**
   * Checks an expression written over a project's output: a reference to a column the project
   * computes with a call fails, while references to passed-through columns and literals succeed.
   * Calls themselves follow the builtin-or-deterministic rule.
   */
  public static class RefNoRexCallOfProjectChecker extends RexVisitorImpl<Boolean> {
    Project project;

    public RefNoRexCallOfProjectChecker(Project project) {
      super(true);
      this.project = project;
    }

    @Override
    public Boolean visitCall(RexCall call) {
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isBuiltin() && !f.isDeterministic()) {
        return false;
      }

      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      RexNode rexNode = project.getProjects().get(inputRef.getIndex());
      if (rexNode instanceof RexCall) {
        return false;
      }
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }
  }


  /**
   * Redistributes the rows of node by a seeded random value: a random column is appended, the rows
   * go through a streamline write and read hashed on that column with the given collation, and a
   * final project drops the column so the output has node's row type. Example: a 3-field input
   * gets the random column at index 3, shuffle key [3], and a top project keeping $0 to $2.
   */
  public static RelNode createRandomHashStreamline(RelNode node, RelCollation collation) {
    RelNode input = node;

    List<Integer> shuffleKeys = Lists.newArrayList();
    // 对原始node加column
    RexBuilder rexBuilder = node.getCluster().getRexBuilder();
    List<RexNode> fields = Lists.newArrayList();
    List<RelDataTypeField> originFields = input.getRowType().getFieldList();
    for (int i = 0; i < originFields.size(); i++) {
      fields.add(rexBuilder.makeInputRef(originFields.get(i).getType(), i));
    }
    fields.add(OdpsRexUtil.getRandWithSeed(node.getCluster().getTypeFactory(), rexBuilder));

    List<String> fieldNames = originFields.stream()
            .map(RelDataTypeField::getName).collect(Collectors.toList());
    fieldNames.add("internal_random_col");

    input = OdpsPhysicalProject.create(node, fields,
        RexUtil.createStructType(node.getCluster().getTypeFactory(), fields, fieldNames));

    shuffleKeys.add(fieldNames.size() - 1);

    RelDistribution dis = OdpsRelDistributions.hash(shuffleKeys);

    // The -1 and 0 arguments fill the limit and shuffle mode positions, as the copy method below
    // shows.
    RelNode sw = OdpsPhysicalStreamlineWrite.create(input, dis, collation, -1, 0);

    RelNode sr = OdpsPhysicalStreamlineRead.create(
        sw, dis, collation, -1, 0);

    // Drop the random column again after the streamline read
    List<RexNode> topProject = Lists.newArrayList();
    int nField = fields.size();
    for (Ord<RexNode> ord : Ord.zip(fields)) {
      if (ord.getKey() < nField - 1) {
        topProject.add(rexBuilder.makeInputRef(ord.getValue().getType(), ord.getKey()));
      }
    }

    assert topProject.size() == node.getRowType().getFieldCount();

    OdpsPhysicalProject project =
        OdpsPhysicalProject.create(sr, topProject, node.getRowType());
    return project;
  }


  /**
   * Cartesian product picking one index from each bit set, in bit order. Example: [{1, 2}, {5}]
   * gives [[1, 5], [2, 5]]. An empty bit set anywhere gives no result, and an empty input list
   * gives one empty list.
   */
  public static List<List<Integer>> permutation(List<ImmutableBitSet> inputList) {
    List<List<Integer>> resList = new ArrayList<List<Integer>>();
    List<Integer> onePerm = new ArrayList<Integer>();
    onePerm.addAll(ImmutableIntList.range(0, inputList.size()));
    permutationInt(inputList, resList, 0, onePerm);
    return resList;
  }


  /**
   * Depth-first fill of position ind in the shared working list; an immutable copy is taken only
   * at full depth, so later overwrites do not change stored results.
   */
  private static void permutationInt(List<ImmutableBitSet> inputList, List<List<Integer>> resList,
                           int ind, List<Integer> onePerm) {
    if (ind == inputList.size()) {
      resList.add(ImmutableList.copyOf(onePerm));
      return;
    }
    for (Integer c : inputList.get(ind)) {
      onePerm.set(ind, c);
      permutationInt(inputList, resList, ind+1, onePerm);
    }
  }


  /**
   * Applies a predicate to every combination that picks one column from each bit set
   * in the source list.
   */
  public static class PermutationPredicate {
    // key column set for each column in the passed-in list
    private List<ImmutableBitSet> sourceList;

    // current iterating permutation
    private List<Integer> curPerm;

    /**
     * Number of positions to fill; the recursion hands a combination to the predicate when ind
     * reaches it.
     */
    private int length = -1;

    PermutationPredicate(List<ImmutableBitSet> sourceList) {
      this.sourceList = sourceList;
      this.length = sourceList.size();

      curPerm = new ArrayList<Integer>();
      curPerm.addAll(ImmutableIntList.range(0, sourceList.size()));
    }

    /**
     * Same enumeration as permutation but without collecting: the predicate receives the one
     * mutable working list each time, so it must copy the list to keep a combination, and its
     * return value is ignored.
     */
    public static void apply(List<ImmutableBitSet> sourceList, Predicate<List<Integer>> predicate) {
      new PermutationPredicate(sourceList).apply(0, predicate);
    }

    private void apply(int ind, Predicate<List<Integer>> predicate) {
      if (ind == length) {
        predicate.apply(curPerm);
        return;
      }
      for (Integer c : sourceList.get(ind)) {
        curPerm.set(ind, c);
        apply(ind+1, predicate);
      }
    }

  }


  /**
   * Identity physical project over all fields of node, keeping its row type.
   */
  public static RelNode createProject(RelNode node) {
    RexBuilder builder = node.getCluster().getRexBuilder();
    List<RexNode> projects = Lists.transform(node.getRowType().getFieldList(),
                            input -> builder.makeInputRef(node, input.getIndex()));
    return OdpsPhysicalProject.create(node, projects, node.getRowType());
  }


  /**
   * Prepends a TRUE constant column to the input's fields. The column is named __const_key_N with
   * the smallest N not used by an input field, e.g. __const_key_1 when the input has a field
   * __const_key_0; the placeholder only reserves position 0 while the name is searched.
   */
  public static RelNode projectAddConstantField(RelBuilder relBuilder, RelNode input) {
    RexBuilder rexBuilder = relBuilder.getRexBuilder();
    List<RexNode> projects = new ArrayList<>();
    List<String> names = new ArrayList<>();
    projects.add(rexBuilder.makeLiteral(true));
    names.add("__place_holder__");
    List<RelDataTypeField> fields = input.getRowType().getFieldList();
    for (int i = 0; i < fields.size(); i++) {
      RelDataTypeField field = fields.get(i);
      projects.add(rexBuilder.makeInputRef(field.getType(), i));
      names.add(field.getName());
    }

    int i = 0;
    String name = "__const_key_" + i;
    while (names.contains(name)) {
      name = "__const_key_" + ++i;
    }
    names.set(0, name);

    return relBuilder.push(input).project(projects, names).build();
  }


  /**
   * Union of the distribution keys and the collation field indexes of one trait set.
   */
  public static ImmutableBitSet gatherTraitKeys(RelTraitSet traits) {
    List<Integer> dist = traits.getTrait(RelDistributionTraitDef.INSTANCE).getKeys();
    List<Integer> col = traits.getTrait(RelCollationTraitDef.INSTANCE).getFieldCollations()
            .stream().map(RelFieldCollation::getFieldIndex).collect(
            Collectors.toList());
    return ImmutableBitSet.builder().addAll(dist).addAll(col).build();
  }


  /**
   * Same union over all inputs, each input's columns shifted by the field counts of the inputs
   * before it. Example: inputs of 3 and 2 fields, the second hashed on its field 1, yield bit 4.
   */
  public static ImmutableBitSet inputTraitKeys(RelNode node) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();

    int offset = 0;
    for (RelNode i : node.getInputs()) {
      ImmutableBitSet traitColumns = gatherTraitKeys(i.getTraitSet());
      for (int column : traitColumns) {
        builder.set(column + offset);
      }
      offset += i.getRowType().getFieldCount();
    }
    return builder.build();
  }


  /**
   * Turns a binary comparison between a reference and a literal into a Boundary on the literal;
   * with the literal on the left the kind is reversed first, so 5 < $0 is read as $0 > 5 and gives
   * an exclusive lower bound of 5. Equality gives a closed point. Other shapes and kinds, such as
   * <> or two references, give null. The column index is not recorded in the result.
   */
  public static Boundary doExtractor(RexNode rexNode) {
    if (!(rexNode instanceof RexCall)) {
      return null;
    }
    RexCall call = (RexCall) rexNode;
    if (call.getOperands().size() != 2) {
      return null;
    }
    RexNode left = call.getOperands().get(0);
    RexNode right = call.getOperands().get(1);
    Comparable literal = null;
    SqlKind op = null;
    if (left instanceof RexInputRef && right instanceof RexLiteral) {
      literal = (Comparable) getJavaLiteral(right);
      op = call.getKind();
    } else if (left instanceof RexLiteral && right instanceof RexInputRef) {
      literal = (Comparable) getJavaLiteral(left);
      op = call.getKind().reverse();
    } else {
      return null;
    }

    switch (op) {
      case EQUALS:
        return Boundary.of(literal, literal, true, true);
      case LESS_THAN:
        return Boundary.fromUpperBound(literal, false);
      case GREATER_THAN:
        return Boundary.fromLowerBound(literal, false);
      case LESS_THAN_OR_EQUAL:
        return Boundary.fromUpperBound(literal, true);
      case GREATER_THAN_OR_EQUAL:
        return Boundary.fromLowerBound(literal, true);
      default:
        return null;
    }
  }


  /**
   * Builds a fresh context from the planner context: type conversion, logger, monitor, function
   * resolver and data version manager are always registered, the query context and its operator id
   * counter only when a query context is present.
   */
  public static OdpsRelContext getOdpsRelContext(PlannerContext ctx) {
    assert ctx != null;

    OdpsRelContext context = new OdpsRelContext();
    context.registerTypeConversion(ctx.getTypeConversion());
    context.registerLogger(ctx.getLogger());
    context.registerMonitor(ctx.getMonitor());
    context.registerFunctionResolver(ctx.getResolver());
    context.registerDataVersionExceptionManager(ctx.getDataVersionExceptoinManager());
    if (ctx.getQueryContext() != null) {
      context.registerQueryContext(ctx.getQueryContext());
      context.registerOpIdCounter(ctx.getQueryContext().getOpIdCounter());
    }

    // Copy the planner settings into the optimizer config, with the plan sequence id reset
    OptimizerConfig optCfg = context.getConfig();
    if (ctx.getSettings() != null) {
      Properties props = new Properties();
      props.putAll(ctx.getSettings());
      // plan.seqid is written after copying the settings, so it is 0 whatever the settings held.
      props.put("plan.seqid", 0);
      for (Map.Entry<Object, Object> prop : props.entrySet()) {
        optCfg.set((String) prop.getKey(), prop.getValue());
      }
    }
    return context;
  }


  /**
   * Like PushdownPredRexNodeChecker but without the determinism test; an operand that yields null,
   * such as a leaf kind not handled here, counts as failing.
   */
  public static class RefInputPredRexNodeChecker extends RexVisitorImpl<Boolean> {
    private ImmutableBitSet refInputBitSet;

    public RefInputPredRexNodeChecker(ImmutableBitSet refInputBitSet) {
      super(true);
      this.refInputBitSet = refInputBitSet;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return refInputBitSet.get(inputRef.getIndex());
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }

    @Override
    public Boolean visitCall(RexCall call) {
      for (RexNode operand : call.getOperands()) {
        Boolean result = operand.accept(this);
        if (result == null || !result) {
          return false;
        }
      }
      return true;
    }
  }


  /**
   * Renumbers references: ref i becomes ref newProjects[i], typed by field i of dataType, the old
   * position's type.
   */
  public static RexShuttle shuffle(RexBuilder rexBuilder, RelDataType dataType,
                                   List<Integer> newProjects) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        final Integer prj = ref.getIndex();
        return rexBuilder.makeInputRef(dataType.getFieldList().get(prj).getType(),
            newProjects.get(prj));
      }
    };
  }


  /**
   * Two-step renumbering through a table: ref i means column projects[i] and becomes that column's
   * position in newProjects. Example: projects [5, 7] and newProjects [7, 9, 5] turn $1 into $0
   * and $0 into $2. A column missing from newProjects gives index -1.
   */
  public static RexShuttle shuffle(RexBuilder rexBuilder, RelDataType dataType,
                                   List<Integer> projects, List<Integer> newProjects) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        final Integer prj = projects.get(ref.getIndex());
        return rexBuilder.makeInputRef(dataType.getFieldList().get(prj).getType(),
            newProjects.indexOf(prj));
      }
    };
  }


  /**
   * Mapping from input field to output position for the projected bare references; computed
   * outputs get no source. Both sides are sized max(inputFieldCount, projects.size()). Example
   * with 3 inputs: [$2, $0 + 1, $0] maps 2 -> 0 and 0 -> 2.
   */
  public static Mappings.TargetMapping getMapping(int inputFieldCount,
                                                  List<? extends RexNode> projects) {
    final int maxField = Math.max(inputFieldCount, projects.size());
    final Mappings.TargetMapping mapping = Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(projects)) {
      if (exp.e instanceof RexInputRef) {
          mapping.set(((RexInputRef)exp.e).getIndex(), exp.i);
      }
    }
    return mapping;
  }


  /**
   * As getMapping, but an output computed purely by encode or decode calls around a column is also
   * mapped back to that column.
   */
  public static Mappings.TargetMapping getMappingConsideringMonotony(int inputFieldCount,
      List<? extends RexNode> projects) {
    final int maxField = Math.max(inputFieldCount, projects.size());
    final Mappings.TargetMapping mapping =
        Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(projects)) {
      if (exp.e instanceof RexInputRef) {
        mapping.set(((RexInputRef) exp.e).getIndex(), exp.i);
      } else if (exp.e instanceof RexCall) {
        MonotonyColumnFinder monotonyColumnFinder = new MonotonyColumnFinder();
        ((RexCall) exp.e).accept(monotonyColumnFinder);
        if (monotonyColumnFinder.getMonotonyColumn() != null) {
          mapping.set(monotonyColumnFinder.getMonotonyColumn(), exp.i);
        }
      }
    }
    return mapping;
  }


  /**
   * Looks for the column under nested encode and decode calls: visiting starts at the outer call,
   * descends only while calls are encode or decode, and records the reference it reaches; with
   * several references the last one visited wins. Example: encode(decode($3)) yields 3, while
   * upper($3) yields null.
   */
  public static class MonotonyColumnFinder extends RexVisitorImpl<Void> {

    private Integer monotonyColumn = null;

    protected MonotonyColumnFinder() {
      super(true);
    }

    public Void visitInputRef(RexInputRef inputRef) {
      final int index = inputRef.getIndex();
      monotonyColumn = index;
      return null;
    }

    public Void visitCall(RexCall rexCall) {
      // Only encode and decode calls are descended into
      if (EncodeUtils.isEncodeFunction(rexCall) || EncodeUtils.isDecodeFunction(rexCall)) {
        super.visitCall(rexCall);
      }
      return null;
    }

    public Integer getMonotonyColumn() {
      return monotonyColumn;
    }
  }



  /**
   * Mapping for several project lists over the same input: a position keeps its expression only
   * when every list has an equal expression there, and only surviving bare references are mapped.
   * Example: [[$0, $1], [$0, $2]] maps 0 -> 0 only.
   */
  public static Mappings.TargetMapping getExpandMapping(int inputFieldCount,
                                                        List<List<RexNode>> projects) {
    assert projects.size() > 0;
    final List<RexNode> mergedProjects = new ArrayList<>(projects.get(0));

    // A position is kept only if every project has the same expression there
    for (int i = 1; i < projects.size(); i++) {
      for (int j = 0; j < projects.get(i).size(); j++) {
        if (mergedProjects.get(j) != null &&
                !mergedProjects.get(j).equals(projects.get(i).get(j))) {
          mergedProjects.set(j, null);
        }
      }
    }

    final int maxField = Math.max(inputFieldCount, mergedProjects.size());
    final Mappings.TargetMapping mapping = Mappings.create(MappingType.FUNCTION, maxField, maxField);
    for (Ord<? extends RexNode> exp : Ord.zip(mergedProjects)) {
      if (exp.e != null && exp.e instanceof RexInputRef) {
        mapping.set(((RexInputRef)exp.e).getIndex(), exp.i);
      }
    }
    return mapping;
  }


  /**
   * Escapes characters above 127 and control characters other than CR, LF and TAB as a backslash,
   * the letter u and four hex digits. The buffer is created at the first escaped character with
   * the untouched prefix copied in, so a string needing no escape is returned as the same object;
   * null gives null.
   */
  public static String escapeDetail(String detail) {
    if (detail == null) {
      return null;
    }
    StringBuilder buf = null;
    for (int i = 0; i < detail.length(); ++i) {
      char c = detail.charAt(i);
      if (c > 127 || Character.isISOControl(c) && c != 13 && c != 10 && c != 9) {
        if (buf == null) {
          buf = new StringBuilder(detail.length() + 10);
          buf.append(detail, 0, i);
        }

        buf.append("\\u");
        String hex = Integer.toHexString(c);

        for (int j = 0; j < 4 - hex.length(); ++j) {
          buf.append('0');
        }

        buf.append(hex);
      } else {
        if (buf != null) {
          buf.append(c);
        }
      }
    }

    return buf == null ? detail : buf.toString();
  }

  /**
   * Expected parallelism of a RelNode is obtained by looking at its trait and its input's trait.
   *
   * @return the expected parallelism.
   */
  public static Integer getExpectedParallelism(RelNode node) {
    Integer expectedParallelism = null;
    RelDistribution dist = null;
    // A table sink counts only when its distribution is not ANY: its bucket count comes from the
    // static partition's storage descriptor when there is one without a dynamic spec, otherwise
    // from the table's, and only a positive count is taken.
    if (node instanceof OdpsPhysicalTableSink
        && node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType() != RelDistribution.Type.ANY) {
      RelOptPartition partition = ((OdpsPhysicalTableSink) node).getPartition();
      StorageDescriptor sd;
      // 要求partition是table partition（排除dynamic等情况）
      if (partition != null && partition.getSd() != null
          && partition.getDynamicPartitionSpec().isEmpty()) {
        sd = partition.getSd();
      } else {
        // table分区或非分区表
        OdpsRelOptTable table = (OdpsRelOptTable) node.getTable();
        sd = table.getTable().getStorageDescriptor();
      }
      if (sd != null && sd.getBucketCount() > 0) {
        // partition or table is cluster table
        expectedParallelism = sd.getBucketCount();
      }
    } else if (node instanceof OdpsPhysicalTableScan) {
      dist = node.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    } else if (node instanceof OdpsPhysicalStreamlineRead) {
      OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) node;
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) sr.getInput();
      if (!sw.getDistribution().equals(sr.getDistribution())
          && sr.getDistribution().getType() == RelDistribution.Type.SINGLETON) {
        return 1;
      }
      dist = sw.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE);
    }
    // Range uses the number of boundaries, hash its bucket count, and singleton gives 1 only for a
    // table scan; a negative result is turned into null below.
    if (dist != null) {
      if (dist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
        RelRangeDistribution rangeDist = (RelRangeDistribution) dist;
        if (rangeDist.getBoundaryList() != null && !rangeDist.getBoundaryList().isEmpty()) {
          expectedParallelism = rangeDist.getBoundaryList().size();
        }
      } else if (dist.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        RelHashDistribution hashDist = (RelHashDistribution) dist;
        expectedParallelism = hashDist.getBucketNum();
      } else if (dist.getType() == RelDistribution.Type.SINGLETON
          && node instanceof OdpsPhysicalTableScan) {
        expectedParallelism = 1;
      }
    }
    if (expectedParallelism != null && expectedParallelism < 0) {
      expectedParallelism = null;
    }
    return expectedParallelism;
  }


  /**
   * 判定当前调用是否为内置函数.
   */
  public static boolean isBuiltinFunction(RexCall call) {
    SqlOperator op = call.getOperator();
    OdpsSqlFunction function = OdpsSqlFunction.copy(op);
    return function.isBuiltin();
  }


  /* 将排序谓词根据下压后的新Project转换为新的排序谓词，当无法转换时返回null */
  public static Map<Integer, RexNode> transform(Map<Integer, RexNode> orgSortedPred,
      RexBuilder rexBuilder,
      OdpsRelOptTable table, List<Integer> newProjects) {
    // Returns null for a null or empty map, and null as a whole if any entry cannot be carried
    // over. Each key is a position in the table's old project list and becomes the position of the
    // same column in newProjects, while the predicate is renumbered by shuffle. Example: old
    // projects [5, 7], newProjects [7, 9, 5]: key 1, column 7, becomes key 0. Insertion order is
    // kept.
    Map<Integer, RexNode> sortedPred = null;
    if (orgSortedPred != null && !orgSortedPred.isEmpty()) {
      sortedPred = new LinkedHashMap<>();
      for (Map.Entry<Integer, RexNode> entry : orgSortedPred.entrySet()) {
        RexNode rexNode = entry.getValue();
        RexNode newRexNode;
        int key;
        try {
          newRexNode = rexNode.accept(
              shuffle(rexBuilder, table.getTableRowType(), table.getProjects(), newProjects));
          key = newProjects.indexOf(table.getProjects().get(entry.getKey()));
          if (key == -1) {
            return null;
          }
        } catch (Exception e) {
          return null;
        }
        sortedPred.put(key, newRexNode);
      }
    }
    return sortedPred;
  }


  public static ClusteredByDesc transform(ClusteredByDesc orgClusteredByDesc,
      Map<Integer, Integer> map) {
    // A description without buckets is returned unchanged; if the renumbering throws, null is
    // returned instead.
    if (orgClusteredByDesc == null || orgClusteredByDesc.getBuckets() == null ||
        orgClusteredByDesc.getBuckets().isEmpty()) {
      return orgClusteredByDesc;
    }
    try {
      return orgClusteredByDesc.transform(map);
    } catch (Exception e) {
      return null;
    }
  }


  /**
   * Appends each set as its members joined by '=', sets separated by ','; e.g. [{0, 3}, {1, 4}]
   * appends 0=3,1=4. The same builder is returned.
   */
  public static StringBuilder equivalentBitSetToString(StringBuilder sb,
      List<ImmutableBitSet> bitSets) {
    int i = 0;
    for (ImmutableBitSet bitSet : bitSets) {
      if (i != 0) {
        sb.append(",");
      }
      for (Ord<Integer> ord : Ord.zip(bitSet)) {
        if (ord.i == 0) {
          sb.append(ord.getValue());
        } else {
          sb.append("=").append(ord.getValue());
        }
      }
      i++;
    }
    return sb;
  }


  /**
   * Wraps a metadata partition of the table as an optimizer partition with only the entity and the
   * table's canonizer set.
   */
  public static RelOptPartition convertRelOptPartition(Partition p, OdpsRelOptTable table) {
    return OdpsRelOptPartition.create(table.getTable().getPartitionEntity(p),
        null,
        null,
        null,
        null,
        table.getCanonizer());
  }


  public static List<RelOptPartition> convertRelOptPartitions(OdpsRelOptTable table,
      List<Partition> partitions) {
    List<RelOptPartition> ret = Lists.newArrayList();
    for (Partition p : partitions) {
      ret.add(convertRelOptPartition(p, table));
    }
    return ret;
  }


  //copy relnode to a new cluster
  public static RelNode copy(RelOptCluster cluster, RelNode relNode) {
    if (relNode == null) {
      return null;
    }
    // A node already in the target cluster is returned as is, subtree included. Otherwise
    // supported node types are rebuilt bottom-up on copied inputs, a table scan is recreated
    // directly in the target cluster, and any other type throws.
    if (cluster == relNode.getCluster()) {
      return relNode;
    }
    if (relNode instanceof OdpsPhysicalAdhocSink) {
      OdpsPhysicalAdhocSink sink = (OdpsPhysicalAdhocSink) relNode;
      RelNode newInput = copy(cluster, sink.getInput());
      return OdpsPhysicalAdhocSink
          .create(sink.getTraitSet(), newInput, sink.getFields(), sink.getSeq());
    } else if (relNode instanceof OdpsPhysicalProject) {
      OdpsPhysicalProject project = (OdpsPhysicalProject) relNode;
      RelNode newInput = copy(cluster, project.getInput());
      return OdpsPhysicalProject.create(newInput, project.getProjects(), project.getRowType());
    } else if (relNode instanceof OdpsPhysicalHashAggregate) {
      OdpsPhysicalHashAggregate agg = (OdpsPhysicalHashAggregate) relNode;
      RelNode newInput = copy(cluster, agg.getInput());
      return agg.copy(agg.getTraitSet(), Lists.<RelNode>newArrayList(newInput));
    } else if (relNode instanceof OdpsPhysicalStreamlineRead) {
      OdpsPhysicalStreamlineRead sr = (OdpsPhysicalStreamlineRead) relNode;
      RelNode newInput = copy(cluster, sr.getInput());
      return OdpsPhysicalStreamlineRead
          .create(newInput, sr.getRelDistribution(), sr.getRelCollation(), sr.getLimit(),
              sr.getShuffleMode());
    } else if (relNode instanceof OdpsPhysicalStreamlineWrite) {
      OdpsPhysicalStreamlineWrite sw = (OdpsPhysicalStreamlineWrite) relNode;
      RelNode newInput = copy(cluster, sw.getInput());
      return OdpsPhysicalStreamlineWrite
          .create(newInput, sw.getDistribution(), sw.getCollation(), sw.getLimit(),
              sw.getShuffleMode());
    } else if (relNode instanceof OdpsPhysicalMergeJoin) {
      OdpsPhysicalMergeJoin join = (OdpsPhysicalMergeJoin) relNode;
      List<RelNode> newInputs = new ArrayList<>();
      for (RelNode input : join.getInputs()) {
        newInputs.add(copy(cluster, input));
      }
      return OdpsPhysicalMergeJoin
          .create(join.getTraitSet(), join.getLeftMostParentJoinKeys(), join.getJoinItems(),
              newInputs, join.getRowType(), join.orders, join.getContext());
    } else if (relNode instanceof OdpsPhysicalFilter) {
      OdpsPhysicalFilter filter = (OdpsPhysicalFilter) relNode;
      RelNode newInput = copy(cluster, filter.getInput());
      return OdpsPhysicalFilter.create(newInput, filter.getCondition());
    } else if (relNode instanceof OdpsPhysicalTableScan) {
      OdpsPhysicalTableScan scan = (OdpsPhysicalTableScan) relNode;
      return OdpsPhysicalTableScan.create(cluster, scan.getTable());
    } else {
      throw new RuntimeException(
          "Copy fail, unknown type [" + relNode.toString() + "] on cluster " + cluster.toString());
    }
  }


  /**
   * @return the current RelNode's input offset of each Input
   */
  public static List<Integer> getOffsets(RelNode node) {
    // Running end offsets, not starts: inputs of 3 and 2 fields give [3, 5].
    List<Integer> shifts = Lists.newArrayList();
    int shift = 0;
    for (RelNode input : node.getInputs()) {
      shift += input.getRowType().getFieldCount();
      shifts.add(shift);
    }
    return shifts;
  }


  /**
   * Case-sensitive match on the operator name.
   */
  public static boolean isStruct(RexCall call) {
    return call.getOperator().getName().equals("STRUCT");
  }


  /**
   * Estimates parallelism from the inputs' totals: the larger of total bytes over the split size
   * in MiB and total rows over the split row count, rounded up, at least 1 and at most the
   * configured maximum. Example with defaults: 10,000,000 rows of 100 bytes give 1e9 /
   * 268,435,456, about 3.73, and 1e7 / 3e6, about 3.33, so 4.
   */
  public static int guessParallelism(RelNode node) {
    RelMetadataQuery mq = node.getCluster().getMetadataQuery();
    OptimizerConfig config = OdpsRelContext.getInstance(node.getCluster()).getConfig();
    double totalRowCount = 0;
    double totalSize = 0;
    for (RelNode input : node.getInputs()) {
      double rowCount = mq.getRowCount(input);
      totalRowCount += rowCount;
      totalSize += rowCount * mq.getAverageRowSize(input);
    }

    double splitSizeMb = config
        .getInteger("odps.optimizer.estimate.split.size", 256);
    double splitRows = config
        .getInteger("odps.optimizer.estimate.split.rows", 3000000);
    int parallelism = (int) Math
        .ceil(Math.max(totalSize / (splitSizeMb * 1024 * 1024), totalRowCount / splitRows));
    if (parallelism <= 0) {
      parallelism = 1;
    }
    return Math.min(parallelism, config
        .getInteger("odps.optimizer.estimate.max.parallelism", 4000));
  }


  /**
   * A sort is a plain limit when its collation is the shared EMPTY instance, compared by
   * reference, and its fetch is a literal.
   */
  public static boolean isLimit(Sort sort) {
    return sort != null && sort.collation == OdpsRelCollations.EMPTY
        && sort.fetch instanceof RexLiteral;
  }


  /**
   * LOCAL and GLOBAL answer directly; ANY counts as global only when the sort's own distribution
   * is singleton or broadcast, and any other range gives false.
   */
  public static boolean isGlobalLimit(Sort sort) {
    assert sort instanceof OdpsSort;
    OdpsLimitRange range = ((OdpsSort) sort).getLimitRange();
    switch (range) {
      case LOCAL:
        return false;
      case GLOBAL:
        return true;
      case ANY: {
        RelDistribution.Type distribution =
            sort.getTraitSet().getTrait(RelDistributionTraitDef.INSTANCE).getType();
        if (distribution == RelDistribution.Type.SINGLETON
            || distribution == RelDistribution.Type.BROADCAST_DISTRIBUTED) {
          return true;
        } else {
          return false;
        }
      }
      default:
        return false;
    }
  }


  /**
   * Like the OdpsMultiJoin variant, but uses each item's parent as its input index: RIGHT leaves
   * only the parent, FULL clears the list, INNER adds the parent, and other types add nothing.
   * Example: types [INNER, RIGHT] with parents [1, 2] give [0, 1], then [2]. The asserts require
   * FULL and the non-delivering types to have parent equal to position + 1.
   */
  public static List<Integer> getDeliverTraitInput(List<OdpsJoinItem> joinItems) {
    List<Integer> deliverTraitInputs = new ArrayList<>();
    deliverTraitInputs.add(0);
    for (Ord<OdpsJoinItem> ord : Ord.zip(joinItems)) {
      OdpsJoinItem item = ord.e;
      if (item.getJoinType() == JoinRelType.RIGHT) {
        deliverTraitInputs.clear();
        deliverTraitInputs.add(item.getParent());
      } else if (item.getJoinType() == JoinRelType.FULL) {
        deliverTraitInputs.clear();
        assert item.getParent() == ord.i + 1;
      } else if (item.getJoinType() == JoinRelType.INNER) {
        deliverTraitInputs.add(item.getParent());
      } else {
        assert item.getParent() == ord.i + 1;
      }
    }
    return deliverTraitInputs;
  }


  /**
   * Groups key columns that are equal across inputs: for key position i, the i-th key of every
   * input goes into one set, which is merged into the first existing set it overlaps or appended.
   * Example: [[0, 1], [3, 4]] gives [{0, 3}, {1, 4}], and [[0, 0], [3, 4]] gives [{0, 3, 4}]. The
   * key count comes from the first input, and fewer than two inputs give an empty list.
   */
  public static List<ImmutableBitSet> buildEquivalentBitSets(List<List<Integer>> allInputKeys) {
    List<ImmutableBitSet> bitSetList = new ArrayList<>();
    if (allInputKeys.size() > 1) {
      int keyNum = allInputKeys.get(0).size();
      for (int i = 0; i < keyNum; ++i) {
        ImmutableBitSet tmp = ImmutableBitSet.of();
        int nInput = allInputKeys.size();
        for (int j = 0; j < nInput; ++j) {
          List<Integer> keys = allInputKeys.get(j);
          if (i < keys.size()) {
            tmp = tmp.set(keys.get(i));
          }
        }
        int nth = 0;
        for (ImmutableBitSet b : bitSetList) {
          if (!b.intersect(tmp).isEmpty()) {
            break;
          }
          ++nth;
        }
        if (nth < bitSetList.size()) {
          bitSetList.set(nth, bitSetList.get(nth).union(tmp));
        } else {
          bitSetList.add(tmp);
        }
      }
    }
    return bitSetList;
  }


  public static boolean broadcasted(RelNode input) {
    RelTraitSet t = input.getTraitSet();
    RelDistribution distribution = t.getTrait(RelDistributionTraitDef.INSTANCE);
    return distribution.getType() == RelDistribution.Type.BROADCAST_DISTRIBUTED;
  }


  /**
   * True when every input except prime is broadcast; with a single input this holds trivially.
   */
  public static boolean isBroadcastHashJoin(List<RelNode> inputs, int prime) {
    for (int i = 0; i < inputs.size(); ++i) {
      if (i != prime && !broadcasted(inputs.get(i))) {
        return false;
      }
    }
    return true;
  }


  /**
   * Derives the distribution and collation the join output keeps from its prime input, plus
   * equivalence sets of its keys. If no input delivers its trait, the empty trait set of
   * convention NONE is returned. A broadcast hash join carries the prime distribution shifted past
   * the inputs before it. Otherwise keys and the prime trait move from input coordinates into
   * output coordinates, where SEMI and ANTI inputs take no columns.
   */
  public static RelTraitSet getDeliveredTrait(
      int prime, List<RexNode> leftMostParentSortKeys, List<OdpsJoinItem> joinItems,
      List<RelNode> inputs, boolean buildCollationEquivalence) {
    RelOptCluster cluster = inputs.get(0).getCluster();
    RelTraitSet traitSet = cluster.traitSetOf(Convention.NONE);

    List<Integer> deliverTraitInputs = getDeliverTraitInput(joinItems);
    if (deliverTraitInputs.isEmpty()) {
      return traitSet;
    }

    if (isBroadcastHashJoin(inputs, prime) && deliverTraitInputs.contains(prime)) {
      RelDistribution primeDistribution = inputs.get(prime).getTraitSet()
          .getTrait(RelDistributionTraitDef.INSTANCE);
      RelDistribution deliveredDistribution;
      if (prime != 0) {
        int shift = 0;
        // The loop stops at prime, so shift is the field count of inputs 0 to prime - 1.
        for (int i = 0; i < inputs.size() && i != prime; ++i) {
          shift += inputs.get(i).getRowType().getFieldCount();
        }
        int primeInputFieldCount = inputs.get(prime).getRowType().getFieldCount();

        // build prime hash distribution mapping
        Map<Integer, Integer> map = Maps.newHashMap();
        for (Integer key : primeDistribution.getKeys()) {
          map.put(key, key + shift);
        }
        Mappings.TargetMapping mapping =
            Mappings.target(map::get, primeInputFieldCount, primeInputFieldCount + shift);

        deliveredDistribution = primeDistribution.apply(mapping);
      } else {
        deliveredDistribution = primeDistribution;
      }
      // Only distribution and convention are set on the cluster's default trait set; the prime
      // collation is not carried in this branch.
      return cluster.traitSet().replace(deliveredDistribution).replace(OdpsRel.CONVENTION);
    }

    // Example for the shifts: inputs of 3, 2 and 4 fields where item 1 is a semi join give input
    // shifts [0, 3, 5] and output shifts [0, 3, 3], so keys of input 2 move by 3 - 5 = -2.
    List<Integer> outputShiftSizes = new ArrayList<>();
    List<Integer> inputShiftSizes = Lists.newArrayList();
    List<List<RexNode>> joinKeys = new ArrayList<>();
    List<List<Integer>> deliverableKeys = new ArrayList<>();
    int inputShift = 0;
    int outputShift = 0;
    for (Ord<RelNode> ord : Ord.zip(inputs)) {
      RelNode input = ord.getValue();
      inputShiftSizes.add(inputShift);
      outputShiftSizes.add(outputShift);
      if (ord.getKey() == 0) {
        joinKeys.add(leftMostParentSortKeys);
      } else {
        joinKeys.add(joinItems.get(ord.getKey() - 1).getJoinKeys());
      }
      // collect the join keys of non-broadcast inputs that deliver their trait
      if (deliverTraitInputs.contains(ord.i) && !broadcasted(input)) {
        List<RexNode> keys;
        keys = joinKeys.get(joinKeys.size() - 1);
        if (ord.i > 0 && inputShiftSizes.get(ord.i) != outputShiftSizes.get(ord.i)) {
          keys = Lists.newArrayList(
              RexUtil.shift(keys, outputShiftSizes.get(ord.i) - inputShiftSizes.get(ord.i)));
        }
        deliverableKeys.add(convertRexInputRefToKeys(keys));
      }
      inputShift += input.getRowType().getFieldCount();
      if (ord.getKey() > 0) {
        // Semi-join items add no output columns, so the output shift is not advanced for them.
        if (joinItems.get(ord.getKey() - 1).getSemiJoinType() != null) {
          continue;
        }
      }
      outputShift += input.getRowType().getFieldCount();
    }

    Map<Integer, Integer> map = new HashMap<>();
    // Maps each prime key column from its position inside the prime input to its output position;
    // only bare references take part.
    joinKeys.get(prime).stream().filter(rex -> rex instanceof RexInputRef).forEach(rex -> {
      int idx = ((RexInputRef)rex).getIndex();
      map.put(idx - inputShiftSizes.get(prime), idx - inputShiftSizes.get(prime)
          + outputShiftSizes.get(prime));
    });
    Mappings.TargetMapping mapping =
        Mappings.target(map::get, inputShift, inputShift);
    RelTraitSet inputTrait = inputs.get(prime).getTraitSet();
    RelDistribution inputDistribution = inputTrait.getTrait(RelDistributionTraitDef.INSTANCE);
    RelCollation inputCollation = inputTrait.getTrait(RelCollationTraitDef.INSTANCE);
    RelCollation deliveredCollation =
        OdpsRelCollations.shift(inputCollation, outputShiftSizes.get(prime));
    RelDistribution deliveredDistribution = inputDistribution.apply(mapping);
    OptimizerConfig config = OdpsRelContext.getInstance(inputs.get(0).getCluster()).getConfig();
    List<ImmutableBitSet> bitSetList = ImmutableList.of();
    List<ImmutableBitSet> collationEquivalentBitSets = ImmutableList.of();
    // Equivalence sets are built only when equivalent shuffle is enabled in the config.
    if (config.enableEquivalentShuffle()) {
      bitSetList = buildEquivalentBitSets(deliverableKeys);
    }
    if (config.enableEquivalentShuffle() && buildCollationEquivalence) {
      // Build equivalence on the delivered collation.
      collationEquivalentBitSets = Lists.newArrayList();
      if (!bitSetList.isEmpty()) {
        // Each collation field gets the first equivalence set containing it, or an empty set, so
        // there is one entry per field.
        for (RelFieldCollation f : deliveredCollation.getFieldCollations()) {
          ImmutableBitSet bitSets = ImmutableBitSet.of();
          for (ImmutableBitSet b : bitSetList) {
            if (b.indexOf(f.getFieldIndex()) != -1) {
              bitSets = b;
              break;
            }
          }
          collationEquivalentBitSets.add(bitSets);
        }
        assert collationEquivalentBitSets.size() == deliveredCollation.getFieldCollations().size();
      }
    }
    RelCollation collation = OdpsRelCollations.of(
        OdpsRelFieldCollation.convert(deliveredCollation.getFieldCollations()),
        collationEquivalentBitSets);

    // Hash and range distributions are rebuilt with the equivalence sets attached; any other type
    // leaves the default distribution in place and is asserted to have no keys.
    switch (deliveredDistribution.getType()) {
      case HASH_DISTRIBUTED:
        RelHashDistribution hashDistribution = (RelHashDistribution) deliveredDistribution;
        traitSet = traitSet.replace(OdpsRelDistributions.hash(
            hashDistribution.getKeys(),
            hashDistribution.getBucketNum(),
            hashDistribution.isJoinHasher(),
            ImmutableList.copyOf(bitSetList),
            hashDistribution.getHasher()
        )).replace(collation);
        break;
      case RANGE_DISTRIBUTED:
        RelRangeDistribution rangeDistribution = (RelRangeDistribution) deliveredDistribution;
        traitSet = traitSet.replace(OdpsRelDistributions.range(
            rangeDistribution.getCollation(), rangeDistribution.getBoundaryList(),
            ImmutableList.copyOf(bitSetList)
        )).replace(collation);
        break;
      case SINGLETON:
        traitSet = traitSet.replace(OdpsRelDistributions.SINGLETON).replace(collation);
        break;
      default:
        assert deliveredDistribution.getKeys().isEmpty();
    }

    return traitSet;
  }


  /**
   * Separates from a predicate the part a checker accepts. A recursive pass handles AND, OR and
   * NOT precisely and counts the expression components it builds; when the count passes the
   * configured limit, extract restarts with a simpler pass that only looks at top-level conjuncts.
   * An instance can be reused, since extract resets the counter.
   */
  public static class InterestedPredExtractor {
    private final RexBuilder rexBuilder;
    private final RexExecutor rexExecutor;
    private final boolean aggressiveMode;
    /**
     * A negative limit disables counting.
     */
    private int maxComponentCount;
    int currentCount;

    public InterestedPredExtractor(
        RelOptCluster cluster, boolean aggressiveMode) {
      this(cluster.getRexBuilder(),
          cluster.getPlanner().getExecutor(),
          OdpsRelContext.getInstance(cluster)
              .getConfig()
              .getRexNodeComponentLimit(),
          aggressiveMode);
    }

    InterestedPredExtractor(
        RexBuilder rexBuilder, RexExecutor rexExecutor, int maxComponentCount,
        boolean aggressiveMode) {
      this.rexBuilder = rexBuilder;
      this.rexExecutor = rexExecutor;
      this.maxComponentCount = maxComponentCount;
      this.aggressiveMode = aggressiveMode;
    }

    /**
     * OverflowError is thrown from incrementAndCheck deep inside the recursion and caught here;
     * the simple pass never counts and so cannot overflow.
     */
    public Pair<RexNode, RexNode> extract(RexNode rexNode, RexVisitor<Boolean> checker) {
      try {
        currentCount = 0;
        return extractInterestedPredInternal(rexNode, checker);
      } catch (OverflowError e) {
        currentCount = 0;
        return simpleExtractInterestedPredInternal(rexNode, checker);
      }
    }

    public int getComponentCount() {
      return currentCount;
    }

    /**
     * Works on the top-level conjuncts after NOT is pushed to the leaves; a non-OR conjunct goes
     * wholly to one side. An OR is interested only if each disjunct is accepted whole, or, in
     * aggressive mode, each AND disjunct has at least one accepted conjunct. Example in aggressive
     * mode: (a1 AND r1) OR a2 stays in the rest, and a1 OR a2 is added to the interested part as a
     * weaker copy.
     */
    public Pair<RexNode, RexNode> simpleExtractInterestedPredInternal(
        RexNode rexNode,
        RexVisitor<Boolean> checker) {
      rexNode = moveNotExprToLeaf(rexNode, false);

      List<RexNode> interestedList = Lists.newArrayList();
      List<RexNode> restList = Lists.newArrayList();
      List<RexNode> andList = RelOptUtil.conjunctions(rexNode);

      for (RexNode and : andList) {
        switch (and.getKind()) {
          case OR:
            List<RexNode> orInterestedList = Lists.newArrayList();
            List<RexNode> orRestList = Lists.newArrayList();
            List<RexNode> orAndInterestedList = Lists.newArrayList();
            List<RexNode> orAndRestList = Lists.newArrayList();
            RexNode orInterested;
            boolean canNotExtract = false;
            boolean hasRestNode = false;
            for (RexNode or : RelOptUtil.disjunctions(and)) {
              if (or.getKind() == SqlKind.AND && aggressiveMode) {
                // try extracting from each AND expr in OR
                orAndInterestedList.clear();
                orAndRestList.clear();
                for (RexNode orAndChild : RelOptUtil.conjunctions(or)) {
                  if (orAndChild.accept(checker)) {
                    orAndInterestedList.add(orAndChild);
                  } else {
                    orAndRestList.add(orAndChild);
                  }
                }
                if (!orAndInterestedList.isEmpty()) {
                  orInterestedList.add(OdpsRexUtil.composeConjunction(
                      rexBuilder, orAndInterestedList, false));
                  if (orAndRestList.isEmpty()) {
                    orRestList.add(rexBuilder.makeLiteral(true));
                  } else {
                    hasRestNode = true;
                    orRestList.add(OdpsRexUtil.composeConjunction(rexBuilder, orAndRestList, false));
                  }
                } else {
                  canNotExtract = true;
                  break;
                }
              } else {
                if (or.accept(checker)) {
                  orInterestedList.add(or);
                  orRestList.add(rexBuilder.makeLiteral(true));
                } else {
                  canNotExtract = true;
                  break;
                }
              }
            }
            if (canNotExtract) {
              restList.add(and);
            } else if (!hasRestNode) {
              interestedList.add(and);
            } else {
              restList.add(and);
              orInterested = OdpsRexUtil.composeDisjunction(rexBuilder, orInterestedList, true);
              if (orInterested != null) {
                interestedList.add(orInterested);
              }
            }
            break;
          default:
            if (and.accept(checker)) {
              interestedList.add(and);
            } else {
              restList.add(and);
            }
        }
      }

      // When nothing is accepted, rest is the whole NOT-normalized predicate and interested is
      // null.
      RexNode rest = rexNode;
      RexNode interested = null;
      if (!interestedList.isEmpty()) {
        interested =
            OdpsRexUtil.composeConjunction(rexBuilder, interestedList, false);
        rest = restList.isEmpty() ? null :
            OdpsRexUtil.composeConjunction(rexBuilder, restList, false);
      }
      return Pair.of(interested, rest);
    }

    /**
     * Precise recursive split returning (interested, rest), whose conjunction is equivalent to the
     * input; always-true results on either side are turned into null at the end.
     */
    public Pair<RexNode, RexNode> extractInterestedPredInternal(RexNode rexNode,
                                                                RexVisitor<Boolean> checker) {
      rexNode = moveNotExprToLeaf(rexNode, false);
      RexNode interested = null;
      RexNode rest = rexNode;

      List<RexNode> interestList = Lists.newArrayList();
      List<RexNode> restList = Lists.newArrayList();
      switch (rexNode.getKind()) {
        case AND:
          // Each child is split on its own: its interested part is collected and any remainder
          // joins the rest, while a child with no interested part goes to the rest whole. Each
          // addition counts against the limit.
          for (RexNode child : ((RexCall) rexNode).getOperands()) {
            Pair<RexNode, RexNode> op = extractInterestedPredInternal(child, checker);
            if (op.getKey() != null) {
              incrementAndCheck();
              interestList.add(op.getKey());
              if (op.getValue() != null) {
                incrementAndCheck();
                restList.add(op.getValue());
              }
            } else {
              incrementAndCheck();
              restList.add(child);
            }
          }
          if (!interestList.isEmpty()) {
            incrementAndCheck();
            interested =
                OdpsRexUtil.composeConjunction(rexBuilder, interestList, false);
            rest = restList.isEmpty() ? null :
                OdpsRexUtil.composeConjunction(rexBuilder, restList, false);
          }
          break;

        case OR:
          // Factors common to all disjuncts are pulled out first; if that yields a non-OR, such as
          // an AND of a factor and a smaller OR, the result is split again instead.
          RexNode commonFactor = RexUtil.pullFactors(rexBuilder, rexNode);
          if (!commonFactor.isA(SqlKind.OR)) {
            return extractInterestedPredInternal(commonFactor, checker);
          }

          for (RexNode children : ((RexCall) rexNode).getOperands()) {
            Pair<RexNode, RexNode> op = extractInterestedPredInternal(children, checker);
            if (op.getKey() == null) {
              // If any disjunct has no interested part, the OR stays whole in the rest.
              return Pair.of(null, rexNode);
            }
            interestList.add(op.getKey());
            if (op.getValue() != null && !op.getValue().isAlwaysTrue()) {
              restList.add(op.getValue());
            } else {
              restList.add(rexBuilder.makeLiteral(true));
            }
          }
          int notTrueRestList = 0;
          for (RexNode r : restList) {
            if (!r.isAlwaysTrue()) {
              notTrueRestList++;
            }
          }
          if (notTrueRestList == 0) {
            return Pair.of(rexNode, null);
          }
          // composeRest builds 2^n - 1 clauses for n disjuncts, so beyond 8 disjuncts, 255
          // clauses, the original OR is kept as the rest instead.
          if (restList.size() > 8) {
            rest = rexNode;
          } else {
            rest = composeRest(rexBuilder, interestList, restList);
          }
          // Outside aggressive mode, when the rest would be the whole original anyway, the OR
          // stays in the rest alone and no weaker interested copy is produced.
          if (RexUtil.eq(rest, rexNode) && !aggressiveMode) {
            break;
          }
          interested = OdpsRexUtil.composeDisjunction(rexBuilder, interestList, false);
          break;

        case NOT:
          RexNode child = ((RexCall) rexNode).getOperands().get(0);
          Pair<RexNode, RexNode> op = extractInterestedPredInternal(child, checker);
          // A NOT is taken whole only when its operand is taken whole.
          if (op.getKey() != null && op.getValue() == null) {
            interested = rexNode;
            rest = null;
          }
          break;

        default:
          if (rexNode.accept(checker)) {
            interested = rexNode;
            rest = null;
          }
      }

      if (interested != null && interested.isAlwaysTrue()) {
        interested = null;
      }
      if (rest != null && rest.isAlwaysTrue()) {
        rest = null;
      }
      return Pair.of(interested, rest);
    }

    /**
     * Rewrites the expression so NOT appears only at the leaves, using De Morgan's laws; reverse
     * marks an odd number of enclosing NOTs. Leaf comparisons are negated through negate and
     * others are wrapped in NOT. Example: NOT($0 > 1 OR $1 IS NULL) becomes $0 <= 1 AND NOT($1 IS
     * NULL).
     */
    public RexNode moveNotExprToLeaf(RexNode rexNode, boolean reverse) {
      switch (rexNode.getKind()) {
        case AND: {
          List<RexNode> exprs = Lists.newArrayList();
          ((RexCall) rexNode).getOperands().forEach(op -> {
            exprs.add(moveNotExprToLeaf(op, reverse));
          });
          if (reverse) {
            return RexUtil.composeDisjunction(rexBuilder, exprs, false);
          } else {
            return RexUtil.composeConjunction(rexBuilder, exprs, false);
          }
        }
        case OR: {
          List<RexNode> exprs = Lists.newArrayList();
          ((RexCall) rexNode).getOperands().forEach(op -> {
            exprs.add(moveNotExprToLeaf(op, reverse));
          });
          if (reverse) {
            return RexUtil.composeConjunction(rexBuilder, exprs, false);
          } else {
            return RexUtil.composeDisjunction(rexBuilder, exprs, false);
          }
        }
        case NOT:
          RexNode child = ((RexCall) rexNode).getOperands().get(0);
          return moveNotExprToLeaf(child, !reverse);
        default:
          if (reverse) {
            if (rexNode instanceof RexCall) {
              RexNode negate = OdpsRelOptUtils.negate(rexBuilder, (RexCall) rexNode);
              return negate == null ? RexUtil.notFn(rexBuilder).apply(rexNode) : negate;
            } else {
              return RexUtil.notFn(rexBuilder).apply(rexNode);
            }
          } else {
            return rexNode;
          }
      }
    }

    private RexNode composeRest(RexBuilder builder, List<RexNode> interestList, List<RexNode> restList) {
      if (restList.isEmpty()) {
        return null;
      }
      // The mask is a single long, so at most 64 disjuncts fit; the caller already limits the
      // count to 8.
      assert restList.size() <= 64;

      long word = ((long)Math.pow(2, interestList.size())) - 1;
      List<RexNode> components = Lists.newArrayList();

      for (;word > 0; --word) {
        BitSet b = BitSet.valueOf(new long[]{word});
        List<RexNode> exprs = Lists.newArrayList();
        for(int i = 0; i < restList.size(); ++i) {
          RexNode n = (b.get(i) ? restList.get(i) : interestList.get(i));
          exprs.add(n);
          incrementAndCheck();
        }
        RexSimplify simplifier = new RexSimplify(builder, RelOptPredicateList.EMPTY, rexExecutor);
        components.add(simplifier.simplifyOrs(exprs));
      }
      incrementAndCheck();

      return OdpsRexUtil.composeConjunction(builder, components, false);
    }

    private void incrementAndCheck() {
      // Each component counts once; exceeding the limit throws the shared OverflowError, which
      // extract catches.
      if (maxComponentCount >= 0 && ++currentCount > maxComponentCount) {
        throw OverflowError.INSTANCE;
      }
    }

    private static class OverflowError extends ControlFlowException {
      protected static final OverflowError INSTANCE = new OverflowError();
    }
  }


  /**
   * Produces a serialized stat router for a sink whose input only copies columns from one table.
   * The visitor accepts plans built from exactly these classes: the sink, scans without qualified
   * partitions, and projects of bare references. Every target column must then originate in the
   * same non-memory table, and the router records target column name to source column name. Any
   * failure returns null.
   */
  public static String getStatRouter(OdpsPhysicalTableSink node) {
    final boolean[] isNaive = { true };
    // check recursively
    new RelVisitor() {
      Map<Class<? extends RelNode>, Function<RelNode, Boolean>> validators =
          ImmutableMap.<Class<? extends RelNode>, Function<RelNode, Boolean>> builder()
              .put(OdpsPhysicalTableSink.class, relNode -> {
                return true;
              }).put(OdpsPhysicalTableScan.class, relNode -> {
                OdpsPhysicalTableScan scan = (OdpsPhysicalTableScan) relNode;
                OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) scan.getTable();
                List<RelOptPartition> parts = odpsRelOptTable.getQualifiedPartitions();
                if (parts != null && !parts.isEmpty()) {
                  return false;
                }
                return true;
              }).put(OdpsPhysicalProject.class, relNode -> {
                OdpsPhysicalProject project = (OdpsPhysicalProject) relNode;
                for (RexNode rexNode : project.getChildExps()) {
                  if (!(rexNode instanceof RexInputRef)) {
                    return false;
                  }
                }
                return true;
              }).build();

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        Function<RelNode, Boolean> validator =
            validators.getOrDefault(node.getClass(), relNode -> false);
        // A failed node clears the flag and is not descended into; sibling subtrees are still
        // visited but cannot restore the flag.
        if (!validator.apply(node)) {
          isNaive[0] = false;
          return;
        }
        super.visit(node, ordinal, parent);
      }
    }.go(node);

    if (isNaive[0]) {
      String projectName = null;
      String tableName = null;
      Map<String, String> colMapping = new HashMap<>();
      RelMetadataQuery mq = node.getCluster().getMetadataQuery();
      List<String> tarCols = ((OdpsRelOptTable) node.getTable()).getTable().getFieldNames();
      for (int i = 0; i < tarCols.size(); i++) {
        RelColumnOrigin ori = mq.getColumnOrigin(node.getInput(), i);
        OdpsTable oriTable = ((OdpsRelOptTable) ori.getOriginTable()).getTable();
        if (oriTable.isMemory()) {
          return null;
        }
        if (projectName == null) {
          projectName = oriTable.getProject();
          tableName = oriTable.getName();
        } else if (!projectName.equals(oriTable.getProject()) || !tableName.equals(oriTable.getName())) {
          return null;
        }
        colMapping.put(tarCols.get(i), oriTable.getFieldNames().get(ori.getOriginColumnOrdinal()));
      }
      if (!colMapping.isEmpty()) {
        MetaServiceStatRouter router = new MetaServiceStatRouter();
        router.setProjectName(projectName);
        router.setTableName(tableName);
        router.setColMappings(colMapping);
        return MetaMarshaller.marshallStatRouter(router);
      }
    }
    return null;
  }


  public static boolean isDeterministic(RexNode e) {
    return e.accept(DETERMINISTIC_FUNCTION_CHECKER);
  }


  /**
   * Compares as multisets: [2, 1, 2] equals [1, 2, 2], but [1, 2] does not equal [1, 2, 2].
   */
  public static boolean keysEqual(Iterable<Integer> list1, Iterable<Integer> list2) {
    List<Integer> orderedList1 = Ordering.natural().sortedCopy(list1);
    List<Integer> orderedList2 = Ordering.natural().sortedCopy(list2);

    return orderedList1.equals(orderedList2);
  }


  /**
   * Returns the input indexes that may be the non-broadcast prime input, item i joining input i +
   * 1 to the inputs before it. LEFT, SEMI and ANTI forbid every input from i + 1 on, RIGHT forbids
   * inputs 0 to i, and FULL allows none. Example: three inputs with items [INNER, LEFT] give {0,
   * 1}; two inputs with [RIGHT] give {1}.
   */
  public static ImmutableBitSet applicableBroadcastPrimes(List<OdpsJoinItem> joinItems) {
    int n = joinItems.size() + 1;
    BitSet primeDisallowed = new BitSet(n);
    for (int i = 0; i < joinItems.size(); ++i) {
      OdpsJoinItem item = joinItems.get(i);
      JoinRelType t = item.getJoinType();
      switch (t) {
      case SEMI:
      case ANTI:
        // only items on the left can broadcast
        primeDisallowed.set(i + 1, n, true);
        break;
      case LEFT:
        // only items on the left can broadcast
        primeDisallowed.set(i + 1, n, true);
        break;
      case RIGHT:
        // only items on the right can broadcast
        primeDisallowed.set(0, i + 1, true);
        break;
      case FULL:
        return ImmutableBitSet.of();
      default:
        break;
      }
    }
    primeDisallowed.flip(0, n);
    return ImmutableBitSet.of().union(primeDisallowed);
  }


  public static ImmutableBitSet applicableBroadcastPrimes(OdpsMultiJoin join) {
    return applicableBroadcastPrimes(join.getJoinItems());
  }


  /**
   * Returns -1 for a source outside the mapping instead of asking the mapping.
   */
  public static int getMappingTargetOpt(Mappings.TargetMapping mapping, int source) {
    return mapping.getSourceCount() > source ? mapping.getTargetOpt(source) : -1;
  }


  public static String printRelTree(RelNode root) {
    return RelOptUtil.dumpPlan("", root, SqlExplainFormat.TEXT,
        SqlExplainLevel.EXPPLAN_ATTRIBUTES);
  }


  public static String printRelTreeWithId(RelNode root) {
    return RelOptUtil.dumpPlan("", root, SqlExplainFormat.TEXT,
        SqlExplainLevel.NON_COST_ATTRIBUTES);
  }


  public static class PartialOrder {
    /**
     * Greedily orders the key positions following the given partial orders;
     * the result is not always optimal.
     */
    public static List<Integer> order(List<List<Integer>> keys, List<List<Integer>> partialOrder) {
      PartialOrderCalculator builder = new PartialOrderCalculator(keys, partialOrder);
      return builder.order();
    }

    /**
     * keys and partialOrder are parallel lists; the asserts require each pair to hold the same
     * non-empty elements, partialOrder giving them in the preferred order.
     */
    private static class PartialOrderCalculator {
      private List<List<Integer>> keys;
      private List<List<Integer>> partialOrder;

      private PartialOrderCalculator(List<List<Integer>> keys,
                                    List<List<Integer>> partialOrder) {
        this.keys = keys;
        this.partialOrder = partialOrder;

        assert keys.size() == partialOrder.size();
        if (!keys.isEmpty()) {
          for (Ord<List<Integer>> ord : Ord.zip(keys)) {
            assert ord.e.containsAll(partialOrder.get(ord.i)) &&
                partialOrder.get(ord.i).containsAll(ord.e) &&
                !partialOrder.get(ord.i).isEmpty() &&
                !ord.e.isEmpty();
          }
        }
      }

      /**
       * First group whose order lists each element once, found by comparing the distinct count
       * with the key count.
       */
      private int uniqueKey() {
        for (Ord<List<Integer>> ord : Ord.zip(partialOrder)) {
          if (ImmutableBitSet.of(ord.e).cardinality() == keys.get(ord.i).size()) {
            return ord.i;
          }
        }
        return -1;
      }

      /**
       * Group with the longest order list; the first one wins ties.
       */
      private int getMostCollationGroup() {
        int collationCount = 0;
        int group = -1;
        for (Ord<List<Integer>> ord : Ord.zip(partialOrder)) {
          int size = ord.getValue().size();
          if (size > collationCount) {
            collationCount = size;
            group = ord.getKey();
          }
        }
        return group;
      }

      /**
       * Returns positions into one group's keys. A group without repeats yields its order directly
       * as positions, e.g. keys [5, 7, 9] with order [9, 5, 7] give [2, 0, 1]. Otherwise the
       * longest group's order is mapped to positions and the positions it did not use are appended
       * in ascending order.
       */
      public List<Integer> order() {
        if (keys.isEmpty()) {
          return ImmutableList.of();
        }
        int uniqueGroup = uniqueKey();
        if (uniqueGroup != -1) {
          ImmutableList.Builder<Integer> orders = ImmutableList.builder();
          List<Integer> candidateKeys = keys.get(uniqueGroup);
          for (Integer oneKey : partialOrder.get(uniqueGroup)) {
            int idx = candidateKeys.indexOf(oneKey);
            assert idx != -1;
            orders.add(idx);
          }
          return orders.build();
        }
        int mostCollationGroup = getMostCollationGroup();
        List<Integer> candidateKeys = keys.get(mostCollationGroup);
        ImmutableList.Builder<Integer> orders = ImmutableList.builder();
        Set<Integer> sortColumnSet = Sets.newHashSet();
        for (Integer sortColumn : partialOrder.get(mostCollationGroup)) {
          int idx = candidateKeys.indexOf(sortColumn);
          orders.add(idx);
          sortColumnSet.add(idx);
        }
        for (int i = 0; i < candidateKeys.size(); i++) {
          if (! sortColumnSet.contains(i)) {
            orders.add(i);
          }
        }
        ImmutableList<Integer> result = orders.build();
        assert result.size() == candidateKeys.size();
        return result;
      }
    }
  }


  /**
   * A node can run as a singleton when some trait its metadata can pull up is singleton, or when
   * its estimated size is positive and below the configured singleton threshold.
   */
  public static boolean singletonApplicable(RelNode n) {
    List<RelTraitSet> pullupTraits =
        ((OdpsRelMetadataQuery) n.getCluster().getMetadataQuery()).pulledUpTraits(n);
    if (pullupTraits.stream().anyMatch(
        p -> p.getTrait(RelDistributionTraitDef.INSTANCE).getType()
            == RelDistribution.Type.SINGLETON)) {
      return true;
    }
    OptimizerConfig config = OdpsRelContext.getInstance(n.getCluster()).getConfig();
    double size = getSize(n);
    return size > 0 && size < config.getSingletonThreshold();
  }


  /**
   * Adds a cap of the user split size in MiB when one is set, e.g. 256 gives 268,435,456 bytes; a
   * split size of 0 or less disables that cap.
   */
  public static boolean isMapSingletonApplicable(RelNode n) {
    OptimizerConfig config = OdpsRelContext.getInstance(n.getCluster()).getConfig();
    double size = getSize(n);
    double splitSize = config.getUserSplitSize();
    return size > 0 && size < config.getSingletonThreshold() &&
      (!(splitSize > 0) || size < splitSize * 1024 * 1024);
  }


  /**
   * Estimated bytes: average row size times row count from the metadata query.
   */
  public static double getSize(RelNode n) {
    RelMetadataQuery mq = n.getCluster().getMetadataQuery();
    Double size = mq.getAverageRowSize(n);
    Double rowCount = mq.getRowCount(n);
    return size * rowCount;
  }


  /**
   * Records the parents of each visited RelNode; every node is visited once.
   */
  public static class RelNode2ParentMapping extends RelVisitor {
    /**
     * Each parent appears once per input edge, so a node used twice as input of the same parent
     * lists it twice; the root has no entry.
     */
    public Map<RelNode, List<RelNode>> parentMap = Maps.newHashMap();
    /**
     * Nodes whose inputs have been recorded; a node shared by several parents is descended into
     * only once.
     */
    public Set<RelNode> visitedSet = Sets.newHashSet();

    public void addParent(List<RelNode> children, RelNode parent) {
      if (children == null) {
        return;
      }
      children.forEach(c -> addParent(c, parent));
    }

    public void addParent(RelNode node, RelNode parent) {
      if (parent == null) {
        return;
      }
      List<RelNode> parents = this.parentMap.computeIfAbsent(node, k -> Lists.newArrayList());
      parents.add(parent);
    }

    public void removeNode(RelNode node) {
      parentMap.remove(node);
    }

    /**
     * Throws when the node has a parent list that lacks parent; a node without a list is silently
     * ignored.
     */
    public void removeParent(RelNode node, RelNode parent) {
      if (parent == null) {
        return;
      }
      List<RelNode> parents = parentMap.get(node);
      if (parents != null) {
        // should be contains, and we check invalid case here
        if (!parents.remove(parent)) {
          throw new RuntimeException("Node(" + node + ")'s parents do NOT contain " + parent);
        }
      }
    }

    public void removeParentWithoutCheck(RelNode node, RelNode parent) {
      if (parent == null) {
        return;
      }
      List<RelNode> parents = parentMap.get(node);
      if (parents != null) {
        parents.remove(parent);
      }
    }

    public void removeParent(RelNode parent) {
      parent.getInputs().forEach(node -> this.removeParent(node, parent));
    }

    /**
     * The old parent's edges are removed first, so its inputs must still list it; then the new
     * parent's current inputs are linked to it.
     */
    public void replaceParent(RelNode parent, RelNode newParent) {
      removeParent(parent);
      addParent(newParent.getInputs(), newParent);
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Post-order with a visited set: inputs are linked and visited before the node is marked, so
      // a shared subtree is walked once and each parent's edges are recorded once.
      if (visitedSet.contains(node)) {
        return;
      }
      for (int i = 0; i < node.getInputs().size(); i++) {
        addParent(node.getInput(i), node);
        visit(node.getInput(i), i, node);
      }
      visitedSet.add(node);
    }

    public List<RelNode> getParents(RelNode node) {
      return parentMap.get(node);
    }

    /**
     * Updates the mapping before the node itself; the input is located with indexOf, so only its
     * first occurrence is replaced. A null node does nothing.
     */
    public void replaceInput(RelNode node, RelNode oldInput, RelNode newInput) {
      if (node != null) {
        addParent(newInput, node);
        removeParent(oldInput, node);
        node.replaceInput(node.getInputs().indexOf(oldInput), newInput);
        if (LOG.isDebugEnabled()) {
          LOG.debug(String.format(
              "Replace the node(%s)'s old input(%s) with new input(%s)",
              node.toString(), oldInput.toString(), newInput.toString()));
        }
      }
    }
  }


  /**
   * Calcite's project creation through this optimizer's logical rel builder, so the created
   * projects are its logical projects.
   */
  public static RelNode createProject(RelNode child, List<? extends RexNode> exprs,
                                List<String> fieldNames, boolean optimize) {
    return RelOptUtil.createProject(
      child, exprs, fieldNames, optimize,
      OdpsRelFactories.LOGICAL_BUILDER.create(child.getCluster(), null));
  }


  /**
   * Logical project selecting input fields by index, named by outputRowType's field names; the
   * types come from the input fields.
   */
  public static RelNode createProject(RelNode input, RelDataType outputRowType,
                                      List<Integer> references) {
    List<RexNode> reference = new ArrayList<>(references.size());
    List<RelDataTypeField> inputFields = input.getRowType().getFieldList();
    RexBuilder builder = input.getCluster().getRexBuilder();
    for (Integer ref : references) {
      RelDataTypeField field = inputFields.get(ref);
      reference.add(builder.makeInputRef(field.getType(), ref));
    }
    return OdpsLogicalProject.create(input, reference, outputRowType.getFieldNames());
  }


  public static RelNode createProject(RelNode child, List<Pair<RexNode, String>> projectList,
                                      boolean optimize) {
    return RelOptUtil.createProject(
      child, Pair.left(projectList), Pair.right(projectList), optimize,
      OdpsRelFactories.LOGICAL_BUILDER.create(child.getCluster(), null));
  }


  /**
   * Computes a signature that ignores constant values: every literal and dynamic parameter hashes
   * to CONSTANT_MARK, references hash by their text, and a call combines its operator name with
   * its operands by XOR. Example: $0 = 1 and $0 = 2 share a signature. XOR ignores operand order,
   * so $0 < $1 and $1 < $0 also match, and two equal operands cancel out.
   */
  private static class ConstantDenoiser extends RexVisitorImpl<Integer> {
    public static final int CONSTANT_MARK = "####".hashCode();

    private ConstantDenoiser() {
      super(true);
    }

    @Override
    public Integer visitCall(RexCall call) {
      int hashcode = call.getOperator().getName().hashCode();
      for (RexNode operand : call.getOperands()) {
        hashcode ^= operand.accept(this);
      }
      return hashcode;
    }

    @Override
    public Integer visitInputRef(RexInputRef inputRef) {
      return inputRef.toString().hashCode();
    }

    @Override
    public Integer visitLiteral(RexLiteral literal) {
      return CONSTANT_MARK;
    }

    @Override
    public Integer visitDynamicParam(RexDynamicParam dynamicParam) {
      return CONSTANT_MARK;
    }
  }


  private static final ConstantDenoiser CONSTANT_DENOISER = new ConstantDenoiser();


  public static int denoisedSignature(RexNode node) {
    return node.accept(CONSTANT_DENOISER);
  }


  /*
   * Sometime, leaf node may not know parallelism, this method will ignore such parallelism, it
   * means this distribution is transitive.
   */
  public static boolean isParallelismTransitive(RelDistribution distribution, OptimizerConfig config) {
    return config.isTraitParallelismTransition() || OdpsRelDistributions.getParallelism(distribution) == -1;
  }


  /**
   * Only logical table scans are considered; any other scan returns false.
   */
  public static boolean isCFileTable(TableScan tableScan) {
    if (!(tableScan instanceof OdpsLogicalTableScan)) {
      return false;
    }
    OdpsLogicalTableScan lTableScan = (OdpsLogicalTableScan) tableScan;
    OdpsTable table = ((OdpsRelOptTable) lTableScan.getTable()).getTable();
    if (!isCFileOrOrcOnPangu(table)) {
      return false;
    }
    return true;
  }


  /**
   * Requires a native table: not external, not in memory and without a storage_handler property. A
   * table with no storage descriptor passes at once. Otherwise the location must start with the
   * scheme prefix checked below, and the input format, output format and serde library must each
   * be one of the two accepted classes, each checked on its own.
   */
  public static boolean isCFileOrOrcOnPangu(OdpsTable table) {
    if (table.isExternal() || table.isMemory()) {
      return false;
    }

    if (table.getProperties() != null && table.getProperties().get("storage_handler") != null) {
      return false;
    }

    StorageDescriptor sd = table.getStorageDescriptor();
    if (sd == null) {
      return true;
    }
    if (sd.getLocation() == null) {
      return false;
    }
    if (!sd.getLocation().startsWith("pangu://")) {
      return false;
    }

    if (!"com.aliyun.alsario.serde.CFileInputFormat".equals(sd.getInputFormat())
        && !"com.aliyun.alsario.serde.AliOrcInputFormat".equals(sd.getInputFormat())) {
      return false;
    }
    if (!"com.aliyun.alsario.serde.CFileOutputFormat".equals(sd.getOutputFormat())
        && !"com.aliyun.alsario.serde.AliOrcOutputFormat".equals(sd.getOutputFormat())) {
      return false;
    }

    SerDeInfo serdeInfo = sd.getSerDeInfo();
    if (serdeInfo == null) {
      return false;
    }
    if (!"com.aliyun.alsario.serde.CFileSerDe".equals(serdeInfo.getSerializationLib())
        && !"com.aliyun.alsario.serde.AliOrcSerDe".equals(serdeInfo.getSerializationLib())) {
      return false;
    }

    return true;
  }


  /**
   * Folds the inputs left to right, joining the accumulated row type with the next input under its
   * join type; SEMI and ANTI steps add no fields.
   */
  public static RelDataType deriveJoinRowType(List<RelDataType> inputRowTypes, List<JoinRelType> joinTypes, RelDataTypeFactory typeFactory) {
    assert joinTypes.size() + 1 == inputRowTypes.size();
    RelDataType leftCumulativeType = inputRowTypes.get(0);
    for (int i = 0; i < joinTypes.size(); i++) {
      JoinRelType joinType = joinTypes.get(i);
      RelDataType rightType = inputRowTypes.get(i + 1);
      leftCumulativeType = deriveJoinRowType(leftCumulativeType, rightType, joinType, typeFactory, Collections.emptyList());
    }
    return leftCumulativeType;
  }


  /**
   * Returns the type the row which results when two relations are joined.
   *
   * @param leftType        Type of left input to join
   * @param rightType       Type of right input to join
   * @param joinType        The join type; SEMI and ANTI joins keep only the left fields
   * @param typeFactory     Type factory
   * @param systemFieldList The System fields
   * @return type of row which results when two relations are joined
   */
  public static RelDataType deriveJoinRowType(RelDataType leftType,
                                              RelDataType rightType,
                                              JoinRelType joinType,
                                              RelDataTypeFactory typeFactory,
                                              List<RelDataTypeField> systemFieldList) {
    // Computes each output field's nullability and hands it to the general overload: a left field
    // becomes nullable under RIGHT or FULL, a right field under LEFT or FULL, and a field that was
    // already nullable stays so.
    assert systemFieldList != null;
    int leftColCount = leftType == null ? 0 : leftType.getFieldCount();
    int rightColCount = rightType == null ? 0 : rightType.getFieldCount();
    int fieldCount = (joinType != JoinRelType.SEMI && joinType != JoinRelType.ANTI)
      ? leftColCount + rightColCount : leftColCount;
    List<Boolean> targetNullabilities = IntStream.range(0, fieldCount).mapToObj(
      i -> getNullability(joinType, leftType, rightType, i)).collect(Collectors.toList());
    return deriveJoinRowType(leftType, rightType, joinType, typeFactory, systemFieldList,
      targetNullabilities);
  }


  private static boolean getNullability(JoinRelType joinType, RelDataType leftType, RelDataType rightType,
                                        int index) {
    int leftCount = leftType.getFieldCount();
    if (index < leftCount) {
      return joinType == JoinRelType.RIGHT || joinType == JoinRelType.FULL
             || leftType.getFieldList().get(index).getType().isNullable();
    }
    return joinType == JoinRelType.LEFT || joinType == JoinRelType.FULL
           || rightType.getFieldList().get(index - leftCount).getType().isNullable();
  }


  public static RelDataType deriveJoinRowType(
      RelDataType leftType,
      RelDataType rightType,
      JoinRelType joinType,
      RelDataTypeFactory typeFactory,
      List<RelDataTypeField> systemFieldList,
      List<Boolean> targetNullabilities) {
    // Nullabilities are applied only to the sides a join type can pad with nulls; INNER keeps both
    // types unchanged, and SEMI and ANTI drop the right side.
    assert systemFieldList != null;
    final int leftCount = (leftType == null) ? 0 : leftType.getFieldCount();
    final int rightCount = (rightType == null) ? 0 : rightType.getFieldCount();
    final List<Boolean> leftNullabilities = targetNullabilities.subList(0, leftCount);
    final List<Boolean> rightNullabilities =
        (joinType == JoinRelType.ANTI || joinType == JoinRelType.SEMI)
        ? null : targetNullabilities.subList(leftCount, leftCount + rightCount);

    switch (joinType) {
      case SEMI:
      case ANTI:
        rightType = null;
        break;
      case LEFT:
        rightType = createFieldRowType(
            (RelRecordType) rightType, typeFactory, rightNullabilities);
        break;
      case RIGHT:
        leftType = createFieldRowType(
            (RelRecordType) leftType, typeFactory, leftNullabilities);
        break;
      case FULL:
        leftType = createFieldRowType(
            (RelRecordType) leftType, typeFactory, leftNullabilities);
        rightType = createFieldRowType(
            (RelRecordType) rightType, typeFactory, rightNullabilities);
        break;
      default:
        break;
    }
    return SqlValidatorUtil.createJoinType(typeFactory, leftType, rightType,
        null, systemFieldList);
  }


  /**
   * Field types are given as a lazy list, each resolved with its target nullability when the
   * factory reads it; names and struct kind are kept.
   */
  private static RelDataType createFieldRowType(
      RelRecordType type, RelDataTypeFactory factory, List<Boolean> targetNullabilities) {
    return factory.createStructType(
        type.getStructKind(),
        new AbstractList<RelDataType>() {
          public RelDataType get(int index) {
            final RelDataType fieldType =
                type.getFieldList().get(index).getType();
            return factory.createTypeWithNullability(
                fieldType,
                targetNullabilities.get(index));
          }

          public int size() {
            return type.getFieldCount();
          }
        },
        type.getFieldNames());
  }


  /**
   * Keeps, in source order, each field that the mapping sends somewhere, with its name and type
   * unchanged; a null type gives null.
   */
  public static RelDataType refTransformOfRowRelDataType(
      RelDataType type, Mappings.TargetMapping mapping, RelDataTypeFactory typeFactory) {
    if (type == null) {
      return null;
    }
    RelDataTypeFactory.FieldInfoBuilder typeBuilder = typeFactory.builder();
    for (RelDataTypeField f : type.getFieldList()) {
      int target = mapping.getTargetOpt(f.getIndex());
      if (target >= 0) {
        typeBuilder.add(f.getName(), f.getType());
      }
    }
    return typeBuilder.build();
  }


  /**
   * Carries a user-defined join description through a field mapping: collations are remapped
   * strictly and throw when any field is lost, parameter and row types keep their mapped fields,
   * and parameter and side expressions are renumbered. Everything else is copied over.
   */
  private static UserDefineJoinInfo refTransformOfUserDefineJoinInfo(
      UserDefineJoinInfo userDefineJoinInfo, Mappings.TargetMapping mapping, RelDataTypeFactory typeFactory) {
    RelCollation leftCollation = userDefineJoinInfo.getLeftCollation();
    RelCollation newLeftCollation = leftCollation == null
                                        ? null
                                        : RelTraitSetUtil.applyStrict(leftCollation, mapping);
    if (leftCollation != null && newLeftCollation == null) {
      throw new RuntimeException("Unexpected transform of the userDefineJoinInfo's left collation.");
    }
    RelCollation rightCollation = userDefineJoinInfo.getRightCollation();
    RelCollation newRightCollation = rightCollation == null
                                         ? null
                                         : RelTraitSetUtil.applyStrict(rightCollation, mapping);
    if (rightCollation != null && newRightCollation == null) {
      throw new RuntimeException("Unexpected transform of the userDefineJoinInfo's right collation.");
    }

    RelDataType newLeftParamRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getLeftParamRowType(), mapping, typeFactory);
    RelDataType newRightParamRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getRightParamRowType(), mapping, typeFactory);
    RexVisitor<RexNode> visitor = RexPermuteInputsShuttle.of(mapping);
    List<RexNode> newLeftParam = userDefineJoinInfo.getLeftParam() == null
                                     ? null
                                     : userDefineJoinInfo.getLeftParam().stream()
                                                         .map(p -> OdpsRexUtil.apply(visitor, p))
                                                         .collect(Collectors.toList());
    List<RexNode> newRightParam = userDefineJoinInfo.getRightParam() == null
                                      ? null
                                      : userDefineJoinInfo.getRightParam().stream()
                                                          .map(p -> OdpsRexUtil.apply(visitor, p))
                                                          .collect(Collectors.toList());
    RelDataType newLeftRowType = refTransformOfRowRelDataType(
        userDefineJoinInfo.getLeftRowType(), mapping, typeFactory);
    RelDataType newRightRowtype = refTransformOfRowRelDataType(
        userDefineJoinInfo.getRightRowType(), mapping, typeFactory);
    List<RexNode> newLeftRexNode = userDefineJoinInfo.getLeftRexNode() == null
                                       ? null
                                       : userDefineJoinInfo.getLeftRexNode().stream()
                                                           .map(i -> OdpsRexUtil.apply(visitor, i))
                                                           .collect(Collectors.toList());
    List<RexNode> newRightRexNode = userDefineJoinInfo.getRightRexNode() == null
                                        ? null
                                        : userDefineJoinInfo.getRightRexNode().stream()
                                                            .map(i -> OdpsRexUtil.apply(visitor, i))
                                                            .collect(Collectors.toList());

    return UserDefineJoinInfo.create(
        userDefineJoinInfo.getClassName(),
        userDefineJoinInfo.getUserResources(),
        userDefineJoinInfo.getProperties(),
        userDefineJoinInfo.hasMapJoinHint(),
        userDefineJoinInfo.isLeftDrive(),
        userDefineJoinInfo.isSchemaFromSelf(),
        newLeftCollation,
        newRightCollation,
        newLeftParamRowType,
        newRightParamRowType,
        newLeftParam,
        newRightParam,
        newLeftRowType,
        newRightRowtype,
        newLeftRexNode,
        newRightRexNode);
  }


  /**
   * Renumbers every expression of a join item through the mapping, keeping null lists null and the
   * parent and join type unchanged.
   */
  public static OdpsJoinItem refTransform(OdpsJoinItem joinItem, Mappings.TargetMapping mapping,
                                          RelDataTypeFactory typeFactory) {
    RexVisitor<RexNode> visitor = RexPermuteInputsShuttle.of(mapping);
    RexNode condition = OdpsRexUtil.apply(visitor, joinItem.getCondition());
    List<OdpsJoinItem.EqualExprs> equalExprs = joinItem.getEqualExprs() == null
                                                   ? null
                                                   : joinItem.getEqualExprs()
                                                             .stream()
                                                             .map(e -> OdpsJoinItem.EqualExprs.of(
                                                                 OdpsRexUtil.apply(visitor, e.getLeftReference()),
                                                                 OdpsRexUtil.apply(visitor, e.getRightReference()),
                                                                 e.isComparingNulls()))
                                                             .collect(Collectors.toList());
    List<RexNode> leftFilter = joinItem.getLeftFilter() == null
                                   ? null
                                   : joinItem.getLeftFilter()
                                             .stream()
                                             .map(f -> OdpsRexUtil.apply(visitor, f))
                                             .collect(Collectors.toList());
    List<RexNode> rightFilter = joinItem.getRightFilter() == null
                                    ? null
                                    : joinItem.getRightFilter()
                                              .stream()
                                              .map(f -> OdpsRexUtil.apply(visitor, f))
                                              .collect(Collectors.toList());
    List<RexNode> nonEqualExprs = joinItem.getNonEqualExprs() == null
                                      ? null
                                      : joinItem.getNonEqualExprs()
                                                .stream()
                                                .map(e -> OdpsRexUtil.apply(visitor, e))
                                                .collect(Collectors.toList());
    List<RexNode> joinKeys = joinItem.getJoinKeys() == null
                                 ? null
                                 : joinItem.getJoinKeys()
                                           .stream()
                                           .map(k -> OdpsRexUtil.apply(visitor, k))
                                           .collect(Collectors.toList());
    UserDefineJoinInfo newUserDefineJoinInfo = joinItem.getUserDefineJoinInfo() == null
                                                   ? null
                                                   : refTransformOfUserDefineJoinInfo(
                                                         joinItem.getUserDefineJoinInfo(), mapping, typeFactory);

    return new OdpsJoinItem(joinItem.getParent(), joinItem.getJoinType(), condition, equalExprs, leftFilter,
                            rightFilter, nonEqualExprs, joinKeys, newUserDefineJoinInfo);
  }


  /**
   * Adds an IS NOT NULL predicate for every key of the given join input, provided that the join
   * does not generate nulls on that side.
   */
  public static void inferNullable(Join join, boolean leftInput, ImmutableBitSet keys,
                                   List<RexNode> inferredPredicates) {
    // ANTI joins get no inferred filters.
    if (join.getJoinType() == JoinRelType.ANTI) {
      return;
    }
    if (join instanceof UserDefinedJoin) {
      // nullability is not inferred for user-defined joins
      return;
    }
    RelDataType inputRowType;
    int offset;
    // keys are join-row positions; for the left side the offset is 0 and for the right side it
    // skips system fields and left fields. Example: with 3 left fields, right key 4 reads its type
    // from right field 1 and yields IS NOT NULL($4) in join coordinates.
    if (leftInput && !join.getJoinType().generatesNullsOnRight()) {
      inputRowType = join.getLeft().getRowType();
      offset = 0;
    } else if (!leftInput && !join.getJoinType().generatesNullsOnLeft()) {
      inputRowType = join.getRight().getRowType();
      offset = join.getSystemFieldList().size() + join.getLeft().getRowType().getFieldCount();
    } else {
      return;
    }
    final RexBuilder builder = join.getCluster().getRexBuilder();
    for (int i : keys) {
      RelDataType type = inputRowType.getFieldList().get(i - offset).getType();
      RexNode n = builder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL,
                                   builder.makeInputRef(type, i));
      inferredPredicates.add(n);
    }
  }


  /**
   * Finds the join-row columns used in cross-side equalities among the top-level conjuncts,
   * including equalities whose reference sits under a cast, and ORs them into leftKeys and
   * rightKeys, either of which may be null. Example: no system fields, 2 left and 2 right fields,
   * $0 = $2 AND $1 > 0 give left {0} and right {2}; positions stay in join coordinates.
   */
  public static void inferKeys(int nSysFields, int nFieldsLeft, int nFieldsRight, RexNode joinCondition,
                               BitSet leftKeys, BitSet rightKeys) {
    ImmutableBitSet leftFieldsBitSet = ImmutableBitSet.range(nSysFields, nSysFields + nFieldsLeft);
    ImmutableBitSet rightFieldsBitSet = ImmutableBitSet.range(nSysFields + nFieldsLeft,
                                                              nSysFields + nFieldsLeft + nFieldsRight);
    Set<String> equalityPredicates = Sets.newHashSet();
    EquivalenceFinder eF = new EquivalenceFinder(nSysFields + nFieldsLeft, null, equalityPredicates);
    List<RexNode> exprs = RelOptUtil.conjunctions(joinCondition);
    exprs.stream().forEach(i -> i.accept(eF));
    for (RexNode e : exprs) {
      // Matching goes by the predicate's text, as recorded by EquivalenceFinder.
      if (equalityPredicates.contains(e.toString())) {
        RelOptUtil.InputFinder inputFinder = new RelOptUtil.InputFinder();
        e.accept(inputFinder);
        ImmutableBitSet b = inputFinder.inputBitSet.build();
        if (leftKeys != null) {
          leftKeys.or(b.intersect(leftFieldsBitSet).toBitSet());
        }
        if (rightKeys != null) {
          rightKeys.or(b.intersect(rightFieldsBitSet).toBitSet());
        }
      }
    }
  }


  /**
   * Collects equality predicates that compare an input reference of the left side with one of the
   * right side (optionally wrapped in a cast), and records such pairs as equivalent when no cast is
   * involved.
   */
  public static class EquivalenceFinder extends RexVisitorImpl<Void> {
    /**
     * Only the call it is given is inspected and operands are not searched, so it is applied to
     * each conjunct separately. An equality counts when each side is a reference or a cast of a
     * reference and the two lie on different sides of leftFieldCount.
     */
    final int leftFieldCount;
    /**
     * When not null it must already hold a BitSet for every position that can be marked;
     * equalities through a cast are recorded as predicates but not as equivalences.
     */
    final SortedMap<Integer, BitSet> equivalence;
    final Set<String> equalityPredicates;

    public EquivalenceFinder(int leftFieldCount, SortedMap<Integer, BitSet> equivalence,
                             Set<String> equalityPredicates) {
      super(true);
      this.leftFieldCount = leftFieldCount;
      this.equivalence = equivalence;
      this.equalityPredicates = equalityPredicates;
    }

    private void equivalent(int p1, int p2) {
      if (equivalence != null) {
        BitSet b = equivalence.get(p1);
        b.set(p2);

        b = equivalence.get(p2);
        b.set(p1);
      }
    }

    public Void visitCall(RexCall call) {
      if (call.getOperator().getKind() == SqlKind.EQUALS) {
        final RexNode operand0 = call.getOperands().get(0);
        final RexNode operand1 = call.getOperands().get(1);

        boolean hasCast = false;

        int pos0;
        if (operand0 instanceof RexCall) {
          RexCall call0 = (RexCall) operand0;
          if (OdpsSqlStdOperatorTable.isCastRexCall(call0)) {
            hasCast = true;
            pos0 = pos(call0.getOperands().get(0));
          } else {
            pos0 = -1;
          }
        } else {
          pos0 = pos(operand0);
        }

        int pos1;
        if (operand1 instanceof RexCall) {
          RexCall call1 = (RexCall) operand1;
          if (OdpsSqlStdOperatorTable.isCastRexCall(call1)) {
            hasCast = true;
            pos1 = pos(call1.getOperands().get(0));
          } else {
            pos1 = -1;
          }
        } else {
          pos1 = pos(operand1);
        }

        if (pos0 != -1 && pos1 != -1
            && (((pos0 < leftFieldCount) && (pos1 >= leftFieldCount))
                || (((pos1 < leftFieldCount) && (pos0 >= leftFieldCount))))) {
          if (!hasCast) {
            equivalent(pos0, pos1);
          }
          equalityPredicates.add(call.toString());
        }
      }
      return null;
    }

    private int pos(RexNode c) {
      if (c instanceof RexInputRef) {
        return ((RexInputRef) c).getIndex();
      }
      return -1;
    }
  }


  public static RexNode functionRex(String project,
                                    String name,
                                    boolean requireBuiltIn,
                                    List<RexNode> args,
                                    RelDataType returnType,
                                    List<RelDataType> argTypes,
                                    Function<Object[], Object> evaluator,
                                    Map<String, String> properties,
                                    com.aliyun.odps.compiler.function.Function fun,
                                    RelOptCluster cluster) {
    // Builds a call to a named function: the operator is resolved, the return type is re-derived
    // for boolean results, and an OdpsRexCall carrying the evaluator, properties and function is
    // returned.
    String parentFunction = null;
    boolean isCompilerGenerated = false;

    if (properties != null) {
      // The caller's properties map is modified: the two control entries are removed, and only the
      // remaining entries end up on the call.
      parentFunction = properties.remove("parent.function");
      isCompilerGenerated = Boolean.parseBoolean(properties.remove("compiler.generated"));
    }
    ImmutableMap<String, String> props = properties != null
                                             ? ImmutableMap.copyOf(new LinkedHashMap<>(properties))
                                             : ImmutableMap.of();

    SqlOperator operator = resolveOperator(cluster, project, name, requireBuiltIn, returnType,
                                           argTypes, props, isCompilerGenerated);
    // For boolean results other than IS NULL, IS NOT NULL and CASE, the return type is derived
    // from the operator and arguments; on failure a warning is logged and the given type is kept.
    if (returnType.getSqlTypeName() == SqlTypeName.BOOLEAN) {
      if (operator.getKind() != SqlKind.IS_NULL
          && operator.getKind() != SqlKind.IS_NOT_NULL
          && operator.getKind() != SqlKind.CASE) {
        try {
          returnType = cluster.getRexBuilder().deriveReturnType(operator, args);
        } catch (Exception ex) {
          LOG.warn("fail to derive return type for " + operator, ex);
        }
      }
    }
    return new OdpsRexCall(returnType, operator, parentFunction, args, evaluator, props, fun);
  }


  public static SqlOperator resolveOperator(RelOptCluster cluster, String project, String name,
                                            boolean requireBuiltIn, RelDataType returnType,
                                            List<RelDataType> argTypes, ImmutableMap<String, String> props,
                                            boolean isCompilerGenerated) {
    // name is upper-cased first, so every set lookup below works in upper case.
    SqlOperator operator = null;
    name = name.toUpperCase();
    if (requireBuiltIn) {
      // casts that are not compiler-generated are resolved to an OdpsSqlFunction
      boolean needCreateBuiltin = true;
      // A user-written cast becomes a function operator in the empty project carrying the return
      // and argument types, and an unsafe cast marks the context; compiler-generated casts go
      // through the builtin lookup instead.
      if (CAST_NAMES.contains(name) && !isCompilerGenerated) {
        needCreateBuiltin = false;
        operator = OdpsSqlFunction.create("", name, true, props, returnType, argTypes, cluster);
        if (UNSAFE_CAST_NAMES.contains(name.toUpperCase())) {
          OdpsRelContext.getInstance(cluster).setUnsafeCast();
        }
      }
      if (needCreateBuiltin) {
        operator = OdpsSqlFunction.createBuiltin(name);
        // Word segmentation builtins get the caller's project and are then copied.
        if (operator != null
            && WORD_SEGMENTATION_FUNCTION_NAMES.contains(operator.getName())
            && operator instanceof OdpsSqlFunction) {
          OdpsSqlFunction func = (OdpsSqlFunction) operator;
          func.setProject(project);
          operator = OdpsSqlFunction.copy(func);
        }
      }
    }
    // Fallback when no builtin was required or the builtin lookup found nothing.
    if (operator == null) {
      operator = OdpsSqlFunction.create(project, name, requireBuiltIn, props, returnType,
                                        argTypes, cluster);
    }
    return operator;
  }


  /**
   * Evaluator that invokes the signature's target with the argument array; null when there is no
   * signature.
   */
  public static Function<Object[], Object> evaluator(ResolvedFunctionSignature sig) {
    if (sig == null) {
      return null;
    }
    return a -> sig.getTarget().invoke(sig, a);
  }


  /**
   * Returns null when the context, its type conversion or its resolver is missing, and also when
   * resolution recorded any exception, even if a signature came back.
   */
  public static ResolvedFunctionSignature resolveOdpsFunction(RexBuilder builder, OdpsRelContext ctx,
                                                              SqlOperator op, List<RexNode> operands,
                                                              RelDataType returnType) {
    if (ctx == null) {
      return null;
    }
    TypeConversion typeConversion = ctx.getTypeConversion();
    FunctionResolver functionResolver = ctx.getFunctionResolver();
    if (typeConversion != null && functionResolver != null) {
      ArrayList<FunctionResolveException> exceptions = new ArrayList<>();
      ResolvedFunctionSignature sig = resolveOdpsFunction(builder, typeConversion, functionResolver,
                                                          op, operands, returnType, exceptions);
      if (!exceptions.isEmpty()) {
        return null;
      }
      return sig;
    }
    return null;
  }


  public static ResolvedFunctionSignature resolveOdpsFunction(
      RexBuilder builder,
      TypeConversion conversion,
      FunctionResolver resolver,
      SqlOperator op,
      List<RexNode> operands,
      RelDataType returnType,
      List<FunctionResolveException> exceptions) {

    // A user function is not resolved here and gives null.
    if (op instanceof OdpsSqlFunction && !((OdpsSqlFunction)op).isBuiltin()) {
      // 不是内置函数, 直接返回null
      return null;
    }

    String functionName = op.getName();
    FunctionCategory category;
    // The category comes from the name prefix WF_ for window functions and from the operator class
    // for aggregates; everything else is scalar.
    if (op.getName().startsWith("WF_")) {
      category = FunctionCategory.WINDOW;
    } else if (op instanceof SqlAggFunction) {
      category = FunctionCategory.AGGREGATOR;
    } else {
      category = FunctionCategory.SCALAR;
    }

    if (category == FunctionCategory.SCALAR) {
      // A single-argument cast resolves to the converter between the operand type and the return
      // type, or null when no conversion exists.
      if (CAST_NAMES.contains(functionName) && operands.size() == 1) {
        TypeConverter converter = conversion.getConverter(
            ConvertUtils.convertRelDataType2CompileType(operands.get(0).getType()),
            ConvertUtils.convertRelDataType2CompileType(returnType));
        if (converter == null) {
          return null;
        }
        return new ConverterResolvedFunctionSignature(converter);
      }

      // Names mapped to engine operators resolve by their argument types alone.
      OperatorType operatorType = OperatorTypeMapper.getInstance().resolveOperatorType(functionName);
      if (operatorType != null) {
        FunctionArgumentsInfo argsInfo = toFunctionArgumentsInfo(builder, operands);
        return conversion.resolveOperator(operatorType, argsInfo.getArguments().stream()
            .map(FunctionArgumentInfo::getType).toArray(Type[]::new));
      }
    }

    String project = "";
    if (op instanceof OdpsSqlFunction) {
      project = ((OdpsSqlFunction)op).getProject();
    }
    List<? extends com.aliyun.odps.compiler.function.Function> opFunctions = null;
    // For builtin scalars a table-valued lookup is tried first; the general lookup is used only
    // when that returns null.
    if (category == FunctionCategory.SCALAR && op instanceof OdpsSqlFunction && ((OdpsSqlFunction)op).isBuiltin()) {
      opFunctions = resolver.lookupFunction(project, functionName, FunctionCategory.TABLE_VALUED);
    }
    if (opFunctions == null) {
      opFunctions = FunctionUtils.lookupFunction(resolver, conversion, project, functionName, category);
    }
    if (opFunctions != null && !opFunctions.isEmpty()) {
      FunctionArgumentsInfo argsInfo = toFunctionArgumentsInfo(builder, operands);
      // Overload resolution sees the argument types and constant values and records failures in
      // exceptions.
      return conversion.resolveOverloads(opFunctions, argsInfo, exceptions);
    } else {
      return null;
    }
  }


  /**
   * A null argument is recognised only when it is the builder's shared null constant, and it
   * counts as a constant without a value. Other literals count as constant with their Java value,
   * while a literal whose value is null but is not that shared instance counts as non-constant.
   * Non-literals carry no value.
   */
  public static FunctionArgumentsInfo toFunctionArgumentsInfo(RexBuilder builder, List<RexNode> args) {
    List<FunctionArgumentInfo> argsInfo = new ArrayList<>(args.size());
    for (RexNode expr : args) {
      boolean isNull = expr == builder.constantNull();
      Object obj = (isNull || !(expr instanceof RexLiteral)) ? null : getJavaLiteral(expr);
      argsInfo.add(new SimpleFunctionArgumentInfo(ConvertUtils.convertRelDataType2CompileType(expr.getType()),
          obj != null || isNull, obj));
    }
    return new SimpleFunctionArgumentsInfo(argsInfo, false, false);
  }


  /**
   * True as soon as any node contains a dynamic parameter.
   */
  public static boolean containsDynamicParam(List<RexNode> nodes) {
    for (RexNode node : nodes) {
      if (node.accept(RexDynamicParamChecker.INSTANCE)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Shuttle for check {@link RexDynamicParam}, if this {@link RexNode} contains
   * a {@link RexDynamicParam}, return true
   */
  public static class RexDynamicParamChecker extends RexVisitorImpl<Boolean> {
    public final static RexDynamicParamChecker INSTANCE = new RexDynamicParamChecker();

    public RexDynamicParamChecker() {
      super(true);
    }

    @Override public Boolean visitLiteral(RexLiteral literal) {
      return false;
    }

    @Override public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }

    @Override public Boolean visitInputRef(RexInputRef inputRef) {
      return false;
    }

    @Override public Boolean visitPatternFieldRef(RexPatternFieldRef fieldRef) {
      return false;
    }

    /**
     * Stops at the first operand that contains a parameter.
     */
    @Override public Boolean visitCall(RexCall call) {
      for(RexNode operand : call.operands) {
        Boolean result = operand.accept(this);
        if (result) {
          return true;
        }
      }
      return false;
    }
  }


  /**
   * Turns each input reference into a pattern field reference named by the table row type's field
   * at the same index.
   */
  public static RexShuttle shuttleToRexPatternFieldRef(final OdpsRelOptTable table) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        return RexPatternFieldRef.of(table.getTableRowType().getFieldNames().get(ref.getIndex()), ref);
      }
    };
  }


  /**
   * Digest with dynamic parameters replaced by their constant values from the context; the string
   * forms of the predicates are concatenated without separator.
   */
  public static String getRawDigestOfPredicate(List<RexNode> predicates, final OdpsRelContext odpsRelContext) {
    StringBuilder builder = new StringBuilder();
    RexShuttle shuttle = new RexShuttle() {
      @Override
      public RexNode visitDynamicParam(RexDynamicParam dynamicParam) {
        return odpsRelContext.getConstant(dynamicParam.getIndex());
      }
    };
    for(RexNode node : predicates) {
      builder.append(node.accept(shuttle).toString());
    }

    return builder.toString();
  }


  /**
   * Acts only when session mode 2 is enabled. A function on the configured blacklist,
   * comma-separated and compared in upper case, always forces a fallback. A non-builtin function,
   * or one whose properties hold a non-empty value under the fixed key read below, forces a
   * fallback unless the session supports UDFs, in which case the node's operator id is recorded
   * instead. A fallback is logged on both loggers and thrown as a rerun exception.
   */
  public static void checkFunctionForSession2(RelNode relNode, boolean isBuiltIn, String name,
                                              Map<String, String> properties,
                                              PotConverter.ConvertContext convertContext) {
    OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
    boolean enableSession2 = odpsRelContext.getConfig().enableSession2();
    if (!enableSession2) {
      return;
    }

    String sessionBuiltInfunctionBlacklist = odpsRelContext.getConfig().getSessionFunctionBlackList();
    Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
    Set<String> blackList = Sets.newHashSet(splitter.split(sessionBuiltInfunctionBlacklist.toUpperCase()));

    String functionLanguage = properties.get("676172722e66656e6740616c69626162612d696e632e636f6d");
    boolean isNotNative = functionLanguage != null && !functionLanguage.isEmpty();
    boolean sessionSupportUdf = odpsRelContext.getConfig().sessionSupportUdf();

    boolean fallback = false;
    if (blackList.contains(name.toUpperCase())) {
      fallback = true;
    } else if (!isBuiltIn || isNotNative) {
      if (!sessionSupportUdf) {
        fallback = true;
      } else {
        String opId = convertContext.getNode2OpIdMapping().getOpOriginId(relNode);
        convertContext.addOperatorWithUdf(opId);
      }
    }

    if (fallback) {
      String warning = "SESSION2 fallback from service mode to offline mode since the udf: " + name;
      odpsRelContext.getLogger().warn("SESSION2_FALLBACK", warning);
      LOG.warn(warning);
      throw getSqlRerunExceptionForSession(warning, odpsRelContext.getConfig().enableShortQueryAcceleration());
    }
  }


  /**
   * In short query acceleration mode the rerun reason carries an action that turns that mode off;
   * otherwise it carries no actions.
   */
  public static SqlRerunException getSqlRerunExceptionForSession(String warning, boolean isSqaMode) {
    SqlRerunReason reason;
    if (isSqaMode) {
      Map<String, String> actions = ImmutableMap.of("odps.task.sql.sqa.enable", "false");
      reason = new SqlRerunReason(SqlRerunReason.RerunType.SESSION2, actions, warning);
    } else {
      reason = new SqlRerunReason(SqlRerunReason.RerunType.SESSION2, null, warning);
    }
    return new SqlRerunException(reason);
  }


  /**
   * An external table forces a fallback in session mode 2.
   */
  public static void checkExternalTableForSession2(OdpsRelContext context, OdpsTable table) {
    if (context.getConfig().enableSession2() && table.isExternal()) {
      String warning = "SESSION2 fallback from service mode to offline mode since the external table : " + table.getName();
      context.getLogger().warn("SESSION2_FALLBACK", warning);
      throw getSqlRerunExceptionForSession(warning, context.getConfig().enableShortQueryAcceleration());
    }
  }


  /**
   * Falls back when the isolation setting is exactly all, compared case-sensitively.
   */
  public static void checkIsolationForSession2(OdpsRelContext context) {
    OptimizerConfig config = context.getConfig();

    final String ODPS_ISOLATION_SESSION_ENABLE = "odps.isolation.session.enable";
    String isolationConfig = config.get(ODPS_ISOLATION_SESSION_ENABLE);
    if (config.enableSession2()
        && isolationConfig != null && isolationConfig.equals("all")) {
      String warning = "SESSION2 fallback from service mode to offline mode since isolation mode is all";
      context.getLogger().warn("SESSION2_FALLBACK", warning);
      throw getSqlRerunExceptionForSession(warning, config.enableShortQueryAcceleration());
    }
  }


  /**
   * Only a VirtualRoot root is checked and only its direct inputs are counted; more than one ad
   * hoc sink forces a fallback.
   */
  public static void checkMultiAdhocSinkForSession2(RelNode root) {
    OptimizerConfig config = OdpsRelContext.getInstance(root.getCluster()).getConfig();
    if (config.enableSession2() && root instanceof VirtualRoot) {
      int adhocSinkCount = 0;
      for (RelNode input : root.getInputs()) {
        if (input instanceof AdhocSink) {
          adhocSinkCount++;
        }
      }
      if (adhocSinkCount > 1) {
        String warning = "SESSION2 fallback from service mode to offline mode since there is multi output";
        OdpsRelContext.getInstance(root.getCluster()).getLogger().warn("SESSION2_FALLBACK", warning);
        throw getSqlRerunExceptionForSession(warning, config.enableShortQueryAcceleration());
      }
    }
  }


  /**
   * True when every expression is a reference or field access; casts do not count.
   */
  public static boolean isNaiveProject(Project project) {
    for (RexNode rexNode : project.getProjects()) {
      if (!RexUtil.isReferenceOrAccess(rexNode, false)) {
        return false;
      }
    }
    return true;
  }


  /**
   * Explains the node with id prefixes at the given level; null gives null.
   */
  public static String toString(RelNode rel, SqlExplainLevel detailLevel) {
    if (rel == null) {
      return null;
    }

    StringWriter sw = new StringWriter();
    RelWriter planWriter = new RelWriterImpl(new PrintWriter(sw), detailLevel, true);
    rel.explain(planWriter);

    return sw.toString();
  }


  /**
   * Replaces each reference with the project expression at its index, so the result is written
   * over the project's input. Example: projects [$1 + $2, $0] turn $0 > 3 into ($1 + $2) > 3.
   */
  public static RexNode pushPastProject(RexNode node, List<RexNode> projects) {
    return node.accept(pushShuttle(projects));
  }


  private static RexShuttle pushShuttle(final List<RexNode> projects) {
    return new RexShuttle() {
      public RexNode visitInputRef(RexInputRef ref) {
        return projects.get(ref.getIndex());
      }
    };
  }


  /**
   * For each grouping position of a project: a bare reference adds its input column to baseCols, a
   * literal adds nothing, and any other expression adds the grouping position itself to projCols.
   * Example: projections [$3, 5, $0 + 1] with group {0, 1, 2} give baseCols {3} and projCols {2}.
   */
  public static void splitCols(List<RexNode> projExprs, ImmutableBitSet groupKey,
                               ImmutableBitSet.Builder baseCols,
                               ImmutableBitSet.Builder projCols) {
    for (int bit : groupKey) {
      final RexNode e = projExprs.get(bit);
      if (e instanceof RexInputRef) {
        baseCols.set(((RexInputRef) e).getIndex());
      } else if (e instanceof RexLiteral) {
        // constant, nothing to do
      } else {
        projCols.set(bit);
      }
    }
  }


  /**
   * Walks down the probe side through dynamic filter consumers and buffers to the node that feeds
   * the probe. A consumer with more than one parent is returned itself, and a buffer is passed
   * through only when every parent is a consumer. The mapping must hold parents for each consumer
   * and buffer reached.
   */
  public static RelNode getRootProbeNode(RelNode node, RelNode2ParentMapping relNode2ParentMapping) {
    if (node instanceof DynamicFilterConsumer) {
      DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
      if (relNode2ParentMapping.getParents(consumer).size() > 1) {
        return consumer;
      }
      return getRootProbeNode(consumer.getProbe(), relNode2ParentMapping);
    }

    if (node instanceof OdpsPhysicalBufferOperator) {
      OdpsPhysicalBufferOperator bufferOperator = (OdpsPhysicalBufferOperator) node;
      if (relNode2ParentMapping.getParents(bufferOperator).stream()
          .allMatch(parent -> parent instanceof DynamicFilterConsumer)) {
        return getRootProbeNode(bufferOperator.getInput(), relNode2ParentMapping);
      }

      return bufferOperator;
    }

    return node;
  }


  /**
   * Numbers, in discovery order, the dynamic filter consumers fed by the scan, directly or through
   * a buffer whose parents are all consumers. Every consumer key must be pushable to the scan; any
   * other parent, or any non-pushable key, gives an empty map, as does a missing mapping.
   */
  public static Map<DynamicFilterConsumer, Integer> getAllConsumerParents(
      TableScan node, RelNode2ParentMapping relNode2ParentMapping, boolean pushDownAllPredicates) {
    if (relNode2ParentMapping == null) {
      return Maps.newHashMap();
    }

    List<RelNode> parents = relNode2ParentMapping.getParents(node);
    int cnt = 0;
    Map<DynamicFilterConsumer, Integer> consumerParents = Maps.newHashMap();
    for (RelNode parent : parents) {
      if (parent instanceof DynamicFilterConsumer) {
        DynamicFilterConsumer dfc = (DynamicFilterConsumer) parent;

        if (dfc.getKeys().stream().allMatch(
            key -> canPushDown(key, node, pushDownAllPredicates))) {
          consumerParents.put(dfc, cnt);
          cnt++;
        } else {
          return Maps.newHashMap();
        }
      } else if (parent instanceof OdpsPhysicalBufferOperator) {
        // condition: all buffer's parents are DynamicFilterConsumer
        List<RelNode> grandPa = relNode2ParentMapping.getParents(parent);
        for (RelNode pa : grandPa) {
          if (pa instanceof DynamicFilterConsumer) {
            DynamicFilterConsumer dfc = (DynamicFilterConsumer) pa;
            if (dfc.getKeys().stream().allMatch(
                key -> canPushDown(key, node, pushDownAllPredicates))) {
              consumerParents.put(dfc, cnt);
              cnt++;
            } else {
              return Maps.newHashMap();
            }
          } else {
            return Maps.newHashMap();
          }
        }
      } else {
        return Maps.newHashMap();
      }
    }

    return consumerParents;
  }


  /**
   * With pushDownAllPredicates every key passes. Otherwise the key's column must be a sort column
   * of the table, or for a partitioned table a sort column of every partition; a partitioned table
   * without a partition list fails. Sort columns are matched to indexes by name through the
   * table's field names.
   */
  private static boolean canPushDown(int key, TableScan scan, boolean pushDownAllPredicates) {
    if (pushDownAllPredicates) {
      return true;
    }

    OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
    if (!table.getTable().isPartitioned()) {
      return (table.getTable().getStorageDescriptor().getSortColumns() != null)
          && table.getTable().getStorageDescriptor().getSortColumns().stream()
          .anyMatch(order ->table.getTable().getFieldNames().indexOf(order.getColumnName()) == key);

    } else {
      return (table.getPartitions() != null)
          && table.getPartitions().stream()
          .allMatch(partition -> (partition.getStorageDescriptor().getSortColumns() != null)
              && partition.getStorageDescriptor().getSortColumns().stream()
              .anyMatch(order -> table.getTable().getFieldNames().indexOf(order.getColumnName()) == key));

    }
  }


  /**
   * Only the Hive ORC input format with the native ORC setting on, default true, qualifies.
   */
  public static boolean isFormatSupportNestedColumnPrune(OptimizerConfig config, StorageDescriptor sd) {
    if (sd == null) {
      return false;
    }

    return "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat".equals(sd.getInputFormat())
        && config.getBool("odps.ext.oss.orc.native", true);
  }


  public static boolean isSemiOrAntiJoin(Join join) {
    return join.getJoinType() == JoinRelType.SEMI || join.getJoinType() == JoinRelType.ANTI;
  }


  /**
   * Renumbers references through the map, keeping their types; every referenced index must have an
   * entry.
   */
  public static class InputRefMapping extends RexShuttle {
    Map<Integer, Integer> mapping;

    public InputRefMapping(Map<Integer, Integer> mapping) {
      this.mapping = mapping;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      return new RexInputRef(mapping.get(inputRef.getIndex()), inputRef.getType());
    }
  }


  /**
   * Maps join positions that skip SEMI and ANTI inputs to positions that include every input;
   * joinTypes[i] belongs to leftInputs[i + 1]. The first left input maps to itself, each later one
   * maps one to one unless SEMI or ANTI, when only the new offset grows, and the right input
   * follows. Example: left inputs of 2, 3 (SEMI) and 2 fields and a right of 1 give 0 -> 0, 1 ->
   * 1, 2 -> 5, 3 -> 6, 4 -> 7.
   */
  public static Map<Integer, Integer> constructMapping(
      List<RelNode> leftInputs, RelNode right, List<JoinRelType> joinTypes) {
    Map<Integer, Integer> mapping = Maps.newHashMap();
    int oldOffset = leftInputs.get(0).getRowType().getFieldCount();
    int newOffset = oldOffset;
    for (int i = 0; i < oldOffset; i++) {
      mapping.put(i, i);
    }

    for (int i = 0; i < joinTypes.size(); i++) {
      int fieldCount = leftInputs.get(i + 1).getRowType().getFieldCount();

      if ((joinTypes.get(i) == JoinRelType.SEMI) || (joinTypes.get(i) == JoinRelType.ANTI)) {
        newOffset += fieldCount;
        continue;
      }

      for (int j = 0; j < fieldCount; j++) {
        mapping.put(j + oldOffset, j + newOffset);
      }

      newOffset += fieldCount;
      oldOffset += fieldCount;
    }

    int rightFieldCount = right.getRowType().getFieldCount();
    for (int i = 0; i < rightFieldCount; i++) {
      mapping.put(i + oldOffset, i + newOffset);
    }
    return mapping;
  }


  /**
   * Collects depth first the inputs with fewer than two recorded parents, continuing below each; a
   * shared input or one without an entry ends that branch.
   */
  public static void getRelNodeWithSingleParentRecursively(
      RelNode node, RelNode2ParentMapping node2ParentMapping, Set<RelNode> nodesToRemove) {
    for (RelNode input : node.getInputs()) {
      List<RelNode> parents = node2ParentMapping.getParents(input);
      if (parents == null || parents.size() >= 2) {
        continue;
      }

      nodesToRemove.add(input);
      getRelNodeWithSingleParentRecursively(input, node2ParentMapping, nodesToRemove);
    }
  }


  /**
   * Rewrites a predicate into range form using builtin function range annotations and returns (new
   * predicate, equivalent flag). When the feature is off the node is returned with true, before
   * the null check, so a null node then gives (null, true). NOT is pushed to the leaves first; a
   * null visitor result gives null, and the full and empty range markers become TRUE and FALSE
   * literals.
   */
  public static Pair<RexNode, Boolean> getRangeOfInput(
      OdpsRexBuilder rexBuilder,
      Predicate<RexNode> checker, RexNode rexNode,
      RelOptCluster cluster) {
    OptimizerConfig config = OdpsRelContext.getInstance(cluster).getConfig();
    if (!config.enableUseBuiltinFunctionInputRange()) {
      return Pair.of(rexNode, true);
    }

    if (rexNode == null) {
      return null;
    }

    rexNode = new InterestedPredExtractor(cluster, false).moveNotExprToLeaf(rexNode, false); // 先把!推到leaf
    ComputePushDownInputRangeVisitor visitor = new ComputePushDownInputRangeVisitor(rexBuilder, checker, config);
    Pair<RexNode, Boolean> rangeOfInput = rexNode.accept(visitor);
    RexNode newNode = null;
    if (rangeOfInput == null || rangeOfInput.left == null) {
      return null;
    }
    newNode = rangeOfInput.left;
    if (newNode.equals(RangeOfInput.FULL_RANGE_NODE)) {
      return Pair.of(rexBuilder.makeLiteral(true), rangeOfInput.right);
    } else if (newNode.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
      return Pair.of(rexBuilder.makeLiteral(false), rangeOfInput.right);
    } else {
      return rangeOfInput;
    }
  }

  /**
   * Visitor returning (expression, equivalent), where equivalent turns false once an operand was
   * dropped or replaced by an inexact range. Each construction calls the static RangeOfInput.init
   * with this builder, the kind-to-operator lookup and the annotation lookup.
   */
  public static class ComputePushDownInputRangeVisitor extends RexVisitorImpl<Pair<RexNode, Boolean>> {
    private final OdpsRexBuilder rexBuilder;
    private final Predicate<RexNode> checker;
    private final OptimizerConfig config;
    private final Set<String> whiteList = Sets.newHashSet();
    private final Set<String> blackList = Sets.newHashSet();
    private final boolean allFunctionValid;
    Splitter splitter = Splitter.on(",").trimResults()
            .omitEmptyStrings();

    public ComputePushDownInputRangeVisitor(OdpsRexBuilder rexBuilder,
                                            Predicate<RexNode> checker,
                                            OptimizerConfig config) {
      super(true);
      this.rexBuilder = rexBuilder;
      this.checker = checker;
      RangeOfInput.init(rexBuilder,
              OdpsRelOptUtils::op,
              ComputePushDownInputRangeVisitor::getRangeOfInputTrait);
      this.config = config;
      splitter.split(config.builtinFunctionInputRangeWhiteList())
              .forEach(name -> whiteList.add(name.toUpperCase()));
      splitter.split(config.builtinFunctionInputRangeBlackList())
              .forEach(name -> blackList.add(name.toUpperCase()));
      // A white list of exactly * enables every function that is not blacklisted.
      allFunctionValid = config.builtinFunctionInputRangeWhiteList().equals("*");
    }

    /**
     * Blacklist first, then the annotation's own availability, then the wildcard, then the white
     * list.
     */
    private Boolean rangeOfInputValid(RangeOfInputTraits traits, String name) {
      String n = name.toUpperCase();
      if (blackList.contains(n)) {
        return false;
      } else if (traits.available()) {
        return true;
      } else if (allFunctionValid) {
        return true;
      } else if (whiteList.contains(n)) {
        return true;
      }
      return false;
    }

    public static RangeOfInputTraits getRangeOfInputTrait(RexNode node) {
      if (node instanceof OdpsRexCall) {
        return ((OdpsRexCall) node).getFunctionAnnotation(RangeOfInputTraits.class);
      }
      return null;
    }

    @Override
    public Pair<RexNode, Boolean> visitInputRef(RexInputRef inputRef) {
      return Pair.of(inputRef, true);
    }

    @Override
    public Pair<RexNode, Boolean> visitLiteral(RexLiteral literal) {
      return Pair.of(literal, true);
    }

    /**
     * The annotation's class is instantiated for each call and applied; an unchanged result is
     * returned as is, otherwise the produced expression is visited again and the two flags
     * combined with AND. Any exception gives null.
     */
    private Pair<RexNode, Boolean> getFunctionRangeOfInput(RexCall call) {
      if (call instanceof OdpsRexCall) {
        try {
          RangeOfInputTraits rangeOfInputTrait = getRangeOfInputTrait(call);

          if (rangeOfInputTrait == null || !rangeOfInputValid(rangeOfInputTrait, call.op.getName())) {
            return null;
          }
          RangeOfInput rangeOfInputClass = (RangeOfInput) rangeOfInputTrait.value().newInstance();
          rangeOfInputClass.init(allFunctionValid, whiteList, blackList, config.getTimeZone(),
                    config.isHiveCompatibleMode(),
                  Boolean.parseBoolean(config.get("odps.sql.udf.strict.mode", "false")));
          Pair<RexNode, Boolean> rangeOfInput = rangeOfInputClass.apply(rexBuilder, call);
          if (rangeOfInput == null || rangeOfInput.left == null) {
            return null;
          } else if (rangeOfInput.left.equals(call)) {
            return rangeOfInput;
          }
          Pair<RexNode, Boolean> deepInputRange = rangeOfInput.left.accept(this);

          if (deepInputRange == null || deepInputRange.left == null) {
            return null;
          } else {
            return Pair.of(deepInputRange.left, rangeOfInput.right && deepInputRange.right);
          }
        } catch (Exception e) {
          return null;
        }
      }
      return null;
    }

    @Override
    public Pair<RexNode, Boolean> visitCall(RexCall call) {
      boolean isNewNode = false;
      List<RexNode> newOperands = Lists.newArrayList();
      boolean isEquivalent = true;
      switch (call.getOperator().getKind()) {
        // AND: an operand that yields nothing or a full range is dropped, and one that yields
        // nothing also clears equivalence; an empty range while still exact makes the whole AND
        // FALSE, and after an inexact operand it is dropped. Example: $0 > 5 AND g, where g reads
        // a column the checker rejects, gives ($0 > 5, false).
        case AND:
          for (RexNode operand : call.getOperands()) {
            Pair<RexNode, Boolean> range = operand.accept(this);

            if (range == null || range.left == null) {
              isNewNode = true;
              isEquivalent = false;
              continue;
            }
            RexNode newOperand = range.left;
            isEquivalent = isEquivalent && range.right;
            if (newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
              isNewNode = true;
            } else if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
              if (isEquivalent) {
                return Pair.of(rexBuilder.makeLiteral(false), true);
              } else {
                continue;
              }
            } else {
              newOperands.add(newOperand);
              if (!newOperand.equals(operand)) {
                isNewNode = true;
              }
            }
          }
          return isNewNode ? Pair.of(OdpsRexUtil.composeConjunction(rexBuilder, newOperands, !isEquivalent), isEquivalent)
                  : Pair.of(call, true);
        // OR: any operand that yields nothing makes the result null; an empty range is dropped, a
        // full range makes it TRUE, and once equivalence is lost a full or empty operand also
        // gives null.
        case OR:
          for (RexNode operand : call.getOperands()) {
            Pair<RexNode, Boolean> range = operand.accept(this);


            if (range == null || range.left == null) {
              return null;
            }
            RexNode newOperand = range.left;
            isEquivalent = isEquivalent && range.right;
            if (!isEquivalent && (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)
                    || newOperand.equals(RangeOfInput.FULL_RANGE_NODE))) {
              return null;
            } else if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
              isNewNode = true;
            } else if (newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
              return Pair.of(rexBuilder.makeLiteral(true), true);
            } else {
              newOperands.add(newOperand);
              if (!newOperand.equals(operand)) {
                isNewNode = true;
              }
            }
          }
          return isNewNode ? Pair.of(OdpsRexUtil.composeDisjunction(rexBuilder, newOperands, !isEquivalent), isEquivalent)
                  : Pair.of(call, true);
        // NOT: a full or empty operand range gives the full range flagged inexact; an exact
        // changed operand is negated in its new form; otherwise the call is kept.
        case NOT:
          RexNode operand = call.getOperands().get(0);
          Pair<RexNode, Boolean> range = operand.accept(this);
          if (range == null || range.left == null) {
            return null;
          }
          RexNode newOperand = range.left;
          if (newOperand.equals(RangeOfInput.EMPTY_RANGE_NODE) || newOperand.equals(RangeOfInput.FULL_RANGE_NODE)) {
            return Pair.of(RangeOfInput.FULL_RANGE_NODE, false);
          } else if (!newOperand.equals(operand) && range.right) {
            return Pair.of(rexBuilder.makeCall(call.getOperator(), newOperand), range.right);
          }
          return Pair.of(call, true);
        default:
          // Any other call needs every operand accepted by the checker; a call without an
          // applicable range annotation is kept as it is and counts as exact.
          for (RexNode node : call.getOperands()) {
            if (!checker.apply(node)) {
              return null;
            }
          }
          Pair<RexNode, Boolean> rangeOfInput = getFunctionRangeOfInput(call);
          return rangeOfInput == null ? Pair.of(call, true) : rangeOfInput;
      }
    }
  }


  /**
   * Combines the node's identity signature with a hash of its output field names, so the same
   * subplan under other names differs; other nodes give null.
   */
  public static String getSignature(RelNode node) {
    if (node instanceof OdpsPhysicalIdentifier) {
      int hashCode = ((OdpsPhysicalIdentifier) node).getSignature(true);
      return String.valueOf(hashCode ^ Objects.hash(node.getRowType().getFieldNames()));
    }
    return null;
  }


  /**
   * A window group counts as deterministic only without order keys and with deterministic
   * aggregate operators.
   */
  public static Boolean isDeterministicWindowGroup(Window.Group group) {
    return (group.orderKeys.getFieldCollations() == null || group.orderKeys.getFieldCollations().isEmpty()) &&
        (group.aggCalls == null
            || group.aggCalls.stream().allMatch(c -> c.op.isDeterministic()));
  }


  /**
   * Only projects, filters, table function scans and windows are inspected; every other node
   * counts as deterministic.
   */
  public static Boolean isDeterministicNode(RelNode node) {
    boolean nonDetermined = false;

    if (node instanceof Project) {
      nonDetermined = ((Project) node).getProjects().stream().anyMatch(r -> !RexUtil.isDeterministic(r));
    } else if (node instanceof Filter) {
      nonDetermined = !RexUtil.isDeterministic(((Filter) node).getCondition());
    } else if (node instanceof TableFunctionScan) {
      TableFunctionScan functionScan = (TableFunctionScan) node;
      nonDetermined =  !RexUtil.isDeterministic(functionScan.getCall());
    } else if (node instanceof Window) {
      Window window = (Window) node;
      nonDetermined = !window.groups.isEmpty() && window.groups.stream().anyMatch(g -> !isDeterministicWindowGroup(g));
    }

    return !nonDetermined;
  }


  /**
   * Always adds a suffix: baseName_0, or the first index not taken, e.g. col with {col_0, col_1}
   * gives col_2.
   */
  public static String getDistinctName(Set<String> currentNames, String baseName) {
    int idx = 0;
    while (currentNames.contains(baseName + "_" + idx)) {
      idx++;
    }
    return baseName + "_" + idx;
  }


  /**
   * Creates a relational data type to represent the row type of a join.
   */
  public static RelDataType createJoinType(
      RelDataTypeFactory typeFactory,
      List<RelDataType> inputTypes,
      List<String> fieldNameList,
      List<RelDataTypeField> systemFieldList) {
    // Concatenates system fields then all input fields, making each name unique against those
    // before it, case-insensitively when the type system is not case-sensitive; an explicit name
    // list, sized to the total, replaces the generated names.
    int fieldCount = 0;
    for (RelDataType inputType : inputTypes) {
      fieldCount += inputType.getFieldCount();
    }
    assert fieldNameList == null
            || fieldNameList.size() == systemFieldList.size() + fieldCount;

    List<String> nameList = new ArrayList<>();
    List<RelDataType> typeList = new ArrayList<>();
    Set<String> uniqueNameList =
            typeFactory.getTypeSystem().isSchemaCaseSensitive()
                    ? new HashSet<String>()
                    : new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

    // List of system fields will be inserted.
    addFields(systemFieldList, typeList, nameList, uniqueNameList);

    // Get the list of join fields.
    for (RelDataType inputType : inputTypes) {
      addFields(inputType.getFieldList(), typeList, nameList, uniqueNameList);
    }

    if (fieldNameList != null) {
      assert fieldNameList.size() == nameList.size();
      nameList = fieldNameList;
    }
    return typeFactory.createStructType(typeList, nameList);
  }


  /**
   * A repeated name gets the smallest numeric suffix, without separator, that is still free: a, a,
   * a become a, a0, a1.
   */
  private static void addFields(
      List<RelDataTypeField> fieldList, List<RelDataType> typeList,
      List<String> nameList, Set<String> uniqueNames) {
    for (RelDataTypeField field : fieldList) {
      String name = field.getName();

      // Ensure that name is unique from all previous field names
      if (uniqueNames.contains(name)) {
        String nameBase = name;
        for (int j = 0; ; j++) {
          name = nameBase + j;
          if (!uniqueNames.contains(name)) {
            break;
          }
        }
      }
      nameList.add(name);
      uniqueNames.add(name);
      typeList.add(field.getType());
    }
  }


  /**
   * Two tables match when neither uses dynamic partition predicates or dynamic filters, they hold
   * the same qualified partitions by spec text with matching buckets for clustered partitions, and
   * their table-level clustering is either absent on both or has the same buckets.
   */
  public static boolean hasSamePartitionAndCluster(OdpsRelOptTable one, OdpsRelOptTable other) {
    if ((one.getPartitionPreds() != null && containsDynamicParam(one.getPartitionPreds())) ||
            (other.getPartitionPreds() != null && containsDynamicParam(other.getPartitionPreds()))) {
      return false;
    }
    if ((one.getDynamicFilter() != null && !one.getDynamicFilter().isEmpty()) ||
            (other.getDynamicFilter() != null && !other.getDynamicFilter().isEmpty())) {
      return false;
    }

    if (one.getQualifiedPartitions() == null && other.getQualifiedPartitions() != null) {
      return false;
    }

    if (one.getQualifiedPartitions() != null) {
      if (other.getQualifiedPartitions() == null
              || one.getQualifiedPartitions().size() != other.getQualifiedPartitions().size()) {
        return false;
      }
      Map<String, RelOptPartition> otherParMap = other.getQualifiedPartitions().stream()
              .collect(Collectors.toMap(p -> p.getPartitionSpec().toString(), p -> p));
      for (RelOptPartition partition : one.getQualifiedPartitions()) {
        String pStr = partition.getPartitionSpec().toString();
        if (!otherParMap.containsKey(pStr)) {
          return false;
        }
        if (partition.getClusteredBy() != null &&
                !hasSameBucket(partition.getClusteredBy(), otherParMap.get(pStr).getClusteredBy())) {
          return false;
        }
      }
    }
    if (one.getTableClusteredByInfo() == null && other.getTableClusteredByInfo() == null) {
      return true;
    }
    return one.getTableClusteredByInfo() != null &&
            hasSameBucket(one.getTableClusteredByInfo(), other.getTableClusteredByInfo());
  }


  /**
   * one must not be null; buckets are compared pairwise in order by index id and range.
   */
  public static boolean hasSameBucket(ClusteredByDesc one, ClusteredByDesc other) {
    if (other == null){
      return false;
    }
    if (one.getBuckets() == null && other.getBuckets() == null) {
      return true;
    } else if (one.getBuckets() == null || other.getBuckets() == null
            || one.getBuckets().size() != other.getBuckets().size()) {
      return false;
    } else {
      for (int i = 0; i < one.getBuckets().size(); i++) {
        List<ClusteredByDesc.BucketInfo> otherBuckets = other.getBuckets();
        List<ClusteredByDesc.BucketInfo> oneBuckets = one.getBuckets();
        if (oneBuckets.get(i).getIndexId() != otherBuckets.get(i).getIndexId()) {
          return false;
        } else if (!oneBuckets.get(i).getRange().equals(otherBuckets.get(i).getRange())) {
          return false;
        }
      }
      return true;
    }
  }


  public static boolean isHashOrRangePartitionedJoin(OdpsMultiJoin odpsMultiJoin) {
    // A join still in convention NONE returns false.
    if (odpsMultiJoin.getTraitSet().getTrait(ConventionTraitDef.INSTANCE) == Convention.NONE) {
      return false;
    }
    // Conditional map joins are never treated as hash or range partitioned joins.
    if (odpsMultiJoin instanceof OdpsPhysicalConditionalMapJoin) {
      return false;
    }

    // Every input must share the first input's distribution type, which must be hash or range;
    // keys and bucket counts are not compared.
    RelDistribution.Type distributionType = odpsMultiJoin.getInputs().get(0).getTraitSet()
        .getTrait(RelDistributionTraitDef.INSTANCE).getType();

    if (distributionType != RelDistribution.Type.RANGE_DISTRIBUTED &&
        distributionType != RelDistribution.Type.HASH_DISTRIBUTED) {
      return false;
    }

    for (int i = 1; i < odpsMultiJoin.getInputs().size(); i++) {
      RelDistribution.Type type = odpsMultiJoin.getInputs().get(i).getTraitSet()
          .getTrait(RelDistributionTraitDef.INSTANCE).getType();
      if (type != distributionType) {
        return false;
      }
    }

    return true;
  }


  /**
   * A partitioned table counts as multi-partition when it has more than one qualified partition,
   * or, without a qualified list, more than one partition. Such a table rules out singleton unless
   * split group combine is on (default off) and isSqlFromMR is false.
   */
  public static boolean multiPartitionNotSupportSingleton(OptimizerConfig config,
                                                          OdpsRelOptTable optTable) {
    boolean isMRJob = config.isSqlFromMR();
    boolean isMultiPartition = optTable.getTable().isPartitioned() &&
            (optTable.getQualifiedPartitions() == null && optTable.getTable().getPartitions().size() > 1
                    || optTable.getQualifiedPartitions() != null && optTable.getQualifiedPartitions().size() > 1);
    boolean splitGroupCombine = !"off".equalsIgnoreCase(
            config.get("odps.sql.split.group.combine", "off"));
    boolean multiPartitionNotSupportSingleton = isMultiPartition &&
            (!splitGroupCombine || isMRJob);
    return multiPartitionNotSupportSingleton;
  }


  /**
   * Either the table property columnar.nested.type equals true ignoring case, or the storage
   * descriptor carries cids.
   */
  public static boolean hasDoneSchemaEvalution(OdpsRelOptTable relOptTable) {
    String columnarNestedType = relOptTable.getTable().getProperties().get("columnar.nested.type");
    if ("true".equalsIgnoreCase(columnarNestedType)) {
      return true;
    }
    Cids cids = relOptTable.getTable().getStorageDescriptor().getCids();
    if (cids != null) {
      return true;
    }
    return false;
  }


  /**
   * Collects the table of every TableScan in post-order; a table is listed once each time a scan
   * of it is reached.
   */
  public static List<OdpsRelOptTable> getUsedTables(RelNode root) {
    List<OdpsRelOptTable> tables = Lists.newArrayList();
    new RelVisitor() {

      @Override
      public void visit(RelNode node, int ordinal, RelNode parent) {
        super.visit(node, ordinal, parent);

        if (node instanceof TableScan) {
          OdpsRelOptTable odpsRelOptTable = (OdpsRelOptTable) (((TableScan) node).getTable());
          tables.add(odpsRelOptTable);
        }
      }
    }.go(root);
    return tables;
  }


  /**
   * Compares the tables and partitions an earlier plan used with those of the current plan.
   * Non-partitioned tables compare as sets of qualified names, partitioned ones as entries of name
   * to partition name and id joined by a dot. Example: old t with p=1 at id 10 and current t with
   * p=1 at id 11 differ. A partitioned table without qualified partitions contributes nothing.
   */
  public static boolean hasDifferentTableOrPartition(List<TableSnapshotVersion> oldUsedTables,
                                                     List<OdpsRelOptTable> currentUsedTables) {
    Set<String> oldUsedNonPartitionedTables = Sets.newHashSet();
    LinkedHashMultimap<String, String> oldUsedPartitionedTables = LinkedHashMultimap.create();
    for (TableSnapshotVersion tableSnapshotVersion : oldUsedTables) {
      List<PartitionSnapshotVersion> oldUsedPartitions = tableSnapshotVersion.getUsedPartitions();
      String key = tableSnapshotVersion.getId().getQualifiedName();
      if (oldUsedPartitions != null) {
        assert !oldUsedPartitions.isEmpty();
        for (PartitionSnapshotVersion partitionSnapshotVersion : oldUsedPartitions) {
          oldUsedPartitionedTables.put(key, partitionSnapshotVersion.getPartitionName() + "."
                  + partitionSnapshotVersion.getPartitionId());
        }
      } else {
        oldUsedNonPartitionedTables.add(key);
      }
    }

    LinkedHashMultimap<String, String> currentUsedPartitionedTables = LinkedHashMultimap.create();
    Set<String> currentUsedNonPartitionedTables = Sets.newHashSet();
    for (OdpsRelOptTable odpsRelOptTable : currentUsedTables) {
      String key = odpsRelOptTable.getTable().getTableInternal().getObjectId().getQualifiedName();
      if (odpsRelOptTable.getTable().isPartitioned()) {
        List<RelOptPartition> qualifiedPartitions = odpsRelOptTable.getQualifiedPartitions();
        if (qualifiedPartitions != null) {
          qualifiedPartitions.forEach(p -> currentUsedPartitionedTables.put(key,
                  p.getPartition().getInnerPartition().getPartSpecStr() + "."
                          + p.getPartition().getInnerPartition().getId()));
        }
      } else {
        currentUsedNonPartitionedTables.add(key);
      }
    }

    if (oldUsedNonPartitionedTables.size() != currentUsedNonPartitionedTables.size() ||
            oldUsedNonPartitionedTables.stream().anyMatch(t -> !currentUsedNonPartitionedTables.contains(t))) {
      return true;
    }

    // With equal totals, checking that every old table has the same partitions is enough, since
    // any extra current entry would need a missing one to keep the totals equal.
    if (currentUsedPartitionedTables.size() != oldUsedPartitionedTables.size()) {
      return true;
    }
    for (String tableName : oldUsedPartitionedTables.keySet()) {
      Set<String> oldUsedParts = oldUsedPartitionedTables.get(tableName);
      Set<String> currentUsedParts = currentUsedPartitionedTables.get(tableName);
      if (currentUsedParts == null || oldUsedParts.size() != currentUsedParts.size() ||
              oldUsedParts.stream().anyMatch(p -> !currentUsedParts.contains(p))) {
        return true;
      }
    }

    return false;
  }
}
