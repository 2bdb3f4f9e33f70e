package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.exec.Boundary;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.ClusterPruneHelper;
import com.aliyun.odps.lot.cbo.utils.Feature;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptPredicateList;
import org.apache.calcite.rel.core.JoinInfo;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexExecutor;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexSimplify;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;

public class OdpsRelOptUtils {

  /**
   * This splits one condition into the part that references only left columns, the part that
   * references only right columns and the leftover. Results are appended to the caller's lists,
   * and nothing is cleared.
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
      // Left columns are only swapped for their equivalent right columns when the right side
      // cannot be null-extended. Otherwise a filter on a null-filled right key would wrongly
      // restrict the left input.
      if (joinInfo != null && joinInfo.rightKeys.size() > 0 && !joinType.generatesNullsOnRight()) {
        ApplyEquivalentOnJoinReplacer applyEquivalentOnJoinReplacer =
            new ApplyEquivalentOnJoinReplacer(rexBuilder, joinInfo, filedCountOfLeft, false);
        restForLeft = condition.accept(applyEquivalentOnJoinReplacer);
      }

      Pair<RexNode, RexNode> resPredForLeft =
          extractInterestedPred(relOptCluster, restForLeft, filterCheckerLeft);
      if (resPredForLeft.getKey() != null) {
        resForLeftList.add(resPredForLeft.getKey());
      }
      restForRight = resPredForLeft.getValue();
      // A right filter is derived from the whole original condition, not from the left leftover.
      // The condition is ANDed with its left-to-right equivalent form and simplified, so that a
      // predicate such as a left key constraint also yields a right-side copy.
      if (!joinType.generatesNullsOnLeft() && joinInfo != null && joinInfo.leftKeys.size() > 0
          && filterCheckerRight != null) {
        ApplyEquivalentOnJoinReplacer applyEquivalentOnJoinReplacer =
            new ApplyEquivalentOnJoinReplacer(rexBuilder, joinInfo, filedCountOfLeft, true);
        RexNode rnWithRightFilter = condition.accept(applyEquivalentOnJoinReplacer);
        RexSimplify simplifier =
            new RexSimplify(rexBuilder, RelOptPredicateList.EMPTY,
                relOptCluster.getPlanner().getExecutor(), true);
        RexNode rightPreFilter = simplifier.simplify(OdpsRexUtil.composeConjunction(rexBuilder,
            Lists.newArrayList(condition, rnWithRightFilter), false));
        Pair<RexNode, RexNode> resPredForRight0 =
            extractInterestedPred(relOptCluster, rightPreFilter, filterCheckerRight);

        RexNode resForRight0 = resPredForRight0.getKey();
        if (resForRight0 != null) {
          // Texts are compared so that an identical derived predicate is not ANDed onto itself.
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
      // With no left checker, the whole condition is offered to the right side.
      restForRight = condition;
    }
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

    // When nothing could be pushed to either side, the condition goes to the rest list whole, and
    // any side filters derived on the way are dropped. This keeps side lists from getting copies
    // that the unchanged condition already covers.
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
   * This accepts an expression only if every input reference is in ppdColumns.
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
      // Behind the feature check, any non-deterministic call blocks pushdown of the whole
      // expression.
      if (Feature.ODPS_47043.isResolved()) {
        OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
        if (!f.isDeterministic()) {
          return false;
        }
      }
      for (RexNode o : call.operands) {
        Boolean oResult = o.accept(this);
        // Any operand that reaches a column outside ppdColumns rejects the call.
        if (!oResult) {
          return oResult;
        }
      }
      return true;
    }
  }

  /**
   * Equalities whose two operands come each wholly from opposite sides become join keys, and
   * everything else goes through seperateLeftOrRightFilter. Fields below filedCountOfLeft are
   * left, and up to totalFieldCount they are right.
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

    if (condition.getKind() == SqlKind.EQUALS || condition.getKind() == SqlKind.IS_NOT_DISTINCT_FROM) {
      if ((eqExprs = isEqualExprFromBothSide(condition, filedCountOfLeft)) != null) {
        // For an outer join the equality stays a residual predicate, unless derivation from the
        // join is preferred.
        if (preferDeriveFilterFromJoin || !joinType.isOuterJoin()) {
          equalExprs.add(eqExprs);
        } else {
          restPredicateList.add(condition);
        }
        // A key can be required to be non-null only on a side the join never fills with nulls.
        if (addLeftRightIsNotNullFilter && !joinType.generatesNullsOnLeft()) {
          leftPredicateList.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, eqExprs.getLeftReference()));
        }
        if (addLeftRightIsNotNullFilter && !joinType.generatesNullsOnRight()) {
          rightPredicateList.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.ISNOTNULL, eqExprs.getRightReference()));
        }
      } else {
        seperateLeftOrRightFilter(relOptCluster, condition, filterCheckerLeft, filterCheckerRight,
            leftPredicateList, rightPredicateList, restPredicateList,
            joinInfo, joinType, filedCountOfLeft);
      }
    } else if (condition.getKind() == SqlKind.AND) {
      for (RexNode r : ((RexCall) condition).getOperands()) {
        // Conjuncts recurse with the IS NOT NULL flag off. NOT NULL filters are therefore added
        // only when the top-level condition is itself a single two-sided equality.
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
   * The operator is assumed to have at least two operands. The result is ordered left then right.
   * With 3 left fields, $4 = $1 gives left $1 and right $4, while $1 + $4 = $2 gives null because
   * one operand mixes sides.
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
   * Right-side references are rebased to the right input. With 3 left fields, $5 becomes $2. Casts
   * are unwrapped first, and entries that are neither a reference nor a cast over one are dropped,
   * so the result may be shorter than the input.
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
   * Nested casts are peeled until a non-cast node is reached.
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
   * The node must be an input reference or a chain of casts over one, otherwise the cast below
   * throws.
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

  private static InputRefSrc checkInputSrc(List<RexInputRef> rex, int filedCountOfLeft) {
    // An operand with no column references, such as a literal, counts as NONE and never makes a
    // join key.
    if (rex.size() == 0) {
      return InputRefSrc.NONE;
    }
    InputRefSrc src =
        checkInputRefSrc(rex.get(0), filedCountOfLeft);
    for (int i = 1; i < rex.size(); i++) {
      InputRefSrc t = checkInputRefSrc(rex.get(i), filedCountOfLeft);
      // Any mix of left and right references makes the operand BOTH.
      if (t.compareTo(src) != 0) {
        return InputRefSrc.BOTH;
      }
    }

    return src;
  }

  private static InputRefSrc checkInputRefSrc(RexInputRef r, int filedCountOfLeft) {
    // Indexes below the left field count are left, and everything else is right.
    if (r.getIndex() < filedCountOfLeft) {
      return InputRefSrc.LEFT;
    } else {
      return InputRefSrc.RIGHT;
    }
  }

  /**
   * Duplicates are removed by RexInputRef equality. findAllInputRef keeps each occurrence in
   * visiting order.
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
  
  private static class InputRefFinder extends RexVisitorImpl<Void> {
    private final Collection<RexInputRef> inputRefContainer;
    
    public InputRefFinder(Collection<RexInputRef> inputRefContainer) {
      super(true);
      // The finder only fills a collection owned by the caller.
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
   * Comparisons map to their null-safe negation, for example < becomes >=, built with ODPS
   * operators. Any other kind returns null, and callers must handle that.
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
   * Only the kinds listed here have ODPS operators, and any other kind is a programming error.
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
   * The returned pair is the part of rexNode accepted by checker (key) and the remainder (value).
   * Either can be null when nothing matches or nothing remains.
   */
  public static Pair<RexNode, RexNode> extractInterestedPred(RelOptCluster relOptCluster,
      RexNode rexNode, RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(relOptCluster, false).extract(rexNode, checker);
  }

