/*
 * Rewrites a logical join that carries a skew-join hint into a UNION ALL of joins that handle
 * skewed key values apart from the other rows. onMatch tries three sources of skewed values in a
 * fixed order: values written in the hint, top-K values from column statistics, and a hint naming
 * a table, for which the values are computed at run time by an aggregate-and-sort sub-plan. Each
 * input is wrapped in a LogicalSpool so that several branches can read it. Skewed rows go through
 * a LogicalMapJoin tagged with the skewed side, and the remaining rows go through a copy of the
 * original join. The filters split each input into a skewed part and its complement, and they
 * route null keys into the skewed part where the join type or a null-safe comparison needs those
 * rows kept.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.log.OptimizerLogger;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalMapJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalOdpsSemiJoin;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalSpool;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalAggregate;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalFilter;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalJoin;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalSort;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfo;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinSkewInfos;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.logical.LogicalUnion;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

/**
 * Matches only joins still in Convention.NONE, that is logical joins that have not yet been
 * converted to a physical form.
 */
public class SkewJoinRule extends OdpsRelOptRule {
  public static final SkewJoinRule INSTANCE = new SkewJoinRule();

  public SkewJoinRule() {
    // The operand predicate fires only for the two ODPS join classes whose skew infos exist and
    // record a skew-join hint. Any other Join subclass, or a join with null skew infos, is never
    // matched, so even the statistics path below runs only for hinted joins.
    super(operandJ(Join.class, Convention.NONE,
        join -> {
          if (join instanceof OdpsLogicalJoin || join instanceof LogicalOdpsSemiJoin) {
            OdpsJoinSkewInfos skewInfos = join instanceof OdpsLogicalJoin
                ? ((OdpsLogicalJoin) join).getSkewInfos()
                : ((LogicalOdpsSemiJoin) join).getSkewInfos();
            if (skewInfos == null) {
              return false;
            }
            return skewInfos.getHasSkewJoinHint();
          }
          return false;
        },
        any()));
  }

  /**
   * Tries the three rewrites in order and stops at the first one that calls transformTo. If none
   * applies, the join is left unchanged.
   */
  @Override
  public void onMatch(final RelOptRuleCall call) {
    Join originJoin = call.rel(0);
    OptimizerLogger logger = OdpsRelContext.getInstance(originJoin.getCluster()).getLogger();
    OdpsRelOptUtils.JoinConditionSplitRes res = null;
    Pair<List<Integer>, List<Integer>> joinKeys = null;
    OdpsJoinSkewInfos skewInfosFromHint = getSkewInfoFromHint(originJoin);
    OptimizerConfig config = OdpsRelContext.getInstance(originJoin.getCluster()).getConfig();

    // Values given in the hint win when that source is enabled. checkSkewInfo rejects infos where
    // a side names a table but lists no values, since such hints belong to the sub-query path.
    if (config.enableSkewJoinHintValues() && checkSkewInfo(skewInfosFromHint)) {
      // Only the equality parts of the split condition are used here. A condition with no equality
      // keys cannot be divided by key value.
      res =
          OdpsRelOptUtils.analyzeJoinCondition(originJoin.getLeft(), originJoin.getRight(),
              originJoin.getCondition(), null, originJoin.getJoinType(), true, true, true);
      if (res.getEqualExprs()
          .isEmpty()) {
        logger.warn("SkewJoinRule", "Skew Join is invalid because of no join keys");
        return;
      }
      // joinKeys holds column positions relative to each input; the right positions already have
      // the left field count subtracted.
      joinKeys = getJoinKeys(originJoin.getLeft(), res);
      // Each side's hint must name at least one of that side's join columns. Otherwise the rule
      // logs a warning and returns without trying the statistics or sub-query paths.
      if (!isJoinKeyIntersectSkewColumn(skewInfosFromHint, joinKeys, logger)) {
        return;
      }
      // Null needs are computed per equality key here and merged per column later, in
      // getKey2NeedNullsMap.
      Pair<List<Boolean>, List<Boolean>> needNullsPair = getNeedNulls(res, originJoin.getJoinType());
      RelNode skewJoin = perform(originJoin, skewInfosFromHint, joinKeys, needNullsPair);
      logger.info("SkewJoinRule", "Skew Join enable because of the skew join hint with values");
      call.transformTo(skewJoin);
      return;
    }

    // Reached only when the hint-values branch was not entered, because that branch returns on
    // every path. The analysis is the same call as above.
    if (res == null) {
      res = OdpsRelOptUtils.analyzeJoinCondition(originJoin.getLeft(), originJoin.getRight(),
          originJoin.getCondition(), null,
          originJoin.getJoinType(), true, true, true);
    }
    // Without equality keys neither statistics nor a sub-query can pick skewed values, so the join
    // stays as it is, with no warning here unlike the hint-values case.
    if (res.getEqualExprs()
        .isEmpty()) {
      return;
    }
    if (joinKeys == null) {
      joinKeys = getJoinKeys(originJoin.getLeft(), res);
    }
    // A statistics result that fails checkSkewInfo, or a null result, falls through to the
    // sub-query path.
    if (config.enableSkewJoinStats()) {
      OdpsJoinSkewInfos skewInfosFromStats = getSkewInfoFromStats(originJoin, joinKeys, logger);
      if (checkSkewInfo(skewInfosFromStats)) {
        Pair<List<Boolean>, List<Boolean>> needNullsPair = getNeedNulls(res, originJoin.getJoinType());
        RelNode skewJoin = perform(originJoin, skewInfosFromStats, joinKeys, needNullsPair);
        logger.info("SkewJoinRule", "Skew Join enable because of the topKs from stats are effective");
        call.transformTo(skewJoin);
        return;
      }
    }

    // The sub-query path needs exactly one side's hint to name a table. createSkewJoinFromSubQuery
    // returns null when the column type check fails, and then no transform is registered.
    if (config.enableSkewJoinHintTables()
        && hasSkewInfoWithoutValue(skewInfosFromHint)) {
      logger.info("SkewJoinRule", "Skew Join enable using sub-query");
      RelNode rewriteNode = createSkewJoinFromSubQuery(originJoin, skewInfosFromHint, joinKeys);
      if (rewriteNode != null) {
        call.transformTo(rewriteNode);
      }
    }
  }

