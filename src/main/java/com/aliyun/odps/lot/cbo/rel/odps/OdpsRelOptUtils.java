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

public class OdpsRelOptUtils {

  private static final Log LOG = LogFactory.getLog(OdpsRelOptUtils.class);
  public static final String SESSION_FALLBACK_WARN_KEY = "SESSION2_FALLBACK";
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

  public static final Set<String> UNSAFE_CAST_NAMES = ImmutableSet.of(
      "TODOUBLE", "TODECIMAL", "TOBIGINT", "TODATETIME"
  );

  /**
   * Names of the word segmentation functions.
   */
  public static final Set<String> WORD_SEGMENTATION_FUNCTION_NAMES = ImmutableSet.of(
      "UNIFORM", "UDF_NORMALIZE", "SEGMENT", "SYNONYM");

  public static final String ORC_INPUT_FORMAT = "com.aliyun.alsario.serde.AliOrcInputFormat";
  public static final String ORC_OUTPUT_FORMAT = "com.aliyun.alsario.serde.AliOrcOutputFormat";
  public static final String ORC_SERIALIZATION_LIB = "com.aliyun.alsario.serde.AliOrcSerDe";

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
      // Conditions such as IS NULL, DIVIDE, CASE or EXISTS, and any call that is not
      // deterministic, must keep their position relative to other conditions; the check runs on
      // nested calls too, since super.visitCall descends into operands.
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
    List<RexNode> reorderedConditions = new ArrayList<>();
    int nextRangeStart = 0;
    int nextRangeEnd = 0;
    int i = 0;

    for (; i < conditions.size(); i++) {
      RexNode curRexNode = conditions.get(i);

      try {
        // The visitor only throws; it never rewrites, so the returned node is discarded and only
        // the FoundOne decides whether the condition keeps its place.
        curRexNode.accept(OUTLIER_VISITOR);
      } catch (Util.FoundOne e) {
        // this is a corner case and just record it for output
        nextRangeEnd = i - 1;
        // there is only one condition in the range before this one
        if (nextRangeEnd == nextRangeStart) {
          reorderedConditions.add(conditions.get(nextRangeStart));
        } else if (nextRangeEnd > nextRangeStart) {
          rangeOrdering(conditions, input, reorderedConditions, nextRangeStart, nextRangeEnd);
        }
        reorderedConditions.add(curRexNode);

        // next range starts after this condition
        nextRangeStart = i + 1;
      }
    }

