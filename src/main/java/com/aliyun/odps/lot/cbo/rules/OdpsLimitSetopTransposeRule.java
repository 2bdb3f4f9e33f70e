/*
 * Pushes a limit into the branches of a UNION ALL. Every branch whose per-worker maximum row count
 * is unknown or above fetch plus offset gets its own limit sort. Branches already small enough are
 * kept as they are. The original sort is kept above the rebuilt union, because the branches
 * together can still exceed the limit.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.rel.OdpsRelFactories;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMetadataQuery;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.SetOp;
import org.apache.calcite.rel.core.Sort;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.tools.RelBuilder;

public class OdpsLimitSetopTransposeRule extends OdpsRelOptRule {
  public static final OdpsLimitSetopTransposeRule INSTANCE = new OdpsLimitSetopTransposeRule();

  protected OdpsLimitSetopTransposeRule() {
    // Only UNION with ALL set is matched; a distinct UNION is left alone.
    super(operandJ(Sort.class, Convention.NONE, OdpsRelOptUtils::isLimit,
        operandJ(SetOp.class, Convention.NONE,
        setOp -> setOp.kind == SqlKind.UNION && setOp.all, any())));
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    Sort sort = call.rel(0);
    SetOp union = call.rel(1);

    List<RelNode> inputs = union.getInputs();
    final RexLiteral fetch = (RexLiteral) sort.fetch;
    assert(fetch != null);
    // The top offset skips rows of the whole union, so each branch must keep fetch plus offset
    // rows. For example, fetch 10 and offset 20 give each branch a limit of 30 with offset 0.
    long fetchLimit = (Long) OdpsRelOptUtils.getLiteralPrimitive(fetch);
    RexLiteral offset = (RexLiteral) sort.offset;
    if (offset != null) {
      fetchLimit += (Long) OdpsRelOptUtils.getLiteralPrimitive(offset);
    }

    final RelBuilder builder = call.builder();
    OdpsRelMetadataQuery mq = (OdpsRelMetadataQuery) call.getMetadataQuery();
    List<RelNode> newInputs = Lists.newArrayList();
    boolean changed = false;

    for (RelNode input : inputs) {
      // inputs that already yield few enough rows per worker are kept as they are
      Double max = mq.getMaxRowCountForSingleWorker(input);
      if (max != null && max <= fetchLimit) {
        newInputs.add(input);
      } else {
        // Each branch sort keeps the top sort's collation and has offset 0.
        newInputs.add(OdpsRelFactories.ODPS_LOGICAL_SORT_FACTORY
            .createSort(
                input,
                sort.collation,
                OdpsRelDistributions.ANY,
                builder.literal(0),
                builder.literal(fetchLimit)));
        changed = true;
      }
    }

    // When every branch is already small enough, no new plan is registered.
    if (!changed) {
      return;
    }

    // The union is copied with its original trait set and the new branch list; the top sort is
    // then copied onto it.
    RelNode newTop = union.copy(union.getTraitSet(), newInputs);
    newTop = sort.copy(sort.getTraitSet(), ImmutableList.of(newTop));
    call.transformTo(newTop);
  }
}