  /**
   * Returns, for each equality key, whether rows with a null key must be kept on each side. A left
   * null-key row must survive when the comparison is null-safe, when the join pads the right side
   * with nulls (LEFT, FULL), or when the right side is not projected (SEMI, ANTI). Right null-key
   * rows survive for null-safe comparisons or for joins that pad the left side (RIGHT, FULL).
   * Example: a LEFT join on one plain equality gives ([true], [false]).
   */
  public static Pair<List<Boolean>, List<Boolean>> getNeedNulls(
      OdpsRelOptUtils.JoinConditionSplitRes res,
      JoinRelType joinType) {
    List<Boolean> needFilterNullLeft = Lists.newArrayList();
    List<Boolean> needFilterNullRight = Lists.newArrayList();
    int keyCount = res.getLeftJoinKeys()
        .size();
    for (int i = 0; i < keyCount; i++) {
      boolean isComparingNulls = res.getEqualExprs()
          .get(i)
          .isComparingNulls();
      // decide per key whether null keys must also go to the skew branch
      if (isComparingNulls || joinType.generatesNullsOnRight() || !joinType.projectsRight()) {
        needFilterNullLeft.add(true);
      } else {
        needFilterNullLeft.add(false);
      }

      if (isComparingNulls || joinType.generatesNullsOnLeft()) {
        needFilterNullRight.add(true);
      } else {
        needFilterNullRight.add(false);
      }
    }
    return Pair.of(needFilterNullLeft, needFilterNullRight);
  }

  // a join condition can have multi key which are from the same column, we should combine the need key
  public static Map<Integer, Boolean> getKey2NeedNullsMap(List<Integer> joinKeys, List<Boolean> needNulls) {
    // OR-merging means that a column used by several keys keeps its nulls if any one of those keys
    // needs them; for example, keys [3,3] with needs [false,true] give {3=true}.
    Map<Integer, Boolean> needNullsMap = Maps.newHashMap();
    for (int i = 0; i < joinKeys.size(); i++) {
      int joinKey = joinKeys.get(i);
      boolean need = needNulls.get(i);

      if (needNullsMap.containsKey(joinKey)) {
        boolean oldNeed = needNullsMap.get(joinKey);
        needNullsMap.put(joinKey, oldNeed || need);
      } else {
        needNullsMap.put(joinKey, need);
      }
    }
    return needNullsMap;
  }