    // After the loop i equals conditions.size(), so i - 1 is the last index; a trailing range of
    // one condition is copied as is, and a range of two or more is sorted by rank.
    if (i - 1 > nextRangeStart) {
      // there is condition range that needs ordering
      rangeOrdering(conditions, input, reorderedConditions, nextRangeStart, i - 1);
    } else if (i - 1 == nextRangeStart) {
      reorderedConditions.add(conditions.get(nextRangeStart));
    }
    return reorderedConditions;
  }

  /**
   * Adds conditions rangeStart..rangeEnd (both inclusive) to reorderedConditions, highest rank
   * first, where rank is (1 - selectivity) / cpu cost, so cheap conditions that filter out many
   * rows run earlier.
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
      // A cost of zero gives a rank of infinity, or NaN when selectivity is also 1; Double.compare
      // orders NaN above every other value, so such a condition sorts first.
      double cost = aggregateCpuCycles(predicate);
      //  根据rank公式计算谓词rank
      nodeRankPairList.add(Pair.of(predicate, (1 - selectivity) / cost));
    }

    // sort by rank
    Collections.sort(nodeRankPairList, (a, b) -> Double.compare(b.right, a.right));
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
      return qualifiedPartitions;
    }

    //key: 一级分区值
    //value: 二级分区列表
    Map<String, List<RelOptPartition>> partMap = Maps.newLinkedHashMap();
    for (RelOptPartition p : qualifiedPartitions) {
      Partition pt = p.getPartition().getInnerPartition();
      // Takes the first key of the partition spec as the first level; this relies on the spec
      // iterating its keys in level order.
      String oneLevelKey = pt.getPartitionSpec().keys().iterator().next();
      String oneLevelValue = pt.getPartitionSpec().get(oneLevelKey);
      List<RelOptPartition> oneLevelParts =
              partMap.getOrDefault(oneLevelValue, Lists.newArrayList());

      oneLevelParts.add(p);
      // getOrDefault returns a fresh list for a new value, so putIfAbsent stores it only on first
      // sight; later partitions add to the stored list.
      partMap.putIfAbsent(oneLevelValue, oneLevelParts);
    }


    List<RelOptPartition> parts = Lists.newArrayList();
    // we collect multi partitions only if there is multi pt level
    if (qualifiedPartitions.get(0).getPartitionSpec().keys().size() > 1) {
      for (Map.Entry<String, List<RelOptPartition>> entry : partMap.entrySet()) {
        // for multi pt level, we collect whole groups of the same first level value
        parts.addAll(entry.getValue());
        // The returned list may exceed partitionStatCollectMax by the size of the last group,
        // because whole groups are always taken; when every group fits, the loop falls through to
        // the plain limit below.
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
    boolean nullOnLeft = join.getJoinType().generatesNullsOnLeft();
    boolean nullOnRight = join.getJoinType().generatesNullsOnRight();
    // A semi or anti join outputs only left rows, so it delivers input 0 like a left join.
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
          // Left, semi and anti joins keep the current list and add nothing for this item's input.
          continue;

        case RIGHT:
          // A right join makes every earlier input nullable, so only this item's input is kept.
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
    List<Integer> deliverInputs = Lists.newArrayList();

    // Unlike the OdpsMultiJoin variant, the index here is the join type's own position, and
    // scanning stops at the first left, right or full join.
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
      if (exit) {
        break;
      }
    }

    // 小表的输入不传递
    List<Integer> newDeliverInputs = Lists.newArrayList();
    for (int idx : deliverInputs) {
      // Inputs marked as small tables are dropped from the result.
      if (!join.isSmallTable(idx)) {
        newDeliverInputs.add(idx);
      }
    }
    return newDeliverInputs;
  }

  public static List<Integer> convertRexInputRefToKeys(List<RexNode> rexNodeList) {
    // Expressions that are not plain input refs are dropped, so the result can be shorter than the
    // input list and its positions need not match.
    return rexNodeList.stream().filter(rexNode -> rexNode instanceof RexInputRef).map(
        rexNode -> ((RexInputRef) rexNode).getIndex()).collect(Collectors.toList());
  }

  public static List<RexNode> convert2RexInputRef(RexBuilder rexBuilder, RelDataType dataType,
                                                  List<Integer> keys) {
    List<RexNode> rexNodes = Lists.newArrayList();
    for (Integer k : keys) {
      // Each key must be a valid field index of dataType; the ref takes that field's type.
      rexNodes.add(rexBuilder
          .makeInputRef(((RelDataTypeField) dataType.getFieldList().get(k)).getType(),
              k));
    }
    return rexNodes;
  }


  public static RelNode createCastRel(
      final RelNode rel,
      RelDataType castRowType,
      boolean rename) {
    return RelOptUtil.createCastRel(rel, castRowType, rename,
        OdpsRelFactories.ODPS_LOGICAL_PROJECT_FACTORY);
  }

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

    // A null or always true condition leaves all four lists empty.
    if (condition != null && !condition.isAlwaysTrue()) {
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
    // Fields from leftCount onwards are shifted down by leftCount so that right filters index the
    // right input alone. Example: with 3 left fields, join field 5 becomes right field 2.
    int[] adjustments = new int[leftCount + rightCount];
    for (int i = leftCount; i < leftCount + rightCount; i++) {
      adjustments[i] = -leftCount;
    }
    for (int i = 0; i < rightFilter.size(); i++) {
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
    // System fields are taken as zero, so the left input starts at field 0 and the right input at
    // nFieldsLeft.
    final int nSysFields = 0; // joinRel.getSystemFieldList().size(); temporarily omit sysfields.
    final int nFieldsLeft =
        joinRel.getInputs().get(0).getRowType().getFieldCount();
    final int nFieldsRight =
        joinRel.getInputs().get(1).getRowType().getFieldCount();
    assert nTotalFields == nSysFields + nFieldsLeft + nFieldsRight;

    // set the reference bitmaps for the inputs of the join
    final int start = nSysFields;
    final ImmutableBitSet leftBitmap = ImmutableBitSet.range(start, start + nFieldsLeft);
    final ImmutableBitSet rightBitmap = ImmutableBitSet.range(start + nFieldsLeft, nTotalFields);

    // Each filter can cancel nulls on either side; the loop stops early once the join is no longer
    // outer.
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
   * Pushes NOT down to the leaves: with reverse set, AND and OR swap by De Morgan, equality and
   * inequality are negated, and other leaves are wrapped with NOT. Example: NOT(a = b AND c)
   * becomes a <> b OR NOT c.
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
          // A NOT flips reverse, so a double NOT cancels out.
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
   * Replaces a join key ref on one side with its paired key on the other side, using the position
   * of the key in leftKeys or rightKeys; refs on the other side, and refs that are not keys, are
   * returned unchanged.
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
        // indexOf finds only the first pair when a field appears in several keys.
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
          // Right keys are counted from the right input, so leftCount is added back to give a join
          // level ref.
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
        if ((operands.get(0) instanceof RexInputRef) && (operands.get(1) instanceof RexInputRef)) {
          RexInputRef op0 = (RexInputRef) operands.get(0);
          RexInputRef op1 = (RexInputRef) operands.get(1);

          RexInputRef leftField;
          RexInputRef rightField;
          // An equality counts as a key pair only when one ref is below leftFieldCount and the
          // other is at or above it.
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
          // Right keys are stored relative to the right input.
          rightKeys.add(rightField.getIndex() - leftFieldCount);
          // 等值连接必返回true
          if (filterNulls != null) {
            // Only EQUALS reaches this point, so filterNulls always gets true; null keys never
            // match on either side.
            filterNulls.add(kind == SqlKind.EQUALS);
          }
          return;
        }
      }
    }

    // 其余一律非等值连接
    if (!condition.isAlwaysTrue()) {
      nonEquiList.add(condition);
    }
  }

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

}