  /**
   * maxCount is passed through to bound the extractor's work.
   */
  public static Pair<RexNode, RexNode> extractInterestedPred(RexBuilder rexBuilder,
      RexExecutor rexExecutor, int maxCount, RexNode rexNode,
      RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(rexBuilder, rexExecutor, maxCount, false)
        .extract(rexNode, checker);
  }

  /**
   * Key column indexes are passed in key order, so the boundary lists line up with keys.
   * amountThreshold limits how many ranges are produced.
   */
  public static List<ClusteredByDesc.KeyRange> convertPredicateToRanges(RexBuilder rexBuilder,
      RexExecutor rexExecutor, int maxCountPerList,
      RexNode predicate, List<ClusteredByDesc.KeyInfo> keys, int amountThreshold) {
    List<List<Boundary>> cols = ClusterPruneHelper.convertPredicateToBoundaries(rexBuilder, rexExecutor,
        maxCountPerList, predicate, keys.stream().map(k -> k.getColumnIndex()).collect(Collectors.toList()));
    return ClusterPruneHelper.convertBoundariesToRanges(cols, keys, amountThreshold);
  }

  /**
   * This behaves the same as extractInterestedPred but with the extractor in aggressive mode.
   */
  public static Pair<RexNode, RexNode> aggressiveExtractInterestedPred(
      RelOptCluster relOptCluster, RexNode rexNode, RexVisitor<Boolean> checker) {
    return new InterestedPredExtractor(relOptCluster, true).extract(rexNode, checker);
  }
  
  private enum InputRefSrc {
    LEFT, RIGHT, BOTH, NONE;
  }
}