  /**
   * True only when exactly one side has skew info and that info names a table. Infos on both sides
   * are not handled by the sub-query rewrite.
   */
  private static boolean hasSkewInfoWithoutValue(OdpsJoinSkewInfos skewInfosFromHint) {
    if (skewInfosFromHint == null) {
      return false;
    }
    if (skewInfosFromHint.getLeftInfo() == null && skewInfosFromHint.getRightInfo() == null) {
      return false;
    }
    if (skewInfosFromHint.getLeftInfo() != null && skewInfosFromHint.getRightInfo() != null) {
      return false;
    }
    for (OdpsJoinSkewInfo info : skewInfosFromHint.asList()) {
      if (info != null && info.getTableName() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Both sides must pass. A side without skew info passes trivially in the single-info overload.
   */
  private static boolean isJoinKeyIntersectSkewColumn(OdpsJoinSkewInfos skewInfos,
                                                      Pair<List<Integer>, List<Integer>> joinKeysPair,
                                                      OptimizerLogger logger) {
    assert skewInfos.getLeftInfo() != null || skewInfos.getRightInfo() != null;
    if (!isJoinKeyIntersectSkewColumn(skewInfos.getLeftInfo(), joinKeysPair.left)) {
      logger.warn("SkewJoinRule", "Skew Join is invalid because skew columns are not join keys.");
      return false;
    }
    if (!isJoinKeyIntersectSkewColumn(skewInfos.getRightInfo(), joinKeysPair.right)) {
      logger.warn("SkewJoinRule", "Skew Join is invalid because skew columns are not join keys.");
      return false;
    }
    return true;
  }

  /**
   * True when the info is absent, or when any of the given join columns appears in its
   * column-to-value-index map.
   */
  private static boolean isJoinKeyIntersectSkewColumn(OdpsJoinSkewInfo skewInfo, List<Integer> joinKeys) {
    if (skewInfo == null) {
      return true;
    }
    Map<Integer, Integer> joinKey2ValueIndex = skewInfo.getJoinKey2ValueIndex();
    for (int key : joinKeys) {
      if (joinKey2ValueIndex.containsKey(key)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts infos with at least one side present, but rejects any side that names a table yet has
   * an empty value list. A side with a null table name passes regardless of its values.
   */
  private static boolean checkSkewInfo(OdpsJoinSkewInfos skewInfos) {
    if (skewInfos == null || (skewInfos.getLeftInfo() == null && skewInfos.getRightInfo() == null)) {
      return false;
    }

    for (OdpsJoinSkewInfo skewInfo : skewInfos.asList()) {
      if (skewInfo != null
          && skewInfo.getTableName() != null
          && skewInfo.getSkewValues().isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds the UNION ALL rewrite. With one skewed side it emits a skew map join plus a non-skew
   * join. With both sides skewed it emits one skew join per side and a single non-skew join whose
   * filters AND both sides' complements. The union keeps duplicates, so the result matches the
   * original join only as far as the branch filters split the inputs without overlap.
   */
  public static RelNode perform(Join join, OdpsJoinSkewInfos skewInfos,
                                Pair<List<Integer>, List<Integer>> joinKeys,
                                Pair<List<Boolean>, List<Boolean>> needNullsPair) {
    // Each spool is read once per emitted join: two reads for a one-sided rewrite, three when both
    // sides are skewed.
    int consumersCount = skewInfos.getLeftInfo() != null && skewInfos.getRightInfo() != null ? 3 : 2;

    RelNode spoolLeftInput = LogicalSpool.create(join.getLeft(), false, consumersCount);
    RelNode spoolRightInput = LogicalSpool.create(join.getRight(), false, consumersCount);

    SkewConditions leftSkew = SkewConditions.createSkewConditions(joinKeys, spoolLeftInput, spoolRightInput,
            skewInfos.getLeftInfo(), 0, false, needNullsPair);
    // When a left-side rewrite exists, the right-side conditions are built as the second path.
    // This leaves out the IS NULL terms, so null-key rows reach only the left skew branch and not
    // both skew branches.
    SkewConditions rightSkew = SkewConditions.createSkewConditions(joinKeys, spoolLeftInput, spoolRightInput,
            skewInfos.getRightInfo(), 1, leftSkew != null, needNullsPair);

    List<RelNode> newJoins = Lists.newArrayList();
    if (leftSkew != null) {
      newJoins.add(createSkewJoin(join, spoolLeftInput, spoolRightInput,
              leftSkew.getLeftSkewCondition(), leftSkew.getRightSkewCondition(), 0));
      if (rightSkew == null) {
        newJoins.add(createNotSkewJoin(join, spoolLeftInput, spoolRightInput,
                leftSkew.getLeftNotSkewCondition(), leftSkew.getRightNotSkewCondition()));
      }
    }
    if (rightSkew != null) {
      newJoins.add(createSkewJoin(join, spoolLeftInput, spoolRightInput,
              rightSkew.getLeftSkewCondition(), rightSkew.getRightSkewCondition(), 1));
      if (leftSkew == null) {
        newJoins.add(createNotSkewJoin(join, spoolLeftInput, spoolRightInput,
                rightSkew.getLeftNotSkewCondition(), rightSkew.getRightNotSkewCondition()));
      }
    }

    // A row counts as non-skewed only if it falls outside both value sets, so the two NOT
    // predicates for each input are ANDed together.
    if (leftSkew != null && rightSkew != null) {
      RexBuilder builder = join.getCluster().getRexBuilder();
      RexNode leftCombineNotSkewFilter = builder
            .makeCall(OdpsSqlStdOperatorTable.AND,
                    leftSkew.getLeftNotSkewCondition(), rightSkew.getLeftNotSkewCondition());
      RexNode rightCombineNotSkewFilter = builder
            .makeCall(OdpsSqlStdOperatorTable.AND,
                    leftSkew.getRightNotSkewCondition(), rightSkew.getRightNotSkewCondition());
      newJoins.add(createNotSkewJoin(join, spoolLeftInput, spoolRightInput,
                                    leftCombineNotSkewFilter, rightCombineNotSkewFilter));
    }

    return LogicalUnion.create(newJoins, true);
  }

  /**
   * Derives skew infos from the top-K metadata of each input's join columns, and never rewrites
   * FULL joins from statistics. Duplicate key columns collapse in the bit sets, so the value
   * tuples follow ascending column order. A side with no effective values gets a null info. The
   * whole result is null when the combination fails checkStatsSkewInfo.
   */
  public static OdpsJoinSkewInfos getSkewInfoFromStats(Join join, Pair<List<Integer>, List<Integer>> joinKeysPair,
                                                       OptimizerLogger logger) {
    if (join.getJoinType() == JoinRelType.FULL) {
      return null;
    }
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) join.getCluster().getMetadataQuery();
    RelNode leftInput = join.getLeft();
    RelNode rightInput = join.getRight();

    ImmutableBitSet.Builder immutableBuilder = ImmutableBitSet.builder();
    for (Integer i : joinKeysPair.left) {
      immutableBuilder.set(i);
    }
    ImmutableBitSet leftKeys = immutableBuilder.build();
    OdpsJoinSkewInfo leftSkewInfo = createSkewInfoFromTopKValues(leftInput, leftKeys, mq, logger);

    immutableBuilder = ImmutableBitSet.builder();
    for (Integer i : joinKeysPair.right) {
      immutableBuilder.set(i);
    }
    ImmutableBitSet rightKeys = immutableBuilder.build();
    OdpsJoinSkewInfo rightSkewInfo = createSkewInfoFromTopKValues(rightInput, rightKeys, mq, logger);
    OdpsJoinSkewInfos skewInfos = new OdpsJoinSkewInfos(leftSkewInfo, rightSkewInfo);

    if (!checkStatsSkewInfo(join, skewInfos, joinKeysPair)) {
      return null;
    }
    return skewInfos;
  }

  /**
   * Rejects the whole result when statistics mark the right side skewed for LEFT, SEMI or ANTI
   * joins, or the left side for RIGHT joins. For example, a LEFT join with skew on both sides
   * yields null, even though the left info alone would be allowed.
   */
  private static boolean checkStatsSkewInfo(Join join, OdpsJoinSkewInfos skewInfos, Pair<List<Integer>,
                                            List<Integer>> joinKeysPair) {
    JoinRelType joinType = join.getJoinType();
    if ((joinType == JoinRelType.LEFT || joinType == JoinRelType.SEMI || joinType == JoinRelType.ANTI)
          && skewInfos.getRightInfo() != null) {
      return false;
    }

    if (joinType == JoinRelType.RIGHT && skewInfos.getLeftInfo() != null) {
      return false;
    }
    // unreliable topk values, if skew columns on left and right have any overlap
    return !hasSkewValueOverlap(skewInfos, joinKeysPair);
  }

  /**
   * Compares the two sides' skew tuples as strings. Each tuple is rendered in join-key order,
   * taking the literal at the key's value index, or a single space when the key has no value, with
   * entries separated by commas. Example: left keys [2,5] with index {2=0,5=1} and tuple [x,y]
   * render as the two literals' strings joined by a comma. The right tuples are rendered the same
   * way over the right keys, so a string match means the same value tuple is skewed on both sides.
   */
  private static boolean hasSkewValueOverlap(OdpsJoinSkewInfos skewInfos, Pair<List<Integer>,
                                             List<Integer>> joinKeysPair) {
    boolean overlap = false;
    if (skewInfos.getLeftInfo() == null || skewInfos.getRightInfo() == null) {
      return overlap;
    }

    Set<String> leftValuesSet = Sets.newHashSet();
    List<List<RexNode>> leftValues = skewInfos.getLeftInfo().getSkewValues();
    List<List<RexNode>> rightValues = skewInfos.getRightInfo().getSkewValues();
    Map<Integer, Integer> leftJoinKey2ValueIndex = skewInfos.getLeftInfo().getJoinKey2ValueIndex();
    Map<Integer, Integer> rightJoinKey2ValueIndex = skewInfos.getRightInfo().getJoinKey2ValueIndex();

    for (List<RexNode> value : leftValues) {
      StringBuilder vStr = new StringBuilder();
      Iterator<Integer> leftKeyIter = joinKeysPair.left.iterator();
      while (leftKeyIter.hasNext()) {
        Integer leftKey = leftKeyIter.next();
        if (leftJoinKey2ValueIndex.containsKey(leftKey)) {
          vStr.append(value.get(leftJoinKey2ValueIndex.get(leftKey)));
        } else {
          vStr.append(" ");
        }
        if (leftKeyIter.hasNext()) {
          vStr.append(",");
        }
      }
      leftValuesSet.add(vStr.toString());
    }

    for (List<RexNode> value : rightValues) {
      StringBuilder vStr = new StringBuilder();
      Iterator<Integer> rightKeyIter = joinKeysPair.right.iterator();
      while (rightKeyIter.hasNext()) {
        Integer rightKey = rightKeyIter.next();
        if (rightJoinKey2ValueIndex.containsKey(rightKey)) {
          vStr.append(value.get(rightJoinKey2ValueIndex.get(rightKey)));
        } else {
          vStr.append(" ");
        }
        if (rightKeyIter.hasNext()) {
          vStr.append(",");
        }
      }
      if (leftValuesSet.contains(vStr.toString())) {
        overlap = true;
        break;
      }
    }

    return overlap;
  }

  /**
   * Wraps the effective top-K tuples in an OdpsJoinSkewInfo. Its non-null table name makes
   * checkSkewInfo require non-empty values, which the early return below already guarantees.
   * joinKey2ValueIndex maps each key column to its position in the bit set, which is also the
   * position of its literal inside every tuple; for example, keys {1,4} give {1=0,4=1}.
   */
  private static OdpsJoinSkewInfo createSkewInfoFromTopKValues(RelNode input, ImmutableBitSet joinKeys,
                                                               OdpsRelMetadataQuery mq, OptimizerLogger logger) {
    List<Pair<List<Object>, Double>> topKValues = mq.getTopKValue(input, joinKeys);
    List<List<RexNode>> skewValues = getEffectiveTopKValues(mq, input, joinKeys, topKValues, logger);
    // A side with no qualifying top-K value gets a null info, which perform treats as not skewed.
    if (skewValues.isEmpty()) {
      return null;
    }

    List<String> skewColumns = Lists.newArrayList();
    Map<Integer, Integer> joinKey2ValuedIndex = Maps.newHashMap();
    for (Ord<Integer> ord : Ord.zip(joinKeys)) {
      skewColumns.add(input.getRowType().getFieldList().get(ord.getValue()).getName());
      joinKey2ValuedIndex.put(ord.getValue(), ord.getKey());
    }

    // use temp table name
    return new OdpsJoinSkewInfo("tempTableName", skewColumns, skewValues, joinKey2ValuedIndex);
  }

  /**
   * Walks the top-K entries in the order given and stops at the first entry that is not skewed, so
   * later entries are never examined. Density is rows per distinct key tuple; when the distinct
   * count is unknown it defaults to half the rows, giving density 2. Example: 1,000,000 rows and
   * 10,000 distinct tuples give density 100, so an entry counted 50,000 times scores 500 and is
   * kept if the configured ratio is below 500.
   */
  private static List<List<RexNode>> getEffectiveTopKValues(OdpsRelMetadataQuery mq, RelNode relNode,
                                                            ImmutableBitSet joinKeys,
                                                            List<Pair<List<Object>, Double>> topK,
                                                            OptimizerLogger logger) {
    RexBuilder rexBuilder = relNode.getCluster().getRexBuilder();
    double rowCount = mq.getRowCount(relNode);
    double ratio = OdpsRelContext.getInstance(relNode.getCluster()).getConfig().getSkewJoinRatio();
    List<List<RexNode>> skewValuesList = Lists.newArrayList();
    for (Pair<List<Object>, Double> pair : topK) {
      assert pair.left.size() == joinKeys.cardinality();
      // The distinct count does not depend on the entry, so every iteration gets the same value.
      Double distinctRowCount = mq.getDistinctRowCount(relNode, joinKeys, null);
      if (distinctRowCount == null) {
        distinctRowCount = rowCount / 2d;
      }
      double density = rowCount / distinctRowCount;
      if (!isSkewedValue(pair.right, rowCount, density, ratio, logger)) {
        break;
      }

      List<Object> values = pair.left;
      List<RexNode> skewValues = Lists.newArrayList();
      for (Ord<Integer> i : Ord.zip(joinKeys)) {
        RelDataType type = relNode.getRowType().getFieldList().get(i.getValue()).getType();
        // Each kept tuple becomes literals typed like the matching input columns, in bit-set
        // order.
        skewValues.add(rexBuilder.makeLiteral(values.get(i.getKey()), type, false));
      }
      skewValuesList.add(skewValues);
    }
    return skewValuesList;
  }

  /**
   * An infinite count marks a forced skew and always qualifies. Otherwise the count must not
   * exceed the row count, and its ratio to the average rows per key must exceed the threshold.
   */
  private static boolean isSkewedValue(Double count, Double rowCount, Double density, Double ratio, OptimizerLogger logger) {
    if (count.equals(Double.POSITIVE_INFINITY)) {
      logger.warn("SkewJoinRule", "Skew Join enable because of the skew join flag");
      return true;
    }
    return rowCount >= count && count / density > ratio;
  }

  /**
   * A filter keeps its input's row type, so the original condition's field references remain valid
   * over the filtered inputs. skewSide is 0 when the values came from the left info and 1 when
   * they came from the right.
   */
  private static LogicalMapJoin createSkewJoin(Join join, RelNode leftInput, RelNode rightInput,
                                               RexNode leftSkewFilter, RexNode rightSkewFilter, int skewSide) {
    RelNode newLeftInput = OdpsLogicalFilter.create(leftInput, leftSkewFilter);
    RelNode newRightInput = OdpsLogicalFilter.create(rightInput, rightSkewFilter);
    return LogicalMapJoin.create(newLeftInput, newRightInput, join.getCondition(), join.getJoinType(), skewSide);
  }

  /**
   * Rebuilds the same join kind over the complement filters. For LogicalOdpsSemiJoin it reuses the
   * original key lists and semi-join type.
   */
  private static Join createNotSkewJoin(Join join, RelNode leftInput, RelNode rightInput,
                                        RexNode leftNotSkewFilter, RexNode rightNotSkewFilter) {
    RelNode newLeftInput = OdpsLogicalFilter.create(leftInput, leftNotSkewFilter);
    RelNode newRightInput = OdpsLogicalFilter.create(rightInput, rightNotSkewFilter);
    if (join instanceof OdpsLogicalJoin) {
      return OdpsLogicalJoin.create(newLeftInput, newRightInput, join.getCondition(), join.getJoinType(), null);
    } else {
      return LogicalOdpsSemiJoin.create(newLeftInput, newRightInput, join.getCondition(),
          ((LogicalOdpsSemiJoin) join).getLeftKeys(), ((LogicalOdpsSemiJoin) join).getRightKeys(),
          ((LogicalOdpsSemiJoin) join).getSemiJoinType(), null);
    }
  }

  /**
   * Collects every input reference in each side's key expressions, in visit order; an expression
   * such as a+b contributes two entries. Right references use join-row numbering, so the left
   * field count is subtracted: with 4 left fields, $6 becomes right column 2.
   */
  public static Pair<List<Integer>, List<Integer>> getJoinKeys(RelNode leftInput, OdpsRelOptUtils.JoinConditionSplitRes res) {
    JoinKeyFinder joinKeyFinder = new JoinKeyFinder();
    for (RexNode n : res.getLeftJoinKeys()) {
      n.accept(joinKeyFinder);
    }
    List<Integer> leftKeys = joinKeyFinder.references;

    int leftCols = leftInput.getRowType()
        .getFieldCount();
    joinKeyFinder = new JoinKeyFinder();
    for (RexNode n : res.getRightJoinKeys()) {
      n.accept(joinKeyFinder);
    }
    List<Integer> tempRightKeys = joinKeyFinder.references;
    List<Integer> rightKeys = Lists.newArrayList();
    tempRightKeys.forEach(k -> rightKeys.add(k - leftCols));
    return Pair.of(leftKeys, rightKeys);
  }

  /**
   * For other join classes, returns an info pair with both sides null. For the two ODPS join
   * classes, returns the join's own infos, which may be null.
   */
  public static OdpsJoinSkewInfos getSkewInfoFromHint(Join join) {
    OdpsJoinSkewInfos skewInfos = new OdpsJoinSkewInfos(null, null);
    if (join instanceof OdpsLogicalJoin || join instanceof LogicalOdpsSemiJoin) {
      if (join instanceof OdpsLogicalJoin) {
        skewInfos = ((OdpsLogicalJoin) join).getSkewInfos();
      } else {
        skewInfos = ((LogicalOdpsSemiJoin) join).getSkewInfos();
      }
    }
    return skewInfos;
  }

  /**
   * Passing true to the superclass makes the visitor descend into call operands, so references
   * nested inside function calls are found as well. references accumulates across every expression
   * visited with the same instance.
   */
  public static class JoinKeyFinder extends RexVisitorImpl<Void> {
    public final List<Integer> references = Lists.newArrayList();

    public JoinKeyFinder() {
      super(true);
    }

    @Override
    public Void visitInputRef(RexInputRef inputRef) {
      references.add(inputRef.getIndex());
      return null;
    }

    @Override
    public Void visitCall(RexCall call) {
      return super.visitCall(call);
    }
  }

  /**
   * Holds the four filters for one skewed side: for each input, a predicate selecting rows whose
   * key matches a skew value, and that predicate's NOT.
   */
  private static class SkewConditions {
    private RexNode leftSkewCondition;
    private RexNode rightSkewCondition;
    private RexNode leftNotSkewCondition;
    private RexNode rightNotSkewCondition;

    public SkewConditions(RexNode leftSkewCondition, RexNode rightSkewCondition,
                   RexNode leftNotSkewCondition, RexNode rightNotSkewCondition) {
      this.leftSkewCondition = leftSkewCondition;
      this.rightSkewCondition = rightSkewCondition;
      this.leftNotSkewCondition = leftNotSkewCondition;
      this.rightNotSkewCondition = rightNotSkewCondition;
    }

    /**
     * Returns null when that side has no info. Both inputs are tested against the same skew
     * values. The skewed side's key list decides which key positions carry values, and the other
     * side is matched by position, so a non-null key that is equal on both inputs falls into the
     * same branch on both.
     */
    public static SkewConditions createSkewConditions(Pair<List<Integer>, List<Integer>> joinKeys,
                                                      RelNode leftInput, RelNode rightInput,
                                                      OdpsJoinSkewInfo skewInfo,
                                                      int skewSide, boolean secondPath,
                                                      Pair<List<Boolean>, List<Boolean>> needNullsPair) {
      if (skewInfo == null) {
        return null;
      }
      List<Integer> skewSideJoinKeys = (skewSide == 0 ? joinKeys.left : joinKeys.right);
      RexNode leftSkewCondition = buildSkewCondition(
              leftInput, joinKeys.left, skewInfo, skewSideJoinKeys, secondPath, needNullsPair.left);
      RexNode rightSkewCondition = buildSkewCondition(
              rightInput, joinKeys.right, skewInfo, skewSideJoinKeys, secondPath, needNullsPair.right);
      // NOT of the skew predicate is its complement only for rows where the predicate is not null.
      // Rows it leaves null would be dropped by both filters, which the IS NULL terms prevent for
      // keys that must be kept.
      RexNode leftNotSkewCondition = leftInput.getCluster().getRexBuilder()
            .makeCall(OdpsSqlStdOperatorTable.NOT, leftSkewCondition);
      RexNode rightNotSkewCondition = leftInput.getCluster().getRexBuilder()
            .makeCall(OdpsSqlStdOperatorTable.NOT, rightSkewCondition);
      return new SkewConditions(leftSkewCondition, rightSkewCondition,
                                leftNotSkewCondition, rightNotSkewCondition);
    }

    /**
     * ORs one AND-term per skew tuple, each term equating this input's key columns with the
     * tuple's literals. Example: left key 3 skewed with values [[10],[20]] and matched right key 1
     * give ($3=10 OR $3=20) on the left and ($1=10 OR $1=20) on the right. The left predicate also
     * gets $3 IS NULL when its nulls are needed.
     */
    private static RexNode buildSkewCondition(RelNode input, List<Integer> joinKeys, OdpsJoinSkewInfo skewInfo,
                                              List<Integer> skewSideJoinKeys, boolean secondPath, List<Boolean> needNulls) {
      List<Pair<Integer, Integer>> joinKeyValueIndexPairs = getJoinKeyValueIndexPairs(skewInfo, joinKeys, skewSideJoinKeys);
      List<List<RexNode>> skewValuesList = skewInfo.getSkewValues();
      RexBuilder rexBuilder = input.getCluster().getRexBuilder();
      List<RexNode> columnConditions = Lists.newArrayList();
      // keyRecords gathers the key references used by the equality terms; IS NULL terms are added
      // only for these columns.
      Set<RexInputRef> keyRecords = Sets.newHashSet();
      for (List<RexNode> skewValues : skewValuesList) {
        List<RexNode> conditions = Lists.newArrayList();
        for (Pair<Integer, Integer> joinKeyValueIndexPair : joinKeyValueIndexPairs) {
          RexInputRef keyNode = rexBuilder.makeInputRef(input, joinKeyValueIndexPair.left);
          RexNode valueNode = skewValues.get(joinKeyValueIndexPair.right);
          conditions.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, keyNode, valueNode));

          keyRecords.add(keyNode);
        }
        if (conditions.size() == 1) {
          columnConditions.add(conditions.get(0));
        } else {
          columnConditions.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.AND, conditions));
        }
      }

      Map<Integer, Boolean> needNullsMap = getKey2NeedNullsMap(joinKeys, needNulls);

      // Without the IS NULL term, a null key makes both the skew filter and its NOT evaluate to
      // null, and both branches would drop the row. Adding the term sends such rows to the skew
      // branch. The second path leaves the term out so that a null-key row is not sent to two skew
      // joins.
      if (!secondPath) {
        for (RexInputRef keyNode : keyRecords) {
          // The map always holds this index, since the references and the map both come from the
          // same joinKeys list.
          if (needNullsMap.get(keyNode.getIndex())) {
            columnConditions.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNULL, keyNode));
          }
        }
      }
      if (columnConditions.size() == 1) {
        return columnConditions.get(0);
      } else {
        return OdpsRelOptUtils.deepFlatten(rexBuilder.makeCall(OdpsSqlStdOperatorTable.OR, columnConditions));
      }
    }

    /**
     * Pairs each of this input's key columns with a value index, found through the skewed side's
     * key at the same position. On the skewed side a repeated column is paired once; on the other
     * side every position is kept. Example: left keys [2,2], right keys [0,4] and left skew map
     * {2=0} give left pairs [(2,0)] and right pairs [(0,0),(4,0)].
     */
    private static List<Pair<Integer, Integer>> getJoinKeyValueIndexPairs(OdpsJoinSkewInfo skewInfo,
                                                                          List<Integer> joinKeys,
                                                                          List<Integer> skewSideJoinKeys) {
      Map<Integer, Integer> skewSideJoinKey2ValueIndex = skewInfo.getJoinKey2ValueIndex();
      List<Pair<Integer, Integer>> joinKeyValueIndexPair = Lists.newArrayList();
      Set<Integer> visitedJoinKey = Sets.newHashSet();
      // This is a reference comparison, true only when the caller passed the very list used as the
      // skewed side's keys.
      boolean joinKeyIsSkewSide = (joinKeys == skewSideJoinKeys);
      for (int i = 0; i < skewSideJoinKeys.size(); i++) {
        Integer valueIndex = skewSideJoinKey2ValueIndex.get(skewSideJoinKeys.get(i));
        if (valueIndex != null) {
          if (joinKeyIsSkewSide) {
            if (visitedJoinKey.add(joinKeys.get(i))) {
              joinKeyValueIndexPair.add(Pair.of(joinKeys.get(i), valueIndex));
            }
          } else {
            joinKeyValueIndexPair.add(Pair.of(joinKeys.get(i), valueIndex));
          }
        }
      }
      return joinKeyValueIndexPair;
    }

    public RexNode getLeftSkewCondition() {
      return leftSkewCondition;
    }

    public RexNode getRightSkewCondition() {
      return rightSkewCondition;
    }

    public RexNode getLeftNotSkewCondition() {
      return leftNotSkewCondition;
    }

    public RexNode getRightNotSkewCondition() {
      return rightNotSkewCondition;
    }
  }

  /**
   * Only the side holding the table-named info contributes, adding a skew map join and a non-skew
   * join. If that side's type check fails, or no side qualifies, fewer than two joins exist and
   * null is returned.
   */
  public static RelNode createSkewJoinFromSubQuery(Join join, OdpsJoinSkewInfos skewInfos,
                                                   Pair<List<Integer>, List<Integer>> joinKeys) {
    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) join.getCluster().getRexBuilder();
    List<RelNode> joins = Lists.newArrayList();
    // current only support one side skew info
    assert skewInfos.getLeftInfo() == null || skewInfos.getRightInfo() == null;
    createSubQuerySkewJoin(join, 0, skewInfos, joinKeys, rexBuilder, joins);
    createSubQuerySkewJoin(join, 1, skewInfos, joinKeys, rexBuilder, joins);
    if (joins.size() != 2) {
      return null;
    }
    return LogicalUnion.create(joins, true);
  }

  /**
   * Skew values come from the skewed side but are compared with the other side's columns in that
   * side's semi and anti joins. So each skew column that is a join key must have the same SQL type
   * name as its partner column. Partners are matched by position, and if a column appears twice
   * the later partner wins.
   */
  private static boolean skewColumnsTypeChecker(List<RelNode> inputs,
                                                Pair<List<Integer>, List<Integer>> joinKeysPair,
                                                List<Integer> skewColumnsIndex,
                                                int skewSide,
                                                OptimizerLogger logger) {
    List<Integer> skewSideJoinKeys = (skewSide == 0 ? joinKeysPair.left : joinKeysPair.right);
    List<Integer> otherSideJoinKeys = (skewSide == 0 ? joinKeysPair.right : joinKeysPair.left);
    List<RelDataTypeField> skewInputField = inputs.get(skewSide).getRowType().getFieldList();
    List<RelDataTypeField> otherInputField = inputs.get(1 - skewSide).getRowType().getFieldList();

    Map<Integer, Integer> skewJoinKey2OtherJoinKey = Maps.newHashMap();
    for (int i = 0; i < skewSideJoinKeys.size(); i++) {
      skewJoinKey2OtherJoinKey.put(skewSideJoinKeys.get(i), otherSideJoinKeys.get(i));
    }

    // Hinted columns that are not join keys are skipped, because only key columns are compared
    // across the two sides.
    for (int skewColumnIndex : skewColumnsIndex) {
      if (!skewSideJoinKeys.contains(skewColumnIndex)) {
        continue;
      }
      SqlTypeName skewTypeName = skewInputField.get(skewColumnIndex).getType().getSqlTypeName();
      SqlTypeName otherTypeName = otherInputField.get(skewJoinKey2OtherJoinKey.get(skewColumnIndex)).getType().getSqlTypeName();
      if (!skewTypeName.equals(otherTypeName)) {
        logger.warn("SkewJoinRule", "Types of skew join keys are different, SkewJoinRule cannot be applied");
        return false;
      }
    }
    return true;
  }

  /**
   * Builds two branches from a top-K aggregate over the skewed input. Semi map joins keep each
   * input's rows whose keys match a top value and feed a map join on the original condition. Anti
   * map joins keep the other rows and feed a copy of the original join. The semi and anti joins of
   * one input share the same condition, so the two branches split that input by the same
   * predicate.
   */
  private static void createSubQuerySkewJoin(Join join, int skewSide, OdpsJoinSkewInfos skewInfos,
                                             Pair<List<Integer>, List<Integer>> joinKeysPair,
                                             OdpsRexBuilder rexBuilder, List<RelNode> joins) {
    OdpsJoinSkewInfo skewInfo = (skewSide == 0 ? skewInfos.getLeftInfo() : skewInfos.getRightInfo());
    if (skewInfo == null || skewInfo.getTableName() == null) {
      return;
    }
    List<Integer> skewSideJoinKeys = (skewSide == 0 ? joinKeysPair.left : joinKeysPair.right);
    OptimizerLogger logger = OdpsRelContext.getInstance(join.getCluster()).getLogger();
    List<Integer> skewColumnsIndex = getSkewColumnsIndex(skewSideJoinKeys, skewInfo.getJoinKey2ValueIndex(), skewInfo, logger);

    // The other input's spool feeds its semi join and its anti join.
    int leftSpoolConsumers = (skewSide == 0 ? 6 : 2);
    int rightSpoolConsumers = (skewSide == 0 ? 2 : 6);
    RelNode spoolLeftInput = LogicalSpool.create(join.getLeft(), false, leftSpoolConsumers);
    RelNode spoolRightInput = LogicalSpool.create(join.getRight(), false, rightSpoolConsumers);
    List<RelNode> spoolInputs = Lists.newArrayList(spoolLeftInput, spoolRightInput);
    if (!skewColumnsTypeChecker(spoolInputs, joinKeysPair, skewColumnsIndex, skewSide, logger)) {
      return;
    }
    // The aggregate comes back wrapped in a spool that is shared by all four semi and anti joins.
    Pair<RelNode, Map<Integer, Integer>> subQueryPair = getSkewValueFromSubQuery(spoolInputs.get(skewSide), skewColumnsIndex);
    RelNode aggregate = subQueryPair.left;
    Map<Integer, Integer> skewSideJoinKey2GroupSetIndex = subQueryPair.right;

    // Each input's keys are paired with positions of the aggregate's group columns through the
    // skewed side's keys, as in the literal-value path.
    List<Pair<Integer, Integer>> leftJoinKeyGroupSetIndexPair = getJoinKeyGroupSetIndexPair(
            joinKeysPair.left, skewSideJoinKeys, skewSideJoinKey2GroupSetIndex);
    RexNode leftCondition = buildConditionForSemiOrAnti(
            spoolLeftInput, aggregate, leftJoinKeyGroupSetIndexPair, rexBuilder);
    RelNode leftSemiJoin = LogicalMapJoin.create(
            spoolLeftInput, aggregate, leftCondition, JoinRelType.SEMI, 0);

    List<Pair<Integer, Integer>> rightJoinKeyGroupSetIndexPair = getJoinKeyGroupSetIndexPair(
            joinKeysPair.right, skewSideJoinKeys, skewSideJoinKey2GroupSetIndex);
    RexNode rightCondition = buildConditionForSemiOrAnti(
            spoolRightInput, aggregate, rightJoinKeyGroupSetIndexPair, rexBuilder);
    RelNode rightSemiJoin = LogicalMapJoin.create(
            spoolRightInput, aggregate, rightCondition, JoinRelType.SEMI, 0);

    // skewSide tags the map join with the side whose values were computed.
    joins.add(LogicalMapJoin.create(leftSemiJoin, rightSemiJoin, join.getCondition(), join.getJoinType(), skewSide));

    RelNode leftAntiJoin = LogicalMapJoin.create(
            spoolLeftInput, aggregate, leftCondition, JoinRelType.ANTI, 0);
    RelNode rightAntiJoin = LogicalMapJoin.create(
            spoolRightInput, aggregate, rightCondition, JoinRelType.ANTI, 0);
    if (join instanceof OdpsLogicalJoin) {
      joins.add(OdpsLogicalJoin.create(
              leftAntiJoin, rightAntiJoin, join.getCondition(), join.getJoinType(), null));
    } else {
      joins.add(LogicalOdpsSemiJoin.create(leftAntiJoin, rightAntiJoin, join.getCondition(),
              ((LogicalOdpsSemiJoin) join).getLeftKeys(), ((LogicalOdpsSemiJoin) join).getRightKeys(),
              ((LogicalOdpsSemiJoin) join).getSemiJoinType(), null));
    }
  }

  /**
   * Chooses the columns to group by. When the hint names no columns, or none of them is a join
   * key, it uses all join keys of the skewed side. Otherwise it uses the hinted columns
   * themselves, in the map's key-set order, which may include columns that are not join keys.
   */
  private static List<Integer> getSkewColumnsIndex(List<Integer> joinKeys,
                                                   Map<Integer, Integer> joinKey2ValueIndex,
                                                   OdpsJoinSkewInfo skewInfo,
                                                   OptimizerLogger logger) {
    if (joinKey2ValueIndex.isEmpty()) {
      logger.warn("SkewJoinRule", "skew join hint does not have hint columns, " +
              "so sub-query uses all join keys to get skew values");
      return joinKeys;
    }

    if (!isJoinKeyIntersectSkewColumn(skewInfo, joinKeys)) {
      logger.warn("SkewJoinRule", "skew join hint's columns and join keys have no intersection, " +
              "so sub-query uses all join keys to get skew values");
      return joinKeys;
    }

    List<Integer> columnsIndex = Lists.newArrayList();
    joinKey2ValueIndex.keySet()
            .forEach(index -> columnsIndex.add(index));
    return columnsIndex;
  }

  /**
   * Builds a GROUP BY over the skew columns with COUNT, sorts by the count and then by each group
   * column, all descending, into one partition, and keeps the first topkNum rows. Group columns
   * come out in ascending column order followed by the count, so the count sits at position
   * cardinality. Example: columns [5,2] give group set {2,5}, fields ($0=col2, $1=col5, $2=count),
   * sort keys $2, $0, $1, and the map {2=0,5=1}.
   */
  public static Pair<RelNode, Map<Integer, Integer>> getSkewValueFromSubQuery(RelNode input, List<Integer> skewColumnsIndex) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    for (int index : skewColumnsIndex) {
      builder.set(index);
    }
    ImmutableBitSet groupSet = builder.build();
    List<ImmutableBitSet> groupSets = Lists.newArrayList();
    groupSets.add(groupSet);

    OdpsRexBuilder rexBuilder = (OdpsRexBuilder) input.getCluster().getRexBuilder();
    List<RelDataType> argTypes = Lists.newArrayList();
    for (int index : skewColumnsIndex) {
      argTypes.add(input.getRowType()
              .getFieldList()
              .get(index)
              .getType());
    }
    AggregateCall countAgg = rexBuilder.makeExtendedAggregateCall(
            OdpsSqlStdOperatorTable.COUNT, false, skewColumnsIndex, -1,
            groupSet.cardinality(), rexBuilder.getTypeFactory(),
            null, "topk_agg", Maps.newHashMap(),
            argTypes, OdpsRelCollations.of(Lists.newArrayList()), null);
    RelNode aggregate = OdpsLogicalAggregate.create(input, false, groupSet, groupSets, Lists.newArrayList(countAgg));


    RelDataType type = rexBuilder.getTypeFactory().createSqlType(SqlTypeName.BIGINT);
    int topkNum = OdpsRelContext.getInstance(input.getCluster()).getConfig().getSkewJoinTopKNum();
    RexNode fetch = rexBuilder.makeLiteral(topkNum, type, false);
    List<OdpsRelFieldCollation> orderByColumns = Lists.newArrayList();
    orderByColumns.add(new OdpsRelFieldCollation(groupSet.cardinality(), RelFieldCollation.Direction.DESCENDING));
    for (int i = 0; i < groupSet.cardinality(); i++) {
      orderByColumns.add(new OdpsRelFieldCollation(i, RelFieldCollation.Direction.DESCENDING));
    }
    RelNode sort = OdpsLogicalSort.create(aggregate, OdpsRelCollations.of(orderByColumns),
            OdpsRelDistributions.SINGLETON, null, fetch);

    // Four consumers: the left and right semi joins and the left and right anti joins.
    RelNode spool = LogicalSpool.create(sort, false, 4);

    Map<Integer, Integer> skewSideJoinKey2GroupSetIndex = Maps.newHashMap();
    for (Ord<Integer> ord : Ord.zip(groupSet)) {
      skewSideJoinKey2GroupSetIndex.put(ord.getValue(), ord.getKey());
    }
    return Pair.of(spool, skewSideJoinKey2GroupSetIndex);
  }

