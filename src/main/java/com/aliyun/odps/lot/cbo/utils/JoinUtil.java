/*
 * Moves the non-equality conditions of a two-input inner multi-join into a filter placed above it.
 * The filter runs only when the config option is on and needExtractNonEqualFilter agrees. The new
 * filter is the conjunction of the first join item's non-equal expressions and its left and right
 * filters. The copied join keeps only equality conditions, and its items are rebuilt with an empty
 * non-equal list.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexUtil;

public class JoinUtil {
  public static RelNode extractJoinNonEqualFilter(OdpsMultiJoin join) {
    OptimizerConfig config = OdpsRelContext.getInstance(join.getCluster()).getConfig();
    if (!config.joinExtractNonEqualFilter()) {
      return join;
    }
    if (needExtractNonEqualFilter(join)) {
      RexBuilder rexBuilder = join.getCluster().getRexBuilder();
      // needExtractNonEqualFilter guarantees a non-empty non-equal list here, so this conjunction
      // is never null.
      RexNode nonEqual = composeExprExceptEqualExpr(rexBuilder, join.getJoinItems().get(0));
      RelNode newJoin = join.copy(join.getLeftMostParentJoinKeys(),
              joinItemWithoutNonEqual(rexBuilder, join.getJoinItems()),
              join.getInputs(),
              join.getRowType());
      return OdpsPhysicalFilter.create(newJoin, nonEqual);
    }
    return join;
  }

  /**
   * Each rebuilt item keeps its equal expressions, its left and right filters and its join keys;
   * its condition becomes the AND of the equalities, and its non-equal list is emptied.
   */
  private static List<OdpsJoinItem> joinItemWithoutNonEqual(RexBuilder rexBuilder,
                                                     List<OdpsJoinItem> originItems) {
    List<OdpsJoinItem> newItems = Lists.newArrayList();
    for (OdpsJoinItem item : originItems) {
      newItems.add(
              new OdpsJoinItem(item.getParent(),
                      item.getJoinType(),
                      composeEqualExpr(rexBuilder, item),
                      item.getEqualExprs(),
                      item.getLeftFilter(),
                      item.getRightFilter(),
                      ImmutableList.of(),
                      item.getJoinKeys()));
    }
    return newItems;
  }

  public static boolean needExtractNonEqualFilter(OdpsMultiJoin join) {

    if (join.getInputs().size() != 2) {
      return false;
    }
    OdpsJoinItem item = join.getJoinItems().get(0);
    if (item.getJoinType() != JoinRelType.INNER) {
      return false;
    }
    // Only INNER joins with at least one non-equal expression qualify; outer joins are never
    // rewritten.
    if (item.getNonEqualExprs().isEmpty()) {
      return false;
    }
    return true;
  }

  private static RexNode composeExprExceptEqualExpr(RexBuilder rexBuilder,
                                                    OdpsJoinItem item) {
    List<RexNode> rexNodes = Lists.newArrayList();
    if (item.getNonEqualExprs() != null) {
      rexNodes.addAll(item.getNonEqualExprs());
    }
    if (item.getLeftFilter() != null) {
      rexNodes.addAll(item.getLeftFilter());
    }
    if (item.getRightFilter() != null) {
      rexNodes.addAll(item.getRightFilter());
    }

    return RexUtil.composeConjunction(rexBuilder, rexNodes, true);
  }

  private static RexNode composeEqualExpr(RexBuilder rexBuilder,
                                          OdpsJoinItem item) {
    List<RexNode> rexNodes = Lists.newArrayList();
    // Each equality is rebuilt with its own null-comparing setting; with no equal expressions,
    // composeConjunction with nullOnEmpty true returns null as the condition.
    item.getEqualExprs().forEach(s -> rexNodes.add(
            s.composeEqualExpr(rexBuilder, s.isComparingNulls())
    ));

    return RexUtil.composeConjunction(rexBuilder, rexNodes, true);
  }
}
