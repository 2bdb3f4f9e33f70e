/*
 * Pushes an unordered limit with a literal fetch below an OdpsMultiJoin by putting a GLOBAL-range
 * limit on selected join inputs. A first pass over the join items builds a list of candidate input
 * indices from each item's join type, and a later item can discard earlier candidates. A second
 * pass wraps each candidate whose per-worker maximum row count is unknown or above fetch plus
 * offset. The join is copied with only its inputs changed, and the original sort stays on top.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalSort;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.tools.RelBuilder;

/**
 * limit push down rules
 * 1. Traversal all the join items, find all the pushed inputs,
 *    for FULL join, find out the child with larger rowcount,
 *    for RIGHT  join, clear the candidate list and get the next join input index,
 *    for LEFT join, get index 0
 *    for INNER, SEMI and ANTI join, clear the candidate list
 * 2. pick an input whose rowcount is bigger than limit fetch + offset
 * 3. put a sort limit on the corresponding join input
 */
public class OdpsLimitMultiJoinTransposeRule extends OdpsRelOptRule {
  public static final OdpsLimitMultiJoinTransposeRule INSTANCE =
      new OdpsLimitMultiJoinTransposeRule();

  public OdpsLimitMultiJoinTransposeRule() {
    // Collation is compared by identity with OdpsRelCollations.EMPTY. The offset is not checked
    // here, but onMatch casts it to a RexLiteral.
    super(operandJ(Sort.class, Convention.NONE,
            sort -> sort != null
                && sort.collation == OdpsRelCollations.EMPTY
                && sort.fetch instanceof RexLiteral,
            operandJ(OdpsMultiJoin.class, Convention.NONE, input -> true, any())
        )
    );
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Sort topSort = call.rel(0);
    OdpsMultiJoin join = call.rel(1);

    // For example, fetch 10 with offset 5 gives 15, which is used both as the size test and as the
    // pushed fetch.
    long fetch = (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) topSort.fetch);
    RexLiteral offset = (RexLiteral) topSort.offset;
    if (offset != null) {
      fetch += (Long) OdpsRelOptUtils.getLiteralPrimitive(offset);
    }

    // Holds input indices, not row counts. Duplicates are possible, for example from two FULL
    // items both adding 0. A duplicate only rebuilds the same sort over the unchanged original
    // input.
    List<Integer> rowCntMaker = Lists.newArrayList();
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery) call.getMetadataQuery();

    for (Ord<OdpsJoinItem> joinItem : Ord.zip(join.getJoinItems())) {
      switch (joinItem.e.getJoinType()) {
        case INNER:
        case SEMI:
        // Rows from either side of these joins can be dropped by the join, so all candidates
        // gathered so far are discarded.
        case ANTI:rowCntMaker.clear();
          break;
        case FULL:
          // A FULL item always compares inputs 0 and 1, whatever its position i. Nothing is added
          // unless both inputs are unknown or larger than the limit.
          Double maxRowCountForInput0 = omq.getMaxRowCountForSingleWorker(join.getInput(0));
          Double maxRowCountForInput1 = omq.getMaxRowCountForSingleWorker(join.getInput(1));
          if ((maxRowCountForInput0 == null || maxRowCountForInput0 > fetch) &&
              (maxRowCountForInput1 == null || maxRowCountForInput1 > fetch)) {
            Double leftCnt = omq.getRowCount(join.getInput(0));
            Double rightCnt = omq.getRowCount(join.getInput(1));
            if (leftCnt != null && rightCnt != null) {
              // The input with more estimated rows is chosen. Left 100 and right 500 add 1; equal
              // counts or a missing estimate add 0.
              if (leftCnt.compareTo(rightCnt) < 0) {
                rowCntMaker.add(1);
              } else {
                rowCntMaker.add(0);
              }
            } else {
              rowCntMaker.add(0);
            }
          }
          break;
        case RIGHT:
          rowCntMaker.clear();
          // Earlier candidates are dropped and the item's right-hand input i + 1 is used. For
          // example, a RIGHT item at i = 1 selects input 2.
          rowCntMaker.add(joinItem.i + 1);
          break;
        case LEFT:
          // always apply fetch rule on left most
          if (joinItem.i == 0) {
            rowCntMaker.add(0);
          }
          break;
      }
    }

    if (rowCntMaker.size() == 0) {
      return;
    }

    List<RelNode> newInput = Lists.newArrayList(join.getInputs());
    boolean hasPushed = false;
    final RelBuilder builder = call.builder();
    for (Integer inputIndex : rowCntMaker) {
      Double maxRowCountForSingleWorker = omq.getMaxRowCountForSingleWorker(join.getInput(inputIndex));
      // Each candidate is checked again, because RIGHT and LEFT entries were added without any
      // size test.
      if (maxRowCountForSingleWorker == null || maxRowCountForSingleWorker > fetch) {
        hasPushed = true;
        // The pushed sort takes the top sort's empty collation, with offset 0 and fetch already
        // including the top offset.
        OdpsLogicalSort bottomSort = OdpsLogicalSort.create(
            join.getInput(inputIndex),
            topSort.getCollation(),
            OdpsRelDistributions.ANY,
            OdpsLimitRange.GLOBAL,
            builder.literal(0),
            builder.literal(fetch));
        newInput.set(inputIndex, bottomSort);
      }
    }

    // Every candidate was already small enough, so no new plan is registered.
    if (!hasPushed) {
      return;
    }

    // Join keys, join items and row type are reused, so input field positions must be unchanged by
    // the wrapping sorts.
    OdpsMultiJoin newJoin = join.copy(join.getLeftMostParentJoinKeys(), join.getJoinItems(), newInput, join.getRowType());
    Sort newTopSort = topSort.copy(topSort.getTraitSet(), ImmutableList.of(newJoin));
    call.transformTo(newTopSort);
  }
}