  /**
   * Same pairing as getJoinKeyValueIndexPairs, but with aggregate output positions instead of
   * tuple indexes. Keys that are not in the group set are skipped.
   */
  private static List<Pair<Integer, Integer>> getJoinKeyGroupSetIndexPair(List<Integer> joinKeys,
                                                                          List<Integer> skewSideJoinKeys,
                                                                          Map<Integer, Integer> skewSideJoinKey2GroupSetIndex) {
    assert joinKeys.size() == skewSideJoinKeys.size();
    List<Pair<Integer, Integer>> joinKeyGroupSetIndexPair = Lists.newArrayList();
    boolean joinKeyIsSkewSide = (joinKeys == skewSideJoinKeys);
    Set<Integer> visitedJoinKey = Sets.newHashSet();
    for (int i = 0; i < skewSideJoinKeys.size(); i++) {
      Integer groupSetIndex = skewSideJoinKey2GroupSetIndex.get(skewSideJoinKeys.get(i));
      if (groupSetIndex != null) {
        if (joinKeyIsSkewSide) {
          if (visitedJoinKey.add(joinKeys.get(i))) {
            joinKeyGroupSetIndexPair.add(Pair.of(joinKeys.get(i), groupSetIndex));
          }
        } else {
          joinKeyGroupSetIndexPair.add(Pair.of(joinKeys.get(i), groupSetIndex));
        }
      }
    }
    return joinKeyGroupSetIndexPair;
  }

  /**
   * The semi or anti join sees the input's fields followed by the aggregate's, so aggregate
   * references are shifted by the input's field count: with 4 input fields, aggregate field 1
   * becomes $5. Multiple key pairs are ANDed.
   */
  private static RexNode buildConditionForSemiOrAnti(RelNode input, RelNode aggregate,
                                                     List<Pair<Integer, Integer>> joinKeyGroupSetIndexPair, OdpsRexBuilder rexBuilder) {
    List<RexNode> conditions = Lists.newArrayList();
    int leftFieldCount = input.getRowType()
            .getFieldCount();
    for (Pair<Integer, Integer> pair : joinKeyGroupSetIndexPair) {
      RexNode keyNode = rexBuilder.makeInputRef(input, pair.left);
      RexNode valueNode = rexBuilder.makeInputRef(aggregate, pair.right);
      valueNode = RexUtil.shift(valueNode, leftFieldCount);
      conditions.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, keyNode, valueNode));
    }
    if (conditions.size() == 1) {
      return conditions.get(0);
    }
    return rexBuilder.makeCall(OdpsSqlStdOperatorTable.AND, conditions);
  }
}
