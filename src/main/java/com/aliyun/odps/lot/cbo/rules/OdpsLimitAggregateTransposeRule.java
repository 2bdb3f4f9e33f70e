/*
 * Pushes a row limit below a final-stage aggregate whose distinct stage is Final and whose call
 * list is empty, by placing a LOCAL-range limit between it and the aggregate it reads from. The
 * operand tree is: a Sort accepted by isLimit, over such an aggregate, over any aggregate. onMatch
 * reads the fetch and checks it against the configured pushdown threshold. It then adds the offset
 * and skips the rewrite when the lower aggregate already produces no more rows per worker.
 * Otherwise it inserts the limit and rebuilds the upper aggregate on top of it.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsLimitRange;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalSort;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRule;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.type.SqlTypeName;

public class OdpsLimitAggregateTransposeRule extends RelOptRule {
  public static final OdpsLimitAggregateTransposeRule INSTANCE =
      new OdpsLimitAggregateTransposeRule();

  public OdpsLimitAggregateTransposeRule() {
    super(operandJ(Sort.class, Convention.NONE, OdpsRelOptUtils::isLimit,
        operandJ(AbstractAggregate.class, Convention.NONE,
            agg -> agg.getDistinctStage() == OdpsAggregateCall.Stage.Final
                && agg.getAggCallList().isEmpty(),
            operandJ(AbstractAggregate.class, Convention.NONE, lowerAgg -> true, any()))));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    final Sort sort = call.rel(0);
    final AbstractAggregate agg = call.rel(1);
    AbstractAggregate btm = call.rel(2);

    // The threshold is compared with the fetch alone, before the offset is added. For example,
    // fetch 10 and offset 5 compare 10 against the threshold, but push a limit of 15.
    long limit = (Long) OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) sort.fetch);
    OptimizerConfig config = OdpsRelContext.getInstance(sort.getCluster()).getConfig();
    if (limit > config.getOdpsOptimizerLimitPushdownThreshold()) {
      return;
    }

    final RexLiteral fetch = (RexLiteral) sort.fetch;
    assert (fetch != null);
    final RexLiteral offset = (RexLiteral) sort.offset;
    // Rows skipped by the offset must still reach the top sort, so the pushed limit covers fetch
    // plus offset.
    if (offset != null) {
      limit += (Long) OdpsRelOptUtils.getLiteralPrimitive(offset);
    }

    final OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) call.getMetadataQuery();
    Double max = mq.getMaxRowCountForSingleWorker(btm);
    // A null maximum means the size is unknown, so the limit is still pushed. A known maximum at
    // or below the limit means the inserted sort could remove nothing.
    if (max != null && max <= limit) {
      return;
    }

    RexBuilder rexBuilder = agg.getCluster().getRexBuilder();
    RelDataTypeFactory typeFactory = rexBuilder.getTypeFactory();
    RelDataType type = typeFactory.createSqlType(SqlTypeName.BIGINT);
    // The limit literal is typed as a non-nullable BIGINT.
    type = typeFactory.createTypeWithNullability(type, false);
    RexNode limitRex = rexBuilder.makeLiteral(limit, type, false);

    // The lower aggregate is swapped for the copy returned by followedByLocalLimit before the
    // local limit sort is stacked on it.
    btm = btm.followedByLocalLimit();
    Sort insertSort = OdpsLogicalSort.create(btm, OdpsRelCollations.EMPTY,
        OdpsRelDistributions.ANY, OdpsLimitRange.LOCAL, null, limitRex);

    // rebuild agg
    AbstractAggregate newAgg = agg.copy(insertSort);

    // A LOCAL limit bounds each worker separately, so for a last-stage aggregate the original sort
    // is kept above the rebuilt one. Otherwise the rebuilt aggregate alone is registered as
    // equivalent to the matched sort.
    if (agg.isLastStage()) {
      Sort newTopSort = sort.copy(
          sort.getTraitSet(),
          newAgg,
          sort.getCollation());
      call.transformTo(newTopSort);
    } else {
      call.transformTo(newAgg);
    }
  }
}
